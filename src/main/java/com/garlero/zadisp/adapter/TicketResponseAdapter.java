/*
 * Shows ticket responses as chat bubbles, one response_bubble row per JSON object. getView reuses
 * rows through a ViewHolder tag. It then picks the bubble background from the boolean
 * "from_zad_server": true gives the incoming drawable and false the outgoing one. Both cases fill
 * the same text and date fields, so only the background tells them apart.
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

public class TicketResponseAdapter extends ArrayAdapter<JSONObject> {

    Context context;
    public TicketResponseAdapter(Context context, int resourceId, List<JSONObject> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject response = getItem(position);
        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.response_bubble, null);
            holder = new ViewHolder();
            holder.response_text = (TextView) convertView.findViewById(R.id.response_text);
            holder.response_date_text = (TextView) convertView.findViewById(R.id.response_date_text);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder)convertView.getTag();
        }

        try{
            // Found on every bind rather than held in the ViewHolder; setting the background each
            // time matters because a recycled row may have shown a bubble of the other direction.
            RelativeLayout bubble_layout = (RelativeLayout) convertView.findViewById(R.id.bubble_layout);
            RelativeLayout bubble_layout_parent = (RelativeLayout) convertView.findViewById(R.id.bubble_layout_parent);

                // getBoolean also accepts the text "true" or "false"; a missing or other value
                // throws, and then the row keeps its previous background and text.
                if(response.getBoolean("from_zad_server")){
                    bubble_layout.setBackgroundResource(R.drawable.in_message);
                    holder.response_text.setText(response.getString("response"));
                    holder.response_date_text.setText(response.getString("date"));
                }else {
                    bubble_layout.setBackgroundResource(R.drawable.out_message);
                    holder.response_text.setText(response.getString("response"));
                    holder.response_date_text.setText(response.getString("date"));
                }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
    /**
     * Caches the response and date views of one bubble row.
     */
    private class ViewHolder{
        TextView response_text;
        TextView response_date_text;
    }
}
