/*
 * Loads the stored payment array and hands its objects unchanged to PaymentAdapter, which lays out
 * each row with payment_list.
 */
package com.garlero.zadisp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.garlero.zadisp.R;
import com.garlero.zadisp.adapter.PaymentAdapter;
import com.garlero.zadisp.helper.SharedPrefManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's payments as home last stored them.
 */
public class PaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle("سجل الدفعات");
        ArrayList<JSONObject> list = new ArrayList<>();
        try {
            // If the text is not a JSON array, or an element is not an object, parsing stops. Only
            // the objects read before that point are shown.
            JSONArray payments = new JSONArray(SharedPrefManager.getmInstance(this).getAccountPayment());
            for (int i = 0; i < payments.length(); i++) {
                list.add(payments.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new PaymentAdapter(this, R.layout.payment_list, list));
    }
}
