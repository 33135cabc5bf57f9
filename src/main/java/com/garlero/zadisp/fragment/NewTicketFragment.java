/*
 * Shows a subject and text form inside MainActivity's fragment_place. It posts a new ticket for
 * the subscriber currently selected in SharedPrefManager. On success it pops the newest back-stack
 * entry and pushes a TicketsFragment whose arguments carry the new ticketId, so the list takes the
 * form's place instead of stacking on top of it. The progress dialog is shown before the request
 * is queued and dismissed in each listener.
 */
package com.garlero.zadisp.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garlero.zadisp.R;
import com.garlero.zadisp.helper.SharedPrefManager;
import com.garlero.zadisp.helper.ZadIspApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Opens a ticket for the selected subscriber, then shows the tickets list with the new ticketId.
 */
public class NewTicketFragment extends Fragment {
    EditText subjectInput, textInput;
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_ticket, container, false);
        // The title is set on the host activity each time this view is built, so it changes back
        // when the form reappears.
        getActivity().setTitle("شكوى جديدة");
        subjectInput = (EditText) view.findViewById(R.id.subjectInput);
        textInput = (EditText) view.findViewById(R.id.textInput);
        // Not cancelable, so the form stays blocked and cannot be sent twice while a reply is
        // pending.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("يرجى الانتظار...");
        view.findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the sign-in forms, both fields are trimmed, so whitespace-only input is
                // rejected.
                String subject = subjectInput.getText().toString().trim();
                String text = textInput.getText().toString().trim();
                if (subject.isEmpty() || text.isEmpty()) {
                    Toast.makeText(getActivity().getApplicationContext(), "يرجى ادخال عنوان الشكوى و نصها", Toast.LENGTH_LONG).show();
                    return;
                }
                openTicket(subject, text);
            }
        });
        return view;
    }

    private void openTicket(String subject, String text) {
        progressDialog.show();
        RequestQueue requestQueue = ZadIspApplication.getRequestQueue();
        SharedPrefManager sharedPrefManager = SharedPrefManager.getmInstance(ZadIspApplication.getContext());
        Map<String, String> params = new HashMap<>();
        // The ticket is filed under the selected subscriber's id, while the token still comes from
        // the signed-in account.
        params.put("user_id", sharedPrefManager.getSelectedZadUserId());
        params.put("token_key", sharedPrefManager.getAccount().getToken());
        params.put("subject", subject);
        params.put("text", text);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://app.example/ws/Ticket/OpenTicket", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can come after the screen has closed; the fragment is then detached.
                        if (getActivity() == null) return;
                        progressDialog.dismiss();
                        try {
                            // msg is shown for failure and success alike. On failure the form
                            // stays filled in for editing.
                            Toast.makeText(getActivity().getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                            if (response.getString("status").equals("failed")) {
                                return;
                            }
                            TicketsFragment fragment = new TicketsFragment();
                            Bundle args = new Bundle();
                            // ticketId is read before any navigation. A reply without it throws,
                            // shows the error toast and leaves the form in place.
                            args.putString("ticketId", response.getString("ticketId"));
                            fragment.setArguments(args);
                            // popBackStack is asynchronous but queued, so it runs before the
                            // replace committed on the next line. Together they swap the top entry
                            // for the tickets list.
                            getFragmentManager().popBackStack();
                            getFragmentManager().beginTransaction().replace(R.id.fragment_place, fragment).addToBackStack(null).commit();
                        } catch (Exception ex) {
                            Toast.makeText(getActivity().getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى المحاولة لاحقا", Toast.LENGTH_LONG).show();
                            Log.d("openTicket", ex.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detached check as in the success listener. Without it, getActivity() on the
                // lines below would be null.
                if (getActivity() == null) return;
                progressDialog.dismiss();
                Toast.makeText(getActivity().getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى التأكد من الاتصال بالانترنت و المحاولة لاحقا", Toast.LENGTH_LONG).show();
                Log.d("error", String.valueOf(error));
            }
        });
        requestQueue.add(request);
    }
}
