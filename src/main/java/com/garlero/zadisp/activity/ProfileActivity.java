/*
 * Fills the profile text views from the map SharedPrefManager returns and signs out from the
 * button, without any network call.
 */
package com.garlero.zadisp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.garlero.zadisp.R;
import com.garlero.zadisp.helper.SharedPrefManager;

import java.util.Map;

/**
 * The stored account info, with the balance grouped, and the sign-out button.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle("الملف الشخصي");
        // This is a raw Map, so each value is cast to String when it is shown. A value of another
        // type would throw ClassCastException on those casts.
        Map account_info = SharedPrefManager.getmInstance(this).getAccountInfo();
        ((TextView) findViewById(R.id.fullname)).setText((String) account_info.get("fullname"));
        ((TextView) findViewById(R.id.username)).setText((String) account_info.get("username"));
        ((TextView) findViewById(R.id.mobile)).setText((String) account_info.get("mobile"));
        ((TextView) findViewById(R.id.phone)).setText((String) account_info.get("phone"));
        ((TextView) findViewById(R.id.email)).setText((String) account_info.get("email"));
        ((TextView) findViewById(R.id.balance)).setText(getString(R.string.balance) + account_info.get("balance"));
        ((TextView) findViewById(R.id.security_code)).setText((String) account_info.get("security_code"));
        // balance is not cast, because string concatenation accepts any value. For example, a
        // stored 1500 shows as the balance label followed by 1500.
        findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After logout this screen only finishes and opens nothing else, so the user lands
                // on whatever activity is beneath it.
                SharedPrefManager.getmInstance(getApplicationContext()).logout();
                finish();
            }
        });
    }
}
