package com.garlero.zadisp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.garlero.zadisp.activity.AddZadUserActivity;
import com.garlero.zadisp.activity.CategoryActivity;
import com.garlero.zadisp.activity.MainActivity;
import com.garlero.zadisp.activity.SelectZadUserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import webservice.WebServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Home's subscriber cards and My accounts: fetch, offline, update prompt, add, delete. */
public class HomeTest extends AppTestBase {

    private static RecyclerView cards(CategoryActivity home) {
        return (RecyclerView) home.findViewById(R.id.user_recycle);
    }

    @Test
    public void homeShowsTheFetchedSubscribersAndOpensOne() throws Exception {
        CategoryActivity home = home();
        assertEquals(3, cards(home).getAdapter().getItemCount());
        assertNull(dialogWith("نسخة التطبيق لديك قديمة"));
        // The second card is subscriber 12. Clicking it stores its id and phone before starting
        // the dashboard.
        cards(home).getChildAt(1).performClick();
        assertEquals("12", prefs().getSelectedZadUserId());
        assertEquals("0113334455", prefs().getSelectedZadUserPhoneNo());
        next(home, MainActivity.class);
    }

    @Test
    public void offlineHomeShowsTheCachedCards() throws Exception {
        home();
        // With no active network, the new home builds its three cards from the cache that home()
        // filled.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(RuntimeEnvironment.getApplication().CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CategoryActivity offline = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        assertEquals(3, cards(offline).getAdapter().getItemCount());
    }

    @Test
    public void newerServerVersionBringsTheUpdatePrompt() throws Exception {
        // The server reports a version newer than the app's.
        WebServiceStub.setVersion(301);
        next(signIn(), CategoryActivity.class);
        waitFor(() -> dialogWith("نسخة التطبيق لديك قديمة") != null);
    }

    private static AddZadUserActivity addSubscriber(String username, String password) throws Exception {
        CategoryActivity home = home();
        home.findViewById(R.id.add_user_button).performClick();
        AddZadUserActivity add = next(home, AddZadUserActivity.class);
        type(add, R.id.usernameInput, username);
        type(add, R.id.passwordInput, password);
        add.findViewById(R.id.add_btn).performClick();
        // This waits for any toast, success or refusal, so both add tests can share the helper.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return add;
    }

    @Test
    public void addedSubscriberAppearsAsANewCard() throws Exception {
        AddZadUserActivity add = addSubscriber("zad_new", "pass1234");
        Intent back = shadowOf(add).getNextStartedActivity();
        // On success, the form starts home with refresh "1". Home built from that intent fetches
        // again and shows a fourth card.
        assertEquals("1", back.getStringExtra("refresh"));
        CategoryActivity refreshed = Robolectric.buildActivity(CategoryActivity.class, back).setup().get();
        waitFor(() -> cards(refreshed).getAdapter() != null && cards(refreshed).getAdapter().getItemCount() == 4);
    }

    @Test
    public void refusedSubscriberStaysOnTheForm() throws Exception {
        AddZadUserActivity add = addSubscriber("zad_new", "wrong");
        // A wrong password starts no screen and leaves the form open.
        assertNull(shadowOf(add).getNextStartedActivity());
        assertFalse(add.isFinishing());
    }

    @Test
    public void staleTokenGetsNoAccountData() throws Exception {
        prefs().accountLogin("1", "stale-token");
        Robolectric.buildActivity(CategoryActivity.class).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("حدث مشكلة اثناء الاتصال بالمخدم يرجى المحاولة لاحقا", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs().getZadUserList().size());
    }

    @Test
    public void longPressAndYesDeletesTheSubscriber() throws Exception {
        CategoryActivity home = home();
        View card = cards(home).getChildAt(0);
        // This simulates a real long press: a down event, the looper advanced one second past the
        // long-press timeout, then an up event at the same point.
        long down = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The long press must not also open the dashboard.
        assertNull(shadowOf(home).getNextStartedActivity());
        Dialog confirm = dialogWith("هل أنت متأكد من حذف الاشتراك");
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes the subscriber from both the cache and the adapter, taking the count
        // from 3 to 2.
        waitFor(() -> prefs().getZadUserList().size() == 2 && cards(home).getAdapter().getItemCount() == 2);
    }

    @Test
    public void myAccountsShowsBalanceAndGridAndDeletes() throws Exception {
        home();
        SelectZadUserActivity accounts = Robolectric.buildActivity(SelectZadUserActivity.class).setup().get();
        GridView grid = (GridView) accounts.findViewById(R.id.gridView);
        // The balance loads asynchronously and starts at 100,000.
        waitFor(() -> text(accounts.getWindow().getDecorView(), R.id.balance).equals("الرصيد : 100,000"));
        assertEquals(3, grid.getAdapter().getCount());
        // The grid's long-click listener is called directly for position 0.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ((AlertDialog) dialogWith("هل أنت متأكد من حذف الاشتراك")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // After the delete, tapping the first remaining cell still opens the dashboard.
        grid.performItemClick(null, 0, 0);
        next(accounts, MainActivity.class);
    }
}
