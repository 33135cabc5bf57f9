/*
 * Drives the buy screen reached from home's buy button. It checks one purchase end to end, and the
 * refusals that stop a purchase before any confirmation. buyScreen waits for prices to load. row
 * builds a bound row view for one subscriber, and the tests tick its checkbox and type a month
 * count there before pressing buy.
 */
package com.garlero.zadisp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlero.zadisp.activity.CategoryActivity;
import com.garlero.zadisp.activity.SelectZadUserActivity;
import com.garlero.zadisp.helper.ZadUser;
import com.garlero.zadisp.oldFiles.TestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Buying months for subscribers from home's buy button. */
public class BuyServicesTest extends AppTestBase {

    private TestActivity buyScreen() throws Exception {
        CategoryActivity home = home();
        home.findViewById(R.id.buy_service_btn).performClick();
        TestActivity buy = next(home, TestActivity.class);
        // Prices arrive asynchronously. The private pkgPrice table is read by reflection, and
        // waiting for its two entries keeps a click from racing the load.
        waitFor(() -> ((org.json.JSONObject) org.robolectric.util.ReflectionHelpers.getField(buy, "pkgPrice")).length() == 2);
        return buy;
    }

    /** The row of the subscriber with that link id, bound to the screen's adapter. */
    private static View row(TestActivity buy, String id) {
        ListView list = (ListView) buy.findViewById(R.id.accounts_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ZadUser) list.getAdapter().getItem(i)).getZadUserId().equals(id)) {
                // Passing no recycled view yields a fresh row bound to that item.
                return list.getAdapter().getView(i, null, list);
            }
        }
        // An id missing from the list fails the test, with the id as the message.
        throw new AssertionError(id);
    }

    @Test
    public void buyingTwoMonthsChargesTheBalanceAndMovesTheExpiry() throws Exception {
        TestActivity buy = buyScreen();
        View sara = row(buy, "12");
        ((CheckBox) sara.findViewById(R.id.check_user)).setChecked(true);
        ((EditText) sara.findViewById(R.id.month_count)).setText("2");
        buy.findViewById(R.id.buy_btn).performClick();
        // Two months for subscriber 12 total 50,000, shown with a thousands separator.
        assertEquals("50,000", ((TextView) buy.findViewById(R.id.total_price)).getText().toString());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation dialog's message must end with the same total that the screen shows.
        assertTrue(org.robolectric.Shadows.shadowOf(confirm).getMessage().toString().endsWith("50,000"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> org.robolectric.Shadows.shadowOf(buy).peekNextStartedActivity() != null);
        SelectZadUserActivity accounts = next(buy, SelectZadUserActivity.class);
        // The accounts screen opened after the purchase shows the balance cut from 100,000, as
        // HomeTest sees it, to 50,000.
        waitFor(() -> text(accounts.getWindow().getDecorView(), R.id.balance).equals("الرصيد : 50,000"));
        // Index 1 of the cached list is subscriber 12, the second card on home.
        assertEquals("2027-04-15", prefs().getZadUserList().get(1).getZadUserEndDate());
    }

    @Test
    public void nothingSelectedOrNoMonthsIsRefused() throws Exception {
        TestActivity buy = buyScreen();
        buy.findViewById(R.id.buy_btn).performClick();
        // With nothing ticked, the first refusal toast appears.
        assertEquals("يرجى اختيار مشترك واحد على الاقل", ShadowToast.getTextOfLatestToast());
        ((CheckBox) row(buy, "11").findViewById(R.id.check_user)).setChecked(true);
        buy.findViewById(R.id.buy_btn).performClick();
        // Subscriber 11 is ticked with no month count, so the month refusal appears.
        assertEquals("يرجى اختيار عدد الأشهر للحساب المراد شحنه", ShadowToast.getTextOfLatestToast());
        // Clearing toasts ensures the next assertion reads a newly shown toast, not the earlier
        // one.
        ShadowToast.reset();
        View sara = row(buy, "12");
        ((CheckBox) sara.findViewById(R.id.check_user)).setChecked(true);
        ((EditText) sara.findViewById(R.id.month_count)).setText("2");
        buy.findViewById(R.id.buy_btn).performClick();
        // Subscriber 12 is now complete, but 11 is still ticked without months. One incomplete row
        // still blocks the whole purchase.
        assertEquals("يرجى اختيار عدد الأشهر للحساب المراد شحنه", ShadowToast.getTextOfLatestToast());
        // No dialog asking for the amount due was shown.
        assertNull(dialogWith("المبلغ المطلوب"));
    }
}
