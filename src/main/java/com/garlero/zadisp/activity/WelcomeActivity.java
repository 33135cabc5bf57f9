package com.garlero.zadisp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garlero.zadisp.R;
import com.garlero.zadisp.helper.SharedPrefManager;

/**
 * Short help. Opened from home's help button (extra category=1) its button goes back to home; on
 * the first run it marks the first run done and goes on to sign-in.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        final boolean fromHome = "1".equals(getIntent().getStringExtra("category"));
        findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!fromHome) {
                    SharedPrefManager.getmInstance(getApplicationContext()).setFirstRun("1");
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                }
                finish();
            }
        });
    }
}
