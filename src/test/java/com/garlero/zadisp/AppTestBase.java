package com.garlero.zadisp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlero.zadisp.activity.CategoryActivity;
import com.garlero.zadisp.activity.LoginActivity;
import com.garlero.zadisp.activity.MainActivity;
import com.garlero.zadisp.helper.SharedPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import webservice.WebServiceStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the web-service stand-in, with fresh stand-in data and a fresh
 * SharedPrefManager (a process-wide singleton) for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void freshState() {
        WebServiceStub.start();
        WebServiceStub.reset();
        ReflectionHelpers.setStaticField(SharedPrefManager.class, "mInstance", null);
        SharedPrefManager.getmInstance(RuntimeEnvironment.getApplication());
    }

    /** Lets the answers to requests still under way arrive within this test, not the next. */
    @After
    public void drainRequests() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /** Idles the main looper, where Volley answers, until the condition holds (10 s at most). */
    protected static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }

    protected static SharedPrefManager prefs() {
        return SharedPrefManager.getmInstance(RuntimeEnvironment.getApplication());
    }

    /** Fills the sign-in form and submits it. */
    protected static LoginActivity submit(String username, String password) {
        prefs().setFirstRun("1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.usernameInput, username);
        type(login, R.id.passwordInput, password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** Signs in as the stand-in's demo account through the sign-in screen. */
    protected static LoginActivity signIn() throws Exception {
        LoginActivity login = submit("demo", "demo1234");
        waitFor(() -> prefs().isLoggedIn());
        return login;
    }

    /** Signs in and waits for home to show the demo account's three subscribers. */
    protected static CategoryActivity home() throws Exception {
        CategoryActivity home = next(signIn(), CategoryActivity.class);
        waitFor(() -> prefs().getZadUserList().size() == 3 && ((RecyclerView) home.findViewById(R.id.user_recycle)).getAdapter() != null);
        return home;
    }

    /** Selects the subscriber as its card on home does, and opens its dashboard. */
    protected static MainActivity dashboard(String id) throws Exception {
        home();
        prefs().setSelectedZadUserId(id);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The shown dialog whose message contains the text, or null. */
    protected static Dialog dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && message.getText().toString().contains(text)) {
                return dialog;
            }
        }
        return null;
    }
}
