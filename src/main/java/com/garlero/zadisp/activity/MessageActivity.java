/*
 * Builds two-line rows from the message JSON array saved in SharedPrefManager, with the text on
 * top and the date below. Nothing is fetched here.
 */
package com.garlero.zadisp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.garlero.zadisp.R;
import com.garlero.zadisp.helper.SharedPrefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored messages, each with its date.
 */
public class MessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle("الرسائل");
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        try {
            // A stored value that is not a JSON array throws here and leaves the list empty.
            JSONArray messages = new JSONArray(SharedPrefManager.getmInstance(this).getMessages());
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                Map<String, String> row = new HashMap<>();
                // optString gives a blank value for a missing key, so an entry without msg or
                // msgDate still gets a row. On the invoice screen, by contrast, a missing key
                // stops the loop.
                row.put("msg", message.optString("msg"));
                row.put("msgDate", message.optString("msgDate"));
                rows.add(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"msg", "msgDate"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
