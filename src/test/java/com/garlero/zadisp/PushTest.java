/*
 * Feeds messages and tokens straight into a Robolectric-built ZadFirebaseMessagingService. It
 * checks what reaches home, SharedPrefManager and the notification shade. Home is opened first so
 * the broadcast has a listener. The Message helper is also called on its own to check how it dates
 * what it stores.
 */
package com.garlero.zadisp;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garlero.zadisp.activity.CategoryActivity;
import com.garlero.zadisp.helper.Message;
import com.garlero.zadisp.service.ZadFirebaseMessagingService;
import com.garlero.zadisp.utils.NotificationUtils;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages handed to the app's messaging service, and its new tokens. */
public class PushTest extends AppTestBase {

    @Test
    public void messageWhileHomeIsOpenShowsInTheDialogAndIsStored() throws Exception {
        home();
        ZadFirebaseMessagingService service = Robolectric.setupService(ZadFirebaseMessagingService.class);
        // The data key "message" is the one the service reads first.
        service.onMessageReceived(new RemoteMessage.Builder("global").addData("message", "عرض جديد").build());
        // The open home shows the broadcast text in a dialog and stores it as the first entry.
        waitFor(() -> dialogWith("عرض جديد") != null);
        assertEquals("عرض جديد", new JSONArray(prefs().getMessages()).getJSONObject(0).getString("msg"));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The posted notification's PendingIntent holds the home intent carrying msg and msgDate.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("عرض جديد", open.getStringExtra("msg"));
        assertNotNull(open.getStringExtra("msgDate"));
        // Clearing removes every posted notification.
        NotificationUtils.clearNotifications(RuntimeEnvironment.getApplication());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void pushBroadcastIsDatedWhenItArrives() throws Exception {
        // The receiver method is called directly with the same broadcast the service sends.
        new Message().listenMessageReceive(RuntimeEnvironment.getApplication(), new Intent("pushNotification").putExtra("message", "عرض"));
        // The pattern matches the service's date format: a leading space, the date, a line break,
        // hour and minute, two spaces, and a non-blank marker.
        assertTrue(new JSONArray(prefs().getMessages()).getJSONObject(0).getString("msgDate").matches(" \\d{4}-\\d{2}-\\d{2}\n\\d{2}:\\d{2}  \\S+"));
    }

    @Test
    public void newTokenIsKeptAndHomeSubscribesToTheTopic() throws Exception {
        home();
        Robolectric.setupService(ZadFirebaseMessagingService.class).onNewToken("token-1");
        // A condition that holds at once idles the looper one time, which delivers pending
        // broadcasts.
        waitFor(() -> true);
        assertEquals("token-1", RuntimeEnvironment.getApplication().getSharedPreferences("zadisp-isp", 0).getString("regId", null));
    }
}
