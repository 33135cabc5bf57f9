/*
 * Inflates the layout passed to the constructor and fills it with one subscriber's phone number
 * and end date, reusing views through convertView.
 */
package com.garlero.zadisp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garlero.zadisp.R;
import com.garlero.zadisp.helper.ZadUser;

import java.util.ArrayList;

/**
 * One grid cell per subscriber: phone number and end date.
 */
public class ZadUserAdapter extends ArrayAdapter<ZadUser> {

    /**
     * Kept because getView inflates the layout itself, rather than relying on ArrayAdapter's
     * default view.
     */
    private int resourceId;

    public ZadUserAdapter(Context context, int resourceId, ArrayList<ZadUser> items) {
        super(context, resourceId, items);
        this.resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already has the layout, so inflation happens only for new rows. Both
        // text views are overwritten on every call, so no stale data remains in a reused cell.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        }
        ZadUser zadUser = getItem(position);
        ((TextView) convertView.findViewById(R.id.grid_phone)).setText(zadUser.getZadUserPhoneNo());
        ((TextView) convertView.findViewById(R.id.grid_end_date)).setText(zadUser.getZadUserEndDate());
        return convertView;
    }
}
