/*
 * Chooses among three routes on launch, in a fixed order: the first-run check, then the stored
 * sign-in, then the form. The form posts the username and password to the login endpoint. On
 * success, the returned account id and token are saved through SharedPrefManager and
 * CategoryActivity opens. Each route that leaves this screen calls finish, so the launcher does
 * not stay beneath the next screen.
 */
package com.garlero.zadisp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garlero.zadisp.R;
import com.garlero.zadisp.helper.SharedPrefManager;
import com.garlero.zadisp.helper.ZadIspApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The launcher. The first run opens the welcome screen, a signed-in account goes straight to
 * home with the launching intent's extras, and anyone else gets the sign-in form.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Bound only when the form is shown. The early-return routes leave these fields null.
     */
    EditText usernameInput, passwordInput;
    Button login_btn;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WelcomeActivity stores 1 when its button is pressed, so only a stored value equal to {}
        // counts as a first run. This check comes before the sign-in check, so the welcome screen
        // wins even when an account is saved.
        if (SharedPrefManager.getmInstance(this).getFirstRun().equals("{}")) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            // Without this return, onCreate would go on to set the login layout on an activity
            // that is already finishing.
            return;
        }
        if (SharedPrefManager.getmInstance(this).isLoggedIn()) {
            Intent intent = new Intent(this, CategoryActivity.class);
            // The launching intent's extras are copied to home unchanged. getExtras() is null when
            // there are none, hence the check.
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        usernameInput = (EditText) findViewById(R.id.usernameInput);
        passwordInput = (EditText) findViewById(R.id.passwordInput);
        login_btn = (Button) findViewById(R.id.login_btn);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("يرجى الانتظار...");
        progressDialog.setTitle("تسجيل الدخول");
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As in the add-subscriber form, only the username is trimmed, and an empty field
                // blocks the request.
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                if (username.isEmpty() || password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "يرجى ادخال اسم المستخدم و كلمة المرور", Toast.LENGTH_LONG).show();
                    return;
                }
                login(username, password);
            }
        });
    }

    private void login(String username, String password) {
        progressDialog.show();
        RequestQueue requestQueue = ZadIspApplication.getRequestQueue();
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://app.isp-portal.example/ws/account/login", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            // A failed status shows the server's msg and keeps the form open for
                            // another try.
                            if (response.getString("status").equals("failed")) {
                                Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // If the reply lacks account_id or token_key, getString throws before
                            // accountLogin runs. Nothing is then stored, and the generic error
                            // toast appears.
                            SharedPrefManager.getmInstance(getApplicationContext()).accountLogin(response.getString("account_id"), response.getString("token_key"));
                            // Unlike the add-subscriber screen, this intent carries no extras or
                            // flags.
                            startActivity(new Intent(LoginActivity.this, CategoryActivity.class));
                            finish();
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى المحاولة لاحقا", Toast.LENGTH_LONG).show();
                            Log.d("login", ex.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed so the form is usable again for a retry.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "حدث مشكلة اثناء الاتصال بالمخدم يرجى التأكد من الاتصال بالانترنت و المحاولة لاحقا", Toast.LENGTH_LONG).show();
                Log.d("error", String.valueOf(error));
            }
        });
        requestQueue.add(request);
    }
}
