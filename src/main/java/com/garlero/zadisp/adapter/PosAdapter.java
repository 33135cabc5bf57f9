/*
 * Binds point-of-sale JSON objects to pos_list rows showing name, address, phone and mobile
 * number. getView reuses recycled rows through a ViewHolder kept in the view's tag and copies four
 * string fields into it. A missing key stops the filling at that field, logs the exception and
 * still returns the row.
 */
package com.garlero.zadisp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garlero.zadisp.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PosAdapter  extends ArrayAdapter<JSONObject> {

        Context context;
        public PosAdapter(Context context, int resourceId, List<JSONObject> items) {
        super(context, resourceId, items);
        this.context = context;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject pos;
        pos = getItem(position);
        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a freshly inflated row needs its four views looked up; later binds take them from
        // the tag.
        if (convertView == null){
        convertView = mInflater.inflate(R.layout.pos_list, null);
        holder = new ViewHolder();
        holder.posName = (TextView) convertView.findViewById(R.id.posName);
        holder.posAddress = (TextView) convertView.findViewById(R.id.posAddress);
        holder.posPhone = (TextView) convertView.findViewById(R.id.posPhone);
        holder.posMobile = (TextView) convertView.findViewById(R.id.posMobile);
        convertView.setTag(holder);
        } else{
        holder = (ViewHolder)convertView.getTag();
        }

        try{
        // Fields are set in order, so if "address" is missing the name is new while address, phone
        // and mobile keep the text of the item this row showed before.
        holder.posName.setText(pos.getString("fullname"));
        holder.posAddress.setText(pos.getString("address"));
        holder.posPhone.setText(pos.getString("phone_no"));
        holder.posMobile.setText(pos.getString("mobile_no"));
        }catch (JSONException e) {
        e.printStackTrace();
        }
        return convertView;
        }
    /**
     * Holds the row's text views so a bind does no view searches.
     */
    private class ViewHolder{
        TextView posName;
        TextView posAddress;
        TextView posPhone;
        TextView posMobile;
    }
}
