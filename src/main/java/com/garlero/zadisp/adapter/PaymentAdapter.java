/*
 * Turns payment JSON objects into list rows. getView reuses a recycled row when it is handed one,
 * and keeps that row's text views in a ViewHolder stored as the row's tag, so they are looked up
 * only once. It then fills the views from the item's string fields. The status field picks one of
 * three labels and text colors. If a key is missing, the JSONException is logged and the row is
 * returned with only the fields set before the failure updated.
 */
package com.garlero.zadisp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garlero.zadisp.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentAdapter extends ArrayAdapter<JSONObject> {

    /**
     * Used for the inflater service and for reading color resources in getView.
     */
    Context context;
    public PaymentAdapter(Context context, int resourceId, List<JSONObject> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject payment = getItem(position);
        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null){
            // With a null parent the layout's own root layout parameters are dropped, so the list
            // applies its default ones.
            convertView = mInflater.inflate(R.layout.payment_list, null);
            holder = new ViewHolder();
            holder.bank_name_text = (TextView) convertView.findViewById(R.id.bank_name_text);
            holder.amount_text = (TextView) convertView.findViewById(R.id.amount_text);
            holder.transfer_no_text = (TextView) convertView.findViewById(R.id.transfer_no_text);
            holder.payment_date_text = (TextView) convertView.findViewById(R.id.payment_date_text);
            holder.payment_status = (TextView) convertView.findViewById(R.id.payment_status);
            convertView.setTag(holder);
        } else{
            // A recycled row already carries its holder, so no findViewById lookups are repeated.
            holder = (ViewHolder)convertView.getTag();
        }

        try{

            // The amount is kept as a string and parsed as a BigDecimal, so every digit stays. With
            // US formatting, "1234.5678" shows as "1,234.568" whatever the device locale is.
            String price = payment.getString("amount");
            NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
            holder.amount_text.setText(format.format(new BigDecimal(price)));
            holder.bank_name_text.setText(payment.getString("bank_name"));
            holder.transfer_no_text.setText(payment.getString("transfer_no"));
            holder.payment_date_text.setText(payment.getString("payment_date"));
            // getString also returns a numeric status as text, so both 1 and "1" match here; any
            // other value, such as "2", falls to the last branch.
            if(payment.getString("status").equals("1")){
                holder.payment_status.setText("مقبولة");
                holder.payment_status.setTextColor(context.getResources().getColor(R.color.accepted_color));
            }else if(payment.getString("status").equals("0")){
                holder.payment_status.setText("مرفوضة");
                holder.payment_status.setTextColor(Color.RED);
            }else {
                holder.payment_status.setText("قيد المعالجة");
                holder.payment_status.setTextColor(Color.BLACK);
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
    /**
     * Caches the five text views of one row for as long as that view keeps being reused.
     */
    private class ViewHolder{
        TextView bank_name_text;
        TextView amount_text;
        TextView transfer_no_text;
        TextView payment_date_text;
        TextView payment_status;
    }
}
