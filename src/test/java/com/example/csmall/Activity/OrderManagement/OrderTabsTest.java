/*
 * Drives OrderManagementActivity against the local backend: each test seeds orders for the
 * signed-in user with Orders.order, opens the screen on a tab index passed in the intent, lets
 * HTTP settle, then checks the count badges, the rows of the visible tab's list, or the empty
 * page. open builds and resumes the activity and waits for its first requests. list finds the one
 * visible tab fragment's ListView, and most tests read their rows through it. Data changed after
 * opening is picked up by a pause/resume, a tab click, a footer load-more or a direct onRefresh
 * call, each followed by waiting for HTTP.
 */
package com.example.csmall.Activity.OrderManagement;

import static com.example.csmall.testutil.Ui.loadMore;
import static com.example.csmall.testutil.Ui.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.Orders;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stub.server.Account;

/** The order tabs with their count badges and lists per state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OrderTabsTest {
    /**
     * Account signed in by setUp; every order a test creates belongs to it.
     */
    private Account user;

    /**
     * Starts the backend, then signs in, so every test opens the screen as a logged-in user.
     */
    @Before
    public void setUp() {
        Backend.start();
        user = Backend.signIn();
    }

    /**
     * setup() runs create through resume, and waitForHttp lets the tab's first list request and
     * the badge counts land before the caller asserts; for example open(1) is the tab the tests
     * fill with "undelivery" orders.
     */
    static ActivityController<OrderManagementActivity> open(int tab) {
        Intent intent = new Intent(MyApplication.getApplication(), OrderManagementActivity.class);
        intent.putExtra(OrderManagementActivity.BUNDLE_KEY_ORDER_STATE, tab);
        ActivityController<OrderManagementActivity> c = Robolectric.buildActivity(OrderManagementActivity.class, intent).setup();
        Backend.waitForHttp();
        return c;
    }

    /**
     * Only a visible fragment counts, since other tab fragments can be attached but hidden; the
     * first visible one wins, and none visible fails the test.
     */
    static ListView list(OrderManagementActivity a) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                return (ListView) f.getView().findViewById(R.id.order_managerment_listview);
            }
        }
        throw new AssertionError("no tab shown");
    }

    @Test
    public void countsPerStateAndListsPerTab() {
        Orders.order(user, "unpay");
        Orders.order(user, "unpay");
        Orders.order(user, "undelivery");
        Orders.order(user, "uncomment");
        Orders.order(user, "uncomment");
        Orders.order(user, "uncomment");
        Orders.order(user, "cancel");
        // The aftermarket order is kept so the last tab can be checked for that exact row, not
        // just for one row.
        com.google.gson.JsonObject after = Orders.order(user, "aftermarket");

        // Tab 0 lists the two "unpay" orders; the badge with no seeded order shows empty text
        // rather than "+0".
        OrderManagementActivity a = open(0).get();
        assertEquals("+2", shownText(a, R.id.or_tx_wait_pay_get));
        assertEquals("+1", shownText(a, R.id.or_tx_dGoods_pay_get));
        assertEquals("", shownText(a, R.id.or_tx_takeGoods_pay_get));
        assertEquals("+3", shownText(a, R.id.or_tx_ob_pay_get));
        assertEquals(2, Orders.rows(list(a)));

        // A header click switches tabs and fires a new request, hence the wait before counting
        // rows.
        a.findViewById(R.id.order_evaluation).performClick();
        Backend.waitForHttp();
        assertEquals(3, Orders.rows(list(a)));

        a.findViewById(R.id.order_aftermarket).performClick();
        Backend.waitForHttp();
        assertEquals(1, Orders.rows(list(a)));
        assertNotNull(Orders.row(list(a), after));
    }

    @Test
    public void emptyTabThenData() {
        ActivityController<OrderManagementActivity> c = open(0);
        OrderManagementActivity a = c.get();
        View empty = a.findViewById(R.id.noData_Layout_images);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list(a).getVisibility());

        Orders.order(user, "unpay");
        // pause/resume makes the tab reload, picking up the order added after it first opened.
        c.pause().resume();
        Backend.waitForHttp();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list(a).getVisibility());
        assertEquals(1, Orders.rows(list(a)));
        assertEquals("+1", shownText(a, R.id.or_tx_wait_pay_get));
    }

    @Test
    public void pagesOfTen() {
        // Twelve orders with ten per page: the first load shows 10, and one load-more adds the
        // remaining 2 for 12.
        for (int i = 0; i < 12; i++) {
            Orders.order(user, "undelivery");
        }
        OrderManagementActivity a = open(1).get();
        ListView list = list(a);
        assertEquals(10, Orders.rows(list));

        // the footer ("load more") asks for page 2 two seconds later
        loadMore(list);
        assertEquals(12, Orders.rows(list));
    }

    @Test
    public void paidOrdersLeaveThePayTabOnReturn() {
        JsonObject order = Orders.order(user, "unpay");
        ActivityController<OrderManagementActivity> c = open(0);
        OrderManagementActivity a = c.get();
        assertEquals(1, Orders.rows(list(a)));

        // Moving the order to "undelivery" empties tab 0, so the reload must hide the list and
        // show the no-data image rather than keep the old row.
        order.addProperty("currentStatus", "undelivery");
        c.pause().resume();
        Backend.waitForHttp();
        assertEquals(View.VISIBLE, a.findViewById(R.id.noData_Layout_images).getVisibility());
        assertEquals(View.GONE, list(a).getVisibility());
    }

    @Test
    public void twoLoadMoresBeforeTheReplyAddThePageOnce() {
        // states[t] is seeded for tabs[t]; each pass adds 12 orders of that state only, so each
        // tab starts from 12 rows of its own.
        String[] states = {"unpay", "undelivery", "deliveryed", "uncomment", "aftermarket"};
        int[] tabs = {0, 1, 2, 3, 4};
        for (int t = 0; t < tabs.length; t++) {
            for (int i = 0; i < 12; i++) {
                Orders.order(user, states[t]);
            }
            ListView list = list(open(tabs[t]).get());
            assertEquals(10, Orders.rows(list));
            // the stand-in answers nothing while its state is held, so both taps ask for page 2
            synchronized (Backend.state()) {
                for (int tap = 0; tap < 2; tap++) {
                    // The last adapter position is the load-more footer; two clicks, each followed
                    // by 2 s of idling, send both page-2 requests before any reply.
                    list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                }
            }
            Backend.waitForHttp();
            // Exactly 12 rows means page 2 was appended once although two replies came; the state
            // name labels any failure.
            assertEquals(states[t], 12, Orders.rows(list));
        }
    }

    @Test
    public void oneTabShownAfterRotation() {
        Orders.order(user, "unpay");
        ActivityController<OrderManagementActivity> c = open(0);
        // recreate rebuilds the activity from saved state, which restores its fragments; still
        // only one tab may be visible and it must list the order.
        c.recreate();
        Backend.waitForHttp();
        int shown = 0;
        for (android.support.v4.app.Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                shown++;
            }
        }
        assertEquals(1, shown);
        assertEquals(1, Orders.rows(list(c.get())));
    }

    @Test
    public void refreshAfterTheLastOrderShippedShowsTheEmptyPage() {
        JsonObject order = Orders.order(user, "undelivery");
        OrderManagementActivity a = open(1).get();
        ListView list = list(a);
        assertEquals(1, Orders.rows(list));

        // The status is changed under the backend lock so no request being served reads the order
        // mid-change.
        synchronized (Backend.state()) {
            order.addProperty("currentStatus", "deliveryed");
        }
        // Found by type rather than by visibility so onRefresh can be called on the shipping tab
        // directly.
        PendingShip_Fragment tab = null;
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof PendingShip_Fragment) {
                tab = (PendingShip_Fragment) f;
            }
        }
        tab.onRefresh();
        // Idling 2 s lets delayed refresh work on the main looper run before waiting for its HTTP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Backend.waitForHttp();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.noData_Layout_images).getVisibility());
    }
}
