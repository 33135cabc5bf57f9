/*
 * Handles the platform's messaging callbacks. Each incoming message is first reduced to one text.
 * That text goes to in-app listeners and then into a single system notification that opens home. A
 * refreshed token is stored for later reads and then announced. The two callbacks share only the
 * channel id.
 */
package com.garlero.zadisp.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.garlero.zadisp.R;
import com.garlero.zadisp.activity.CategoryActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Hands a pushed message on to the open screens as the local broadcast "pushNotification" and
 * posts a notification that opens home with msg and msgDate. A new token is kept as regId in the
 * "zadisp-isp" preferences and announced as "registrationComplete".
 */
public class ZadFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * The same id is used to create the channel and to build the notification, so both must keep
     * matching.
     */
    private static final String CHANNEL_ID = "zadisp";

    @Override
    public void onNewToken(String token) {
        getSharedPreferences("zadisp-isp", Context.MODE_PRIVATE).edit().putString("regId", token).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String message = remoteMessage.getData().get("message");
        // The data payload's "message" key wins. The notification body is read only when that key
        // is absent. For example, data "a" with body "b" yields "a".
        if (message == null && remoteMessage.getNotification() != null) {
            message = remoteMessage.getNotification().getBody();
        }
        // A message with neither a data text nor a notification body produces no broadcast and no
        // notification.
        if (message == null) {
            return;
        }
        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

        // The text is a leading space, the date, a line break, a 12-hour time, two spaces and the
        // default locale's day-period marker. The tests match that exact shape.
        String msgDate = new SimpleDateFormat(" yyyy-MM-dd\nhh:mm  a").format(Calendar.getInstance().getTime());
        Intent intent = new Intent(this, CategoryActivity.class);
        intent.putExtra("msg", message);
        intent.putExtra("msgDate", msgDate);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP reuses an open
        // home instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with UPDATE_CURRENT reuses one PendingIntent, so its msg and msgDate
        // extras are replaced by the latest message each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Creating one with an existing id does not add a
        // second channel, so calling this for every message is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Notification id 0 means each new message replaces the previous notification rather than
        // adding one. Auto-cancel removes it once tapped.
        notificationManager.notify(0, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.zad_logo_new)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
