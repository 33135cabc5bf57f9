/*
 * Robolectric tests for complaint tickets inside MainActivity, whose screens are fragments swapped
 * in the fragment_place container. shown() returns whatever fragment currently fills that
 * container, and tickets() picks the list out of a tickets screen, so each test can follow the
 * dashboard from the start screen to the form, the list and one ticket's replies. The assertions
 * show that dashboard("11") has one ticket with two replies and that dashboard("12") has none.
 * Toasts are read at once for checks made on the device, while answers from the server are waited
 * for with waitFor.
 */
package com.garlero.zadisp;

import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garlero.zadisp.activity.CategoryActivity;
import com.garlero.zadisp.activity.MainActivity;
import com.garlero.zadisp.fragment.NewTicketFragment;
import com.garlero.zadisp.fragment.TicketResponseFragment;
import com.garlero.zadisp.fragment.TicketsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Opening a ticket from the dashboard, the tickets list and one ticket's replies. */
public class TicketsTest extends AppTestBase {

    private static Fragment shown(MainActivity dashboard) throws Exception {
        waitFor(() -> true);
        // Fragment commits are asynchronous, so the pending ones are run first; without this,
        // findFragmentById could still return the fragment that was just replaced.
        dashboard.getSupportFragmentManager().executePendingTransactions();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
    }

    private static ListView tickets(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.tickets_list);
    }

    @Test
    public void openedTicketAppearsInTheList() throws Exception {
        MainActivity dashboard = dashboard("11");
        // The dashboard's first fragment carries the open-ticket button; clicking it is expected
        // to swap the new-ticket form into the container.
        shown(dashboard).getView().findViewById(R.id.openTicket).performClick();
        Fragment form = shown(dashboard);
        assertTrue(form instanceof NewTicketFragment);
        ((EditText) form.getView().findViewById(R.id.subjectInput)).setText("انقطاع");
        ((EditText) form.getView().findViewById(R.id.textInput)).setText("لا يوجد اتصال");
        form.getView().findViewById(R.id.send_btn).performClick();
        // The count of 2 is the subscriber's one existing ticket plus the one just sent. Waiting
        // for both the adapter and the count covers the list being shown before its data arrives.
        waitFor(() -> shown(dashboard) instanceof TicketsFragment && tickets(shown(dashboard)).getAdapter() != null
                && tickets(shown(dashboard)).getAdapter().getCount() == 2);
        // The new ticket is expected at position 1, after the existing ticket at 0, and the
        // adapter's items are the tickets' JSON objects.
        JSONObject ticket = (JSONObject) tickets(shown(dashboard)).getAdapter().getItem(1);
        assertEquals("انقطاع", ticket.getString("subject"));
        assertEquals("open", ticket.getString("status"));
    }

    @Test
    public void emptySubjectIsRefused() throws Exception {
        MainActivity dashboard = dashboard("11");
        shown(dashboard).getView().findViewById(R.id.openTicket).performClick();
        Fragment form = shown(dashboard);
        ((EditText) form.getView().findViewById(R.id.textInput)).setText("لا يوجد اتصال");
        form.getView().findViewById(R.id.send_btn).performClick();
        // Only the subject is left blank; the message is read without a wait, and the form must
        // still be showing, so nothing was sent.
        assertEquals("يرجى ادخال عنوان الشكوى و نصها", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(dashboard) instanceof NewTicketFragment);
    }

    @Test
    public void ticketFromTheMenuShowsItsReplies() throws Exception {
        MainActivity dashboard = dashboard("11");
        // A RoboMenuItem carrying the tickets id is fed straight to the options handler, as if
        // that menu entry had been tapped.
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.tickets));
        waitFor(() -> shown(dashboard) instanceof TicketsFragment && tickets(shown(dashboard)).getAdapter() != null);
        ListView list = tickets(shown(dashboard));
        assertEquals(1, list.getAdapter().getCount());
        // A null view is enough here, since only the position selects the ticket whose replies
        // open.
        list.performItemClick(null, 0, 0);
        Fragment ticket = shown(dashboard);
        assertTrue(ticket instanceof TicketResponseFragment);
        View view = ticket.getView();
        assertEquals("بطء في الاتصال", text(view, R.id.ticketSubject));
        // The status is checked as the label the screen shows, not as the raw status value.
        assertEquals("مفتوحة", text(view, R.id.ticketStatus));
        ListView replies = (ListView) view.findViewById(R.id.responses_list);
        assertEquals(2, replies.getAdapter().getCount());
        // Passing null as the recycled view makes the adapter build a fresh row for the second
        // reply, whose text comes from the server.
        View serverReply = replies.getAdapter().getView(1, null, replies);
        assertEquals("تم فحص الخط وإصلاح العطل، يرجى إعادة تشغيل المودم", text(serverReply, R.id.response_text));
    }

    @Test
    public void subscriberWithoutTicketsSeesTheEmptyText() throws Exception {
        MainActivity dashboard = dashboard("12");
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.tickets));
        // isShown is true only when the view and all of its parents are visible, so this waits for
        // the empty-list text to actually appear.
        waitFor(() -> shown(dashboard) instanceof TicketsFragment && shown(dashboard).getView().findViewById(R.id.noTickets).isShown());
        assertEquals("لا يوجد لديك شكاوي", text(shown(dashboard).getView(), R.id.noTickets));
    }

    @Test
    public void replyAfterTheTicketsScreenClosedIsDropped() throws Exception {
        MainActivity dashboard = dashboard("11");
        // Requests left over from opening the dashboard are handled first, so only the tickets
        // request is still outstanding when the screen closes.
        drainRequests();
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.tickets));
        dashboard.getSupportFragmentManager().executePendingTransactions();
        // The tickets screen is popped at once, before its answer can arrive.
        dashboard.getSupportFragmentManager().popBackStackImmediate();
        // Several rounds let the late answer be delivered. The test has no assertion, so it passes
        // as long as handling that answer throws nothing.
        for (int i = 0; i < 5; i++) {
            drainRequests();
        }
    }
}
