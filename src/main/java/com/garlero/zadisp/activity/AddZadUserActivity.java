/*
 * Reads a username and password from the form, checks that neither is empty, and posts them to the
 * web service through the app-wide Volley queue. The request also carries the signed-in account's
 * id and token. The progress dialog is shown before the request is queued and is dismissed in both
 * the success and error listeners. Because the dialog cannot be cancelled, the form stays blocked
 * until the server answers. The reply's msg is always shown, and any status other than failed
 * sends the user back to CategoryActivity.
 */
package com.garlero.zadisp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garlero.zadisp.R;
import com.garlero.zadisp.helper.Account;
import com.garlero.zadisp.helper.SharedPrefManager;
import com.garlero.zadisp.helper.ZadIspApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adds a subscriber to the account by the subscriber's own sign-in details, then returns home
 * with refresh=1.
 */
public class AddZadUserActivity extends AppCompatActivity {
    EditText usernameInput, passwordInput;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_zad_user);
        setTitle("اضافة اشتراك");
        usernameInput = (EditText) findViewById(R.id.usernameInput);
        passwordInput = (EditText) findViewById(R.id.passwordInput);
        // Built once per screen and reused by every addZadUser call. setCancelable(false) keeps a
        // back press from hiding it while a request is pending.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("يرجى الانتظار...");
        findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the username is trimmed. The password is sent exactly as typed, so leading
                // or trailing spaces in it count.
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                // Either field being empty stops here with a toast and no request. For example, a
                // username of "  " trims to "" and is rejected.
                if (username.isEmpty() || password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "يرجى ادخال اسم المستخدم و كلمة المرور", Toast.LENGTH_LONG).show();
                    return;
                }
                addZadUser(username, password);
            }
        });
    }

    private void addZadUser(String username, String password) {
        progressDialog.show();
        RequestQueue requestQueue = ZadIspApplication.getRequestQueue();
        // The account saved at sign-in supplies the id and token, which tell the server which
        // account the subscriber is added to.
        Account account = SharedPrefManager.getmInstance(this).getAccount();
        Map<String, String> params = new HashMap<>();
        params.put("account_id", account.getUserId());
        params.put("token_key", account.getToken());
        params.put("username", username);
        params.put("password", password);
        // The map becomes the JSON body {"account_id", "token_key", "username", "password"}.
        // Volley calls both listeners on the main thread.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://app.isp-portal.example/ws/account/addZadUser", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            // The message is shown before the status is checked, so the user sees
                            // the server's text for either outcome. A reply missing msg or status
                            // throws and falls to the catch.
                            Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                            // Only the exact string failed counts as failure. Any other status
                            // value, including an unexpected one, is treated as success.
                            if (!response.getString("status").equals("failed")) {
                                Intent intent = new Intent(AddZadUserActivity.this, CategoryActivity.class);
                                intent.putExtra("refresh", "1");
                                // CLEAR_TOP removes the activities above an existing
                                // CategoryActivity in the task, so adding subscribers does not
                                // pile up screens. refresh is passed as the string 1, not as a
                                // number.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى المحاولة لاحقا", Toast.LENGTH_LONG).show();
                            Log.d("addZadUser", ex.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network failures, timeouts, non-success HTTP codes and bodies Volley
                // cannot parse as JSON.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى التأكد من الاتصال بالانترنت و المحاولة لاحقا", Toast.LENGTH_LONG).show();
                Log.d("error", String.valueOf(error));
            }
        });
        requestQueue.add(request);
    }
}
