package com.garlero.zadisp;

import android.view.View;
import android.widget.ListView;

import com.garlero.zadisp.activity.CategoryActivity;
import com.garlero.zadisp.activity.InvoiceActivity;
import com.garlero.zadisp.activity.MessageActivity;
import com.garlero.zadisp.activity.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** Payments, invoices and messages as home stored them. */
public class RecordsTest extends AppTestBase {

    private CategoryActivity home() throws Exception {
        signIn();
        prefs().setMessages("[{\"msg\":\"صيانة الشبكة\",\"msgDate\":\"2026-12-01\"}]");
        CategoryActivity home = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        waitFor(() -> prefs().getZadUserList().size() == 3);
        return home;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void paymentsShowAmountBankAndStatus() throws Exception {
        CategoryActivity home = home();
        home.findViewById(R.id.payment_record_btn).performClick();
        ListView list = (ListView) next(home, PaymentActivity.class).findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("50,000", text(row(list, 0), R.id.amount_text));
        assertEquals("مقبولة", text(row(list, 0), R.id.payment_status));
        assertEquals("قيد المعالجة", text(row(list, 1), R.id.payment_status));
    }

    @Test
    public void invoicesShowDescriptionDatePriceAndFee() throws Exception {
        CategoryActivity home = home();
        home.findViewById(R.id.invoice_btn).performClick();
        ListView list = (ListView) next(home, InvoiceActivity.class).findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("تجديد اشتراك zad_ahmad - باقة 4 ميغا لمدة 1 شهر", text(row(list, 0), android.R.id.text1));
        assertEquals("2026-10-06   السعر: 15000   الرسوم: 0", text(row(list, 0), android.R.id.text2));
    }

    @Test
    public void messagesShowTextAndDate() throws Exception {
        CategoryActivity home = home();
        home.findViewById(R.id.message_btn).performClick();
        ListView list = (ListView) next(home, MessageActivity.class).findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("صيانة الشبكة", text(row(list, 0), android.R.id.text1));
        assertEquals("2026-12-01", text(row(list, 0), android.R.id.text2));
    }
}
