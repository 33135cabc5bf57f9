/*
 * Turns the invoice JSON array saved in SharedPrefManager into two-line list rows, without any
 * network call. A parse failure keeps the rows built before it, so the list can be partial or
 * empty instead of the screen failing.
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
 * The account's invoices as home last stored them: description, then date, price and fee.
 */
public class InvoiceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle("الفواتير");
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        try {
            // The stored text must be a JSON array. If it is not, the constructor throws and the
            // list is shown empty.
            JSONArray invoices = new JSONArray(SharedPrefManager.getmInstance(this).getAccountInvoice());
            for (int i = 0; i < invoices.length(); i++) {
                JSONObject invoice = invoices.getJSONObject(i);
                Map<String, String> row = new HashMap<>();
                row.put("description", invoice.getString("description"));
                // Date, price and fee share the second line, each after its label. If this key or
                // any of the four keys is missing, getString throws and the loop stops at that
                // invoice.
                row.put("details", invoice.getString("entry_date") + "   السعر: " + invoice.getString("price") + "   الرسوم: " + invoice.getString("fee"));
                rows.add(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"description", "details"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
