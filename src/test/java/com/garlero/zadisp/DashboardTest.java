package com.garlero.zadisp;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.garlero.zadisp.activity.CategoryActivity;
import com.garlero.zadisp.activity.MainActivity;
import com.garlero.zadisp.activity.MapsActivity;
import com.shinelw.library.ColorArcProgressBar;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The subscriber dashboard: info and quota, renew, send info, points of sale, cancelled state. */
public class DashboardTest extends AppTestBase {

    /**
     * The dashboard content lives in the fragment placed in fragment_place, so views are found
     * there and not on the activity.
     */
    private static View view(MainActivity dashboard) {
        Fragment fragment = dashboard.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        return fragment.getView();
    }

    @Test
    public void dashboardShowsTheSubscriberAndItsQuota() throws Exception {
        MainActivity dashboard = dashboard("11");
        View view = view(dashboard);
        assertEquals("أحمد محمد", text(view, R.id.nameInput));
        assertEquals("2027-06-30", text(view, R.id.expire_dateInput));
        ColorArcProgressBar quota = (ColorArcProgressBar) view.findViewById(R.id.quota_bar);
        // The quota bar's private fields are read by reflection. The remaining figure is max minus
        // current: 10.0 − 3.0 = 7.0.
        assertEquals(10.0f, (float) ReflectionHelpers.getField(quota, "maxValues"), 0.001);
        assertEquals(3.0f, (float) ReflectionHelpers.getField(quota, "currentValues"), 0.001);
        assertEquals("المتبقي : 7.0", ReflectionHelpers.getField(quota, "unit"));
        // The update time depends on the clock, so it is only checked to contain a date dash.
        assertTrue(text(view, R.id.updateDate).contains("-"));
    }

    @Test
    public void renewExtendsAUsedUpQuota() throws Exception {
        MainActivity dashboard = dashboard("12");
        View view = view(dashboard);
        view.findViewById(R.id.renewAccount).performClick();
        waitFor(() -> "تم تمديد الحساب".equals(ShadowToast.getTextOfLatestToast()));
        view.findViewById(R.id.renewAccount).performClick();
        waitFor(() -> "account already extended".equals(ShadowToast.getTextOfLatestToast()));
        pullToRefresh(view);
        ColorArcProgressBar quota = (ColorArcProgressBar) view.findViewById(R.id.quota_bar);
        // After a refresh, the bar's label switches from remaining quota to the extended notice.
        assertEquals("حسابك ممدد ", ReflectionHelpers.getField(quota, "unit"));
        // Refreshing leaves the subscriber count at three.
        assertEquals(3, prefs().getZadUserList().size());
    }

    private static void pullToRefresh(View view) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // Refreshing is set first so the wait below has a state to watch. The listener is taken
        // from SwipeRefreshLayout's private field and called directly, skipping the gesture.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void refreshesShareTheRequestThreads() throws Exception {
        View view = view(dashboard("11"));
        pullToRefresh(view);
        // The count is taken after one refresh so one-time setup threads are left out. Three more
        // refreshes must add fewer than three threads, so requests cannot each start a new thread.
        int threads = Thread.activeCount();
        for (int i = 0; i < 3; i++) {
            pullToRefresh(view);
        }
        assertTrue(Thread.activeCount() < threads + 3);
    }

    @Test
    public void replyAfterTheDashboardClosedIsDropped() throws Exception {
        home();
        prefs().setSelectedZadUserId("11");
        // The dashboard is destroyed while its request may still be under way.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Five drains give about fifty idle-and-sleep rounds of 30 ms, roughly 1.5 s, for a late
        // reply to arrive. The test passes if none throws.
        for (int i = 0; i < 5; i++) {
            drainRequests();
        }
    }

    @Test
    public void sendInfoStoresTheMessageAndShowsIt() throws Exception {
        MainActivity dashboard = dashboard("11");
        view(dashboard).findViewById(R.id.financialView).performClick();
        // Messages are stored as the text of a JSON array.
        waitFor(() -> new JSONArray(prefs().getMessages()).length() == 1);
        String msg = new JSONArray(prefs().getMessages()).getJSONObject(0).getString("msg");
        // The stored text names subscriber 11's username.
        assertTrue(msg.contains("zad_ahmad"));
        assertTrue(dialogWith(msg) != null);
    }

    @Test
    public void cancelledSubscriberIsRefusedOnEveryCard() throws Exception {
        MainActivity dashboard = dashboard("13");
        View view = view(dashboard);
        // Each of the four cards must give the same cancelled-account toast.
        for (int id : new int[]{R.id.renewAccount, R.id.financialView, R.id.openTicket, R.id.posView}) {
            ShadowToast.reset();
            view.findViewById(id).performClick();
            assertEquals("حسابك ملغى ولا يمكنك المتابعة", ShadowToast.getTextOfLatestToast());
        }
        // The message store stays an empty array and no screen is started, so the refusal comes
        // before any request or navigation.
        assertEquals("[]", prefs().getMessages());
        assertNull(org.robolectric.Shadows.shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void pointsOfSaleListTheStandInsEntries() throws Exception {
        MainActivity dashboard = dashboard("11");
        view(dashboard).findViewById(R.id.posView).performClick();
        MapsActivity pos = next(dashboard, MapsActivity.class);
        ListView list = (ListView) pos.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
    }
}
