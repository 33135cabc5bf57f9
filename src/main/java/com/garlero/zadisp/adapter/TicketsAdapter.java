/*
 * Renders support tickets from JSON objects into all_tickets_list rows showing subject, creation
 * date, ticket id and a status label. getView recycles rows through a ViewHolder in the view's tag
 * and chooses the row background and status text from the "status" field. Every branch sets all
 * four text views, so a recycled row shows none of its earlier ticket's values unless a key is
 * missing. In that case the JSONException is logged and the row is returned partly filled.
 */
package com.garlero.zadisp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlero.zadisp.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketsAdapter extends ArrayAdapter<JSONObject> {

    Context context;
    public TicketsAdapter(Context context, int resourceId, List<JSONObject> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject ticket = getItem(position);
        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.all_tickets_list, null);
            holder = new ViewHolder();
            holder.txtTickets = (TextView) convertView.findViewById(R.id.txtTickets);
            holder.dateTickets = (TextView) convertView.findViewById(R.id.dateTickets);
            holder.ticketsStatus = (TextView) convertView.findViewById(R.id.ticketsStatus);
            holder.ticketsId = (TextView) convertView.findViewById(R.id.ticketsId);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder)convertView.getTag();
        }
        try{
            // Looked up on each bind rather than cached in the holder, since every branch sets
            // this layout's background afresh.
            RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutTicket);

            // "closed" and "open" get their label and background, matched case-sensitively. A
            // ticket with any other status shows that status with no background.
            if(ticket.getString("status").equals("closed")) {
                relativeLayout.setBackgroundResource(R.drawable.viewtickets);
                holder.txtTickets.setText(ticket.getString("subject"));
                holder.dateTickets.setText(ticket.getString("created"));
                holder.ticketsId.setText(ticket.getString("ticketId"));
                holder.ticketsStatus.setText("مغلقة");

            }else if(ticket.getString("status").equals("open")){
                relativeLayout.setBackgroundResource(R.drawable.viewopentickets);
                holder.txtTickets.setText(ticket.getString("subject"));
                holder.dateTickets.setText(ticket.getString("created"));
                holder.ticketsId.setText(ticket.getString("ticketId"));
                holder.ticketsStatus.setText("مفتوحة");
            }else {
                // Resource id 0 clears the background, so a recycled row that showed an open or
                // closed ticket loses that drawable.
                relativeLayout.setBackgroundResource(0);
                holder.txtTickets.setText(ticket.getString("subject"));
                holder.dateTickets.setText(ticket.getString("created"));
                holder.ticketsId.setText(ticket.getString("ticketId"));
                // The raw status text is shown here, so a status of "Closed" appears as typed
                // rather than with the closed label.
                holder.ticketsStatus.setText(ticket.getString("status"));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return convertView;
    }
    /**
     * Caches the four text views of one ticket row.
     */
    private class ViewHolder{
        TextView txtTickets;
        TextView dateTickets;
        TextView ticketsStatus;
        TextView ticketsId;
    }
}
