/*
 * Requests the points of sale once, when the screen is created, sending only the stored token. The
 * list is filled with a PosAdapter built from the reply's result array. Unlike the form screens,
 * there is no progress dialog. The list stays empty until the reply arrives or a toast reports the
 * failure.
 */
package com.garlero.zadisp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garlero.zadisp.R;
import com.garlero.zadisp.adapter.PosAdapter;
import com.garlero.zadisp.helper.SharedPrefManager;
import com.garlero.zadisp.helper.ZadIspApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The points of sale, fetched from the web service.
 */
public class MapsActivity extends AppCompatActivity {
    /**
     * Set in onCreate before getPos runs, so the response listener can reach it.
     */
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle("نقاط البيع");
        listView = (ListView) findViewById(R.id.list);
        getPos();
    }

    private void getPos() {
        RequestQueue requestQueue = ZadIspApplication.getRequestQueue();
        Map<String, String> params = new HashMap<>();
        // Only the token goes in the body. No account or subscriber id is sent.
        params.put("token_key", SharedPrefManager.getmInstance(this).getAccount().getToken());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://app.provider.example/ws/pos/GetAllPos", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("status").equals("failed")) {
                                Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // result must be an array of objects. If any element is not an object,
                            // getJSONObject throws and the error toast replaces the whole list,
                            // because the adapter is set only after the loop.
                            JSONArray result = response.getJSONArray("result");
                            ArrayList<JSONObject> list = new ArrayList<>();
                            for (int i = 0; i < result.length(); i++) {
                                list.add(result.getJSONObject(i));
                            }
                            // A new adapter replaces any earlier one. An empty result array gives
                            // an empty list with no message.
                            listView.setAdapter(new PosAdapter(MapsActivity.this, R.layout.pos_list, list));
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى المحاولة لاحقا", Toast.LENGTH_LONG).show();
                            Log.d("pos", ex.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // There is no dialog to dismiss here, unlike the form screens.
                Toast.makeText(getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى التأكد من الاتصال بالانترنت و المحاولة لاحقا", Toast.LENGTH_LONG).show();
                Log.d("error", String.valueOf(error));
            }
        });
        requestQueue.add(request);
    }
}
