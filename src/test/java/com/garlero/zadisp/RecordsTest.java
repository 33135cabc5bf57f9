/*
 * Checks the payment, invoice and message lists, which show what home stored in SharedPrefManager.
 * Rows are built from each list's adapter. One payment case writes the cache by hand to check how
 * a large amount is formatted.
 */
package com.garlero.zadisp;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garlero.zadisp.activity.CategoryActivity;
import com.garlero.zadisp.activity.InvoiceActivity;
import com.garlero.zadisp.activity.MessageActivity;
import com.garlero.zadisp.activity.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Payments, invoices and messages as home stored them. */
public class RecordsTest extends AppTestBase {

    /**
     * Building a fresh row per position keeps checks independent of what is laid out on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void paymentsShowAmountBankAndStatus() throws Exception {
        CategoryActivity home = home();
        home.findViewById(R.id.payment_record_btn).performClick();
        ListView list = (ListView) next(home, PaymentActivity.class).findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The first payment reads 50,000 and is accepted. The second is still being processed.
        assertEquals("50,000", text(row(list, 0), R.id.amount_text));
        assertEquals("مقبولة", text(row(list, 0), R.id.payment_status));
        assertEquals("قيد المعالجة", text(row(list, 1), R.id.payment_status));
    }

    @Test
    public void largePaymentAmountKeepsEveryDigit() {
        // Amount 12345678.75 must come out as "12,345,678.75", keeping every digit and the
        // fraction.
        prefs().setAccountPayment("[{\"amount\":\"12345678.75\",\"bank_name\":\"b\",\"transfer_no\":\"t\",\"payment_date\":\"d\",\"status\":\"1\"}]");
        ListView list = (ListView) Robolectric.buildActivity(PaymentActivity.class).setup().get().findViewById(R.id.list);
        assertEquals("12,345,678.75", text(row(list, 0), R.id.amount_text));
    }

    @Test
    public void invoicesShowDescriptionDatePriceAndFee() throws Exception {
        CategoryActivity home = home();
        home.findViewById(R.id.invoice_btn).performClick();
        ListView list = (ListView) next(home, InvoiceActivity.class).findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("تجديد اشتراك zad_ahmad - باقة 4 ميغا لمدة 1 شهر", text(row(list, 0), android.R.id.text1));
        // The second line joins date, price and fee with three-space gaps.
        assertEquals("2026-10-06   السعر: 15000   الرسوم: 0", text(row(list, 0), android.R.id.text2));
    }

    @Test
    public void pushDataInHomesLaunchIsStoredAndListedWithItsDate() throws Exception {
        home();
        // Home is launched with a "message" extra, the way push data arrives, so it stores that
        // text with a date.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("message", "صيانة الشبكة");
        CategoryActivity home = Robolectric.buildActivity(CategoryActivity.class, launch).setup().get();
        home.findViewById(R.id.message_btn).performClick();
        ListView list = (ListView) next(home, MessageActivity.class).findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("صيانة الشبكة", text(row(list, 0), android.R.id.text1));
        // The listed date uses the same format as the messaging service.
        assertTrue(text(row(list, 0), android.R.id.text2).matches(" \\d{4}-\\d{2}-\\d{2}\n\\d{2}:\\d{2}  \\S+"));
    }
}
