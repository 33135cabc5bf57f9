/*
 * Keeps each row's input in two public fields that outlive view recycling: check states by list
 * position and month counts by subscriber id. The listeners are attached once per inflated row.
 * They find their item through the row's tag, which getView resets to the current position
 * whenever a view is reused. This way a recycled row writes to its current entry rather than the
 * one it was first inflated for.
 */
package com.garlero.zadisp.oldFiles;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.garlero.zadisp.R;
import com.garlero.zadisp.helper.ZadUser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The buy screen's rows: a check box per subscriber (mCheckStates, by position) and a month count
 * (month_array, keyed by getZadISPUserId(); a subscriber with no count has no key).
 */
public class AccountListAdapterTest extends ArrayAdapter<ZadUser> {
    /**
     * Keyed by position, so it matches the right subscriber only while the list order is
     * unchanged. An unset position reads as false.
     */
    public SparseBooleanArray mCheckStates = new SparseBooleanArray();
    /**
     * The values are the typed text kept as strings. For example, typing 3 for subscriber id 42
     * gives {"42":"3"}.
     */
    public JSONObject month_array = new JSONObject();

    public AccountListAdapterTest(Context context, int resourceId, ArrayList<ZadUser> items) {
        super(context, resourceId, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.zad_user_list, parent, false);
            // A final copy, so both listeners can read this row's tag later, after it has been
            // reassigned.
            final View row = convertView;
            ((CheckBox) row.findViewById(R.id.check_user)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // This also fires when setChecked below changes the box while binding. Because
                    // the tag is set first, that write goes to the new position with its own saved
                    // value.
                    mCheckStates.put((Integer) row.getTag(), isChecked);
                }
            });
            ((EditText) row.findViewById(R.id.month_count)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The key is removed first and re-added only when the field is non-empty, so
                    // clearing the field deletes the key instead of storing an empty count.
                    String id = getItem((Integer) row.getTag()).getZadISPUserId();
                    month_array.remove(id);
                    try {
                        if (s.length() > 0) {
                            month_array.put(id, s.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        ZadUser zadUser = getItem(position);
        // The tag must be set before setChecked and setText below, because both fire the
        // listeners, which read it.
        convertView.setTag(position);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check_user);
        checkBox.setText(zadUser.getZadUserPhoneNo() + "   " + zadUser.getZadUserEndDate());
        checkBox.setChecked(mCheckStates.get(position));
        ((EditText) convertView.findViewById(R.id.month_count)).setText(month_array.optString(zadUser.getZadISPUserId()));
        return convertView;
    }
}
