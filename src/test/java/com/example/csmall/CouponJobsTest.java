/*
 * Exercises the coupon and voucher screens against Backend. Coupon and voucher JSON objects are
 * placed into the shared server state or into an account, and the screens are opened from the
 * discovery tab or by hand. Results are read from list adapters, prompt texts, toasts and the
 * server-side lists. Taps go through the list with its header offset, and prompts are answered
 * through Ui.clickPrompt. Each test signs in, and tearDown signs out so the next test starts
 * without a session.
 */
package com.example.csmall;

import static com.example.csmall.testutil.Ui.adapter;
import static com.example.csmall.testutil.Ui.clickPrompt;
import static com.example.csmall.testutil.Ui.mainTab;
import static com.example.csmall.testutil.Ui.next;
import static com.example.csmall.testutil.Ui.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.csmall.Activity.CommodityListActivity;
import com.example.csmall.Activity.Coupon.CouponsActivity;
import com.example.csmall.Activity.Coupon.MyCouponActivity;
import com.example.csmall.Activity.Coupon.VoucherActivity;
import com.example.csmall.adapter.AllCouponsAdapter;
import com.example.csmall.testutil.Backend;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Account;

/** Coupons: the coupon centre, my coupons → product list, and vouchers. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {
    /**
     * Application context for the intents built by hand.
     */
    private Application app;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Backend.signOut();
    }

    /** Clicks an entry of the discovery tab and returns the Intent it starts. */
    private Intent fromDiscovery(int entry) {
        // mainTab opens MainActivity on the discovery tab; next() then returns the intent the
        // entry started.
        mainTab(R.id.discovery).findViewById(entry).performClick();
        return next();
    }

    private static AllCouponsAdapter coupons(Activity screen) {
        // The coupon screens share this list id, so the same helper serves both the centre and my
        // coupons.
        ListView list = (ListView) screen.findViewById(R.id.ploy_coupon_all_lv);
        return (AllCouponsAdapter) adapter(list);
    }

    /** Taps row i of the coupon list (position i + 1: the list's header comes first). */
    private static void tapRow(Activity screen, int i) {
        ListView list = (ListView) screen.findViewById(R.id.ploy_coupon_all_lv);
        list.performItemClick(null, i + 1, 0);
    }

    /**
     * Builds a coupon in the server's JSON shape; rest is stored as a string, which the server
     * counts down each time the coupon is got.
     */
    private static JsonObject coupon(String id, int rest) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("code", "T-" + id);
        c.addProperty("name", "测试品牌");
        // A full value of 500 is rendered on the row as the spend threshold.
        c.addProperty("full", "500");
        c.addProperty("price", "50.00");
        c.addProperty("startTime", "2025-01-01");
        c.addProperty("endTime", "2030-12-31");
        c.addProperty("restCount", String.valueOf(rest));
        // With collect false, the centre offers the coupon.
        c.addProperty("collect", false);
        return c;
    }

    /** The coupon centre from the discovery tab; get a coupon; a coupon already got is not offered again, and the server refuses it. */
    @Test
    public void getCoupon() {
        Account a = Backend.signIn();
        JsonObject offered = coupon("coupon-test-" + a.token, 5);
        synchronized (Backend.state()) {
            // Adding the coupon to the shared list, under the state lock, makes the centre show it
            // as its first row in this test.
            Backend.state().coupons.add(offered);
        }
        CouponsActivity centre = open(CouponsActivity.class, fromDiscovery(R.id.discovery_coupons));
        // Opened before the coupon is got, this screen keeps the old list for the refusal check
        // below.
        CouponsActivity stale = open(CouponsActivity.class, new Intent(app, CouponsActivity.class));
        assertEquals(offered.get("id").getAsString(), coupons(centre).getItem(0).id);
        View row = coupons(centre).getView(0, null, null);
        assertEquals("满500可用", ((TextView) row.findViewById(R.id.ploy_my_coupond_note)).getText().toString());

        // The tap raises a prompt whose cancel button takes the coupon.
        tapRow(centre, 0);
        assertEquals("疯抢优惠券", clickPrompt(R.id.alert_main_btncancel));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertTrue(coupons(centre).getItem(0).collect);
        // The server records one coupon for the account and lowers restCount from 5 to 4.
        assertEquals(1, a.coupons.size());
        assertEquals("4", offered.get("restCount").getAsString());

        // Opened again, the list marks it got: a tap offers nothing.
        CouponsActivity again = open(CouponsActivity.class, new Intent(app, CouponsActivity.class));
        assertTrue(coupons(again).getItem(0).collect);
        Dialog before = ShadowDialog.getLatestDialog();
        tapRow(again, 0);
        // The same latest dialog object means that the tap on a coupon already got opened no
        // prompt.
        assertSame(before, ShadowDialog.getLatestDialog());

        // A list loaded before the coupon was got still offers it: the server refuses.
        assertFalse(coupons(stale).getItem(0).collect);
        tapRow(stale, 0);
        clickPrompt(R.id.alert_main_btncancel);
        // The server refuses, and neither the account's count nor restCount changes.
        assertEquals("您已经领取过该优惠券", ShadowToast.getTextOfLatestToast());
        assertEquals(1, a.coupons.size());
        assertEquals("4", offered.get("restCount").getAsString());
    }

    /** My coupons from the coupon centre; a coupon leads to the product list filtered by it (key cid). */
    @Test
    public void myCouponToProducts() {
        Account a = Backend.signIn();
        JsonObject got = coupon("coupon-got-" + a.token, 1);
        // collect true marks the coupon as already got by this account.
        got.addProperty("collect", true);
        synchronized (Backend.state()) {
            a.coupons.add(got);
        }
        CouponsActivity centre = open(CouponsActivity.class, fromDiscovery(R.id.discovery_coupons));
        // The centre's top bar right text leads to my coupons.
        centre.findViewById(R.id.top_bar_right_text).performClick();
        MyCouponActivity mine = open(MyCouponActivity.class, next());
        assertEquals(1, coupons(mine).getCount());

        tapRow(mine, 0);
        // The ok button of the row's prompt starts the product list filtered by this coupon.
        clickPrompt(R.id.alert_main_btnok);
        Intent products = next();
        assertEquals(CommodityListActivity.class.getName(), products.getComponent().getClassName());
        assertEquals("cid", products.getStringExtra("key"));
        assertEquals(got.get("id").getAsString(), products.getStringExtra("value"));
    }

    /**
     * Vouchers with active "1" land in the unused list and those with "2" in the used list, as the
     * counts below show.
     */
    private static JsonObject voucher(Account a, String active) {
        JsonObject v = new JsonObject();
        v.addProperty("id", "voucher-" + active + "-" + a.token);
        v.addProperty("name", "测试代金券");
        v.addProperty("denomination", "20.00");
        v.addProperty("remark", "全场通用");
        v.addProperty("shopId", "S001");
        v.addProperty("startTime", "2025-01-01");
        v.addProperty("endTime", "2030-12-31");
        v.addProperty("active", active);
        return v;
    }

    private static String time(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Renders row 0 through the adapter, with the list as parent, and reads its time text.
        View row = adapter.getView(0, null, list);
        return ((TextView) row.findViewById(R.id.ploy_my_coupond_time)).getText().toString();
    }

    /** Vouchers from the discovery tab: unused first (with their dates), then used; none shows the empty page. */
    @Test
    public void vouchers() {
        Account a = Backend.signIn();
        synchronized (Backend.state()) {
            a.vouchers.add(voucher(a, "1"));
            a.vouchers.add(voucher(a, "2"));
            a.vouchers.add(voucher(a, "1"));
        }
        VoucherActivity vouchers = open(VoucherActivity.class, fromDiscovery(R.id.discovery_vouchers));
        ListView unused = (ListView) vouchers.findViewById(R.id.voucher_list2);
        ListView used = (ListView) vouchers.findViewById(R.id.voucher_list1);
        assertEquals(View.VISIBLE, unused.getVisibility());
        // Two of the three vouchers have active "1"; the row shows the start and end joined by "
        // -- ".
        assertEquals(2, unused.getAdapter().getCount());
        assertEquals("2025-01-01 -- 2030-12-31", time(unused));

        // The use button fetches and switches lists, so visibility is checked only after Backend
        // replies.
        vouchers.findViewById(R.id.voucher_use).performClick();
        Backend.waitForHttp();
        assertEquals(View.VISIBLE, used.getVisibility());
        assertEquals(View.GONE, unused.getVisibility());
        assertEquals(1, used.getAdapter().getCount());

        // A new sign-in with no vouchers added is expected to make the next screen show its
        // empty-state image.
        Backend.signIn();
        VoucherActivity none = open(VoucherActivity.class, new Intent(app, VoucherActivity.class));
        assertEquals(View.VISIBLE, none.findViewById(R.id.noData_Layout_images).getVisibility());
    }
}
