package com.garlero.zadisp.helper;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;

/**
 * The manifest's application. SharedPrefManager is created here with the application context,
 * before any activity or fragment calls getmInstance(...) from a field initialiser.
 */
public class ZadIspApplication extends Application {
    private static Context mContext;
    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        SharedPrefManager.getmInstance(mContext);
        // The one Volley queue of the app: its cache and network threads start once, here.
        requestQueue = Volley.newRequestQueue(mContext);
        // The Firebase options come from the google_app_id, google_api_key, project_id and
        // gcm_defaultSenderId strings.
        FirebaseApp.initializeApp(this);
    }

    public static Context getContext() {
        return mContext;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
