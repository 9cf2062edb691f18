/*
 * Robolectric tests that drive the crowd-funding list, the presale list, the surprise screen
 * reached from the hidden screen, and the for-ceremony screen against the stub backend started
 * before each test. Each test builds an activity, waits for its HTTP calls with
 * Backend.waitForHttp where the list loads, then reads row views from the list adapter and checks
 * their text, enabled state and the intents that taps start. One test goes offline with Ui.offline
 * before building the activity and later passes the saved NetworkInfo to setNetwork, so that a
 * pull can reach the backend again.
 */
package com.example.csmall.Activity;

import static com.example.csmall.testutil.Ui.adapter;
import static com.example.csmall.testutil.Ui.offline;
import static com.example.csmall.testutil.Ui.open;
import static com.example.csmall.testutil.Ui.setNetwork;
import static com.example.csmall.testutil.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.example.csmall.Activity.ForCeremony.ForCeremonyActivity;
import com.example.csmall.R;
import com.example.csmall.hide.HiddenActivity;
import com.example.csmall.module.mall.CrowdFundActivity;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.Pull;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Crowd-funding list with its countdown, presale list, store-surprise and for-ceremony. */
@RunWith(RobolectricTestRunner.class)
public class CrowdFundAndPresaleTest {

    @Before
    public void setUp() {
        // Backend.start runs before every test so each activity's requests get an answer; the
        // counts and texts asserted below come from the data that backend serves.
        Backend.start();
    }

    @Test
    public void crowdFundListCountsDown() throws Exception {
        // Started as CsmallUtils starts it for "crowdfunding" (left menu, mall icons, push): no extras.
        ActivityController<CrowdFundListActivity> c = Robolectric.buildActivity(CrowdFundListActivity.class).setup();
        try {
            // The list loads over HTTP after setup, so the adapter is read only once the pending
            // requests are done; without this wait the adapter could still be empty or unset.
            Backend.waitForHttp();
            ListView lv = ((PullToRefreshListView) c.get().findViewById(R.id.presal_list)).getRefreshableView();
            Adapter a = adapter(lv);
            assertEquals(2, a.getCount());
            View open = a.getView(0, null, lv);
            assertEquals("星空钻石项链", text(open, R.id.sale_title));
            assertEquals("预付定金 ￥500.00", text(open, R.id.pre_money));
            assertEquals("已有12购买", text(open, R.id.pay_count));
            assertEquals("参与购买", text(open, R.id.pay));
            String left = text(open, R.id.leave_time);
            // Either 29 or 30 days is accepted, so the check holds whatever time of day the test
            // runs; the pattern also fixes the layout of days, hours, minutes and seconds.
            assertTrue(left, left.matches("(29|30)天\\d+小时\\d+分钟 \\d+秒"));
            // Sleeping just over one second and then running the main looper's pending tasks lets
            // the countdown tick at least once, so a fresh getView of row 0 must show a different
            // remaining time.
            Thread.sleep(1100);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotEquals(left, text(a.getView(0, null, lv), R.id.leave_time));

            // The second item is past its end: its button reads as ended and is disabled, and its
            // time line shows the expired message instead of a countdown.
            View ended = a.getView(1, null, lv);
            assertEquals("誓言对戒", text(ended, R.id.sale_title));
            assertEquals("已结束", text(ended, R.id.pay));
            assertFalse(ended.findViewById(R.id.pay).isEnabled());
            assertEquals("时间已截止，下次早点来哦", text(ended, R.id.leave_time));

            // Tapping the open row's button starts CrowdFundActivity, and both of its string
            // extras are checked by value.
            open.findViewById(R.id.pay).performClick();
            Intent pay = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(CrowdFundActivity.class.getName(), pay.getComponent().getClassName());
            assertEquals("1b9eb461fe051608000022870c55c8e0", pay.getStringExtra("BUNDLE_KEY_PARAM"));
            assertEquals("6430dafefeaf2c1e00003ba68f5c1c21", pay.getStringExtra("BUNDLE_KEY_CROWD_FUND"));
        } finally {
            // Pause, stop and destroy run in finally, so the activity ends its lifecycle inside
            // the test even when an assertion fails.
            c.pause().stop().destroy();
        }
    }

    /** Page 1 failed (offline): a pull-up loads page 1 instead of appending to nothing. */
    @Test
    public void pullAfterAFailedFirstPage() {
        // The NetworkInfo returned by offline is kept so that setNetwork can bring the connection
        // back after the first page has failed.
        NetworkInfo network = offline();
        ActivityController<CrowdFundListActivity> c = Robolectric.buildActivity(CrowdFundListActivity.class).setup();
        try {
            PullToRefreshListView list = (PullToRefreshListView) c.get().findViewById(R.id.presal_list);
            // With the first page failed the list has no adapter at all, which is the state the
            // pull-up must cope with.
            assertEquals(null, adapter(list.getRefreshableView()));
            setNetwork(network);
            // A true result shows the pull was acted on; after the HTTP wait the list holds both
            // first-page items rather than nothing.
            assertTrue(Pull.up(list));
            Backend.waitForHttp();
            assertEquals(2, adapter(list.getRefreshableView()).getCount());
        } finally {
            c.pause().stop().destroy();
        }
    }

    /** Nothing in the app starts PreSaleActivity (README "Screens nothing starts"); it still works. */
    @Test
    public void presaleList() {
        PreSaleActivity p = open(PreSaleActivity.class);
        ListView lv = ((PullToRefreshListView) p.findViewById(R.id.presal_list)).getRefreshableView();
        Adapter a = adapter(lv);
        assertEquals(2, a.getCount());
        // Row 1 is the same item that the crowd-funding list shows as ended, here with a deposit
        // of 300.00 instead of the first item's 500.00.
        View row = a.getView(1, null, lv);
        assertEquals("誓言对戒", text(row, R.id.sale_title));
        assertEquals("预付定金 ￥300.00", text(row, R.id.pre_money));
    }

    @Test
    public void surpriseFromTheDebugScreenAndForCeremony() {
        // The surprise entry on the hidden screen must start SurpriseInfoActivity, and that same
        // intent is then used to build the screen.
        HiddenActivity hidden = Robolectric.buildActivity(HiddenActivity.class).setup().get();
        hidden.findViewById(R.id.hidden_surprise).performClick();
        Intent surprise = shadowOf(hidden).getNextStartedActivity();
        assertEquals(SurpriseInfoActivity.class.getName(), surprise.getComponent().getClassName());
        SurpriseInfoActivity s = Robolectric.buildActivity(SurpriseInfoActivity.class, surprise).setup().get();
        // The title is searched from the window's decor view, which holds the whole layout
        // including the top bar.
        assertEquals("门店惊喜", text(s.getWindow().getDecorView(), R.id.tv_top_title));

        // Nothing starts ForCeremonyActivity (README "Screens nothing starts"); it shows its layout.
        ForCeremonyActivity f = Robolectric.buildActivity(ForCeremonyActivity.class).setup().get();
        // Not finishing right after setup shows the activity accepts being started with no extras.
        assertFalse(f.isFinishing());
    }
}
