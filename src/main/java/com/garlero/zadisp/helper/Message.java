/*
 * Saves notification texts into a JSON array of messages kept by SharedPrefManager, each entry an
 * object with msg and msgDate. storeMessage takes the text from a notification Bundle's message
 * key. listenMessageReceive handles broadcast intents by action, subscribing to the global topic
 * after registration or storing the intent's message extra. Each store reads the whole saved
 * array, appends one entry and writes it back, so the saved text must already be a valid JSON
 * array or the append is printed and skipped.
 */
package com.garlero.zadisp.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    String notificationTitle, notificationMessage, message;
    Date currentTime;
    String formattedDate;
    String messageData;

    /**
     * A null bundle stores nothing. Otherwise the title and message keys are picked out of the
     * bundle, and only the message text is saved, stamped with the time taken at the start of the
     * call.
     */
    public void storeMessage(Bundle bundle) {

        // Output has a leading space, a newline between date and time, and 12-hour hours followed
        // by an AM/PM marker.
        SimpleDateFormat sd = new SimpleDateFormat(" yyyy-MM-dd\nhh:mm  a");
        currentTime = Calendar.getInstance().getTime();
        // For example, a quarter past three in the afternoon formats with hours 03 and a PM
        // marker.
        formattedDate = sd.format(currentTime.getTime());

        if (bundle == null) {
        } else {
            for (String key : bundle.keySet()) {
                if (key.equals("title")) {
                    notificationTitle = bundle.getString(key);
                } else if (key.equals("message")) {
                    notificationMessage = bundle.getString(key);
                }
            }
             message = notificationMessage;
        JSONObject messageDataJson = new JSONObject();
        {
            try {
                // When message is null the object stays empty and nothing is written.
                if (message != null) {
                    messageDataJson.put("msg", message);
                    messageDataJson.put("msgDate", formattedDate);
                    String shared = SharedPrefManager.getmInstance(ZadIspApplication.getContext()).getMessages();
                    {
                        // new JSONArray throws when the saved text is not an array; the catch
                        // prints it and the store is skipped, so nothing partial is saved.
                        JSONArray messagesArray = new JSONArray(shared);
                        messagesArray.put(messageDataJson);
                        SharedPrefManager.getmInstance(ZadIspApplication.getContext()).setMessages(messagesArray.toString());

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    }

    /**
     * Dispatches on the intent action. registrationComplete subscribes to the global topic and
     * returns an empty string. The two push actions store the message extra and return it, or null
     * when it is absent, and any other action returns an empty string.
     */
    public String listenMessageReceive(Context mContext, Intent intent) {
        if (intent.getAction().equals("registrationComplete")) {
            FirebaseMessaging.getInstance().subscribeToTopic("global");
            displayFirebaseRegId();
            return "";
        } else if (intent.getAction().equals("pushNotification")) {
             // Kept in the messageData field, while the background branch below uses a local of
             // the same name.
             messageData = intent.getStringExtra("message");

            JSONObject messageDataJson = new JSONObject();
            {
                try {
                    if (messageData != null) {
                        messageDataJson.put("msg", messageData);
                        // The message is dated when it arrives, not when storeMessage last ran.
                        formattedDate = new SimpleDateFormat(" yyyy-MM-dd\nhh:mm  a").format(Calendar.getInstance().getTime());
                        messageDataJson.put("msgDate", formattedDate);
                        String shared = SharedPrefManager.getmInstance(ZadIspApplication.getContext()).getMessages();
                        {
                            JSONArray messagesArray = new JSONArray(shared);
                            messagesArray.put(messageDataJson);
                            SharedPrefManager.getmInstance(ZadIspApplication.getContext()).setMessages(messagesArray.toString());

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return messageData;

        } else if (intent.getAction().equals("pushNotificationBackground")) {

            String messageData = intent.getStringExtra("message");

            JSONObject messageDataJson = new JSONObject();

            // As in the foreground branch, a broadcast without a message stores nothing.
            if (messageData != null) try {

                messageDataJson.put("msg", messageData);
                formattedDate = new SimpleDateFormat(" yyyy-MM-dd\nhh:mm  a").format(Calendar.getInstance().getTime());
                messageDataJson.put("msgDate", formattedDate);
                String shared = SharedPrefManager.getmInstance(ZadIspApplication.getContext()).getMessages();
                {
                    JSONArray messagesArray = new JSONArray(shared);
                    messagesArray.put(messageDataJson);
                    SharedPrefManager.getmInstance(ZadIspApplication.getContext()).setMessages(messagesArray.toString());

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return messageData;
        }
        return "";
    }

    /**
     * Reads regId from the private preferences file zadisp-isp, which is null when never saved,
     * and only logs it.
     */
    private void displayFirebaseRegId() {
        SharedPreferences pref = ZadIspApplication.getContext().getSharedPreferences("zadisp-isp", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        Log.e("Firebase", "Firebase reg id: " + regId);
    }
}
