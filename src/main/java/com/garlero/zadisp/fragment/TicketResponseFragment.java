/*
 * Renders one ticket entirely from its arguments bundle: header text views, plus a
 * TicketResponseAdapter list built from responses. responses is a JSON array passed as a string,
 * and nothing is fetched.
 */
package com.garlero.zadisp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garlero.zadisp.R;
import com.garlero.zadisp.adapter.TicketResponseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ticket: subject, date, status and its replies, from the arguments TicketsFragment passes.
 */
public class TicketResponseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_response, container, false);
        // Arguments must be set before the fragment is shown. getArguments() is otherwise null,
        // and the next line throws.
        Bundle args = getArguments();
        getActivity().setTitle("الشكوى " + args.getString("ticketId"));
        ((TextView) view.findViewById(R.id.ticketSubject)).setText(args.getString("ticketSubject"));
        ((TextView) view.findViewById(R.id.ticketDate)).setText(args.getString("created"));
        ((TextView) view.findViewById(R.id.ticketStatus)).setText("open".equals(args.getString("status")) ? "مفتوحة" : "مغلقة");
        ArrayList<JSONObject> list = new ArrayList<>();
        try {
            // A string that is not a JSON array leaves the replies list empty. An element that is
            // not an object stops the loop, keeping the replies read before it.
            JSONArray responses = new JSONArray(args.getString("responses"));
            for (int i = 0; i < responses.length(); i++) {
                list.add(responses.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((ListView) view.findViewById(R.id.responses_list)).setAdapter(new TicketResponseAdapter(getActivity(), R.layout.response_bubble, list));
        return view;
    }
}
