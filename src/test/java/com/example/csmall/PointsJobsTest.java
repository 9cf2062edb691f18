/*
 * Tests the points tab of MainActivity and the points details screen against Backend. Each test
 * seeds the account's points movements as JSON and compares the screens with what the server
 * holds. tab() clicks a bottom tab, waits for the replies and returns the fragment that is not
 * hidden, while shown() only looks it up. balance() sums the seeded values so that server-side
 * charges can be checked apart from the screen. Some checks depend on the screen and the server
 * disagreeing after a change made directly in the server data.
 */
package com.example.csmall;

import static com.example.csmall.testutil.Ui.adapter;
import static com.example.csmall.testutil.Ui.clickPrompt;
import static com.example.csmall.testutil.Ui.click;
import static com.example.csmall.testutil.Ui.latestPopup;
import static com.example.csmall.testutil.Ui.loadMore;
import static com.example.csmall.testutil.Ui.next;
import static com.example.csmall.testutil.Ui.open;
import static com.example.csmall.testutil.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.csmall.Activity.Coupon.VoucherActivity;
import com.example.csmall.Activity.Fragment.Home_Fragment;
import com.example.csmall.Activity.Fragment.Integration_Fragment;
import com.example.csmall.Activity.Integral.IntegralDetailsActivity;
import com.example.csmall.Activity.Person.PersonGiftActivity;
import com.example.csmall.adapter.IntegralDetailsAdapter;
import com.example.csmall.testutil.Backend;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stub.server.Account;

/** The points tab and the points details against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {
    /**
     * Application context.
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

    /** A points movement of the stand-in (model/IntegralDetailsModel item). */
    static void points(Account a, String value, String desc) {
        JsonObject m = new JsonObject();
        // The id uses the current list size, so each movement of an account gets a distinct id as
        // long as the list only grows.
        m.addProperty("id", "pt-" + a.token + "-" + a.points.size());
        m.addProperty("descs", desc);
        m.addProperty("value", value);
        // The day digit cycles from 1 to 9 with the list size, so it stays a single valid digit:
        // the first movement (size 0) gets day 1, and the eleventh (size 10) gets day 2.
        m.addProperty("time", "2025-03-0" + (1 + a.points.size() % 9) + " 10:00:00");
        // Movements are added under the lock the other tests take on Backend.state().
        synchronized (Backend.state()) {
            a.points.add(m);
        }
    }

    private static String balance(Account a) {
        // BigDecimal keeps fractional points exact; stripping zeros turns 6.500000 into "6.5", and
        // toPlainString prints 50.000000 as "50" instead of the 5E+1 that stripTrailingZeros alone
        // would give.
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject m : a.points) {
            sum = sum.add(m.get("value").getAsBigDecimal());
        }
        return sum.stripTrailingZeros().toPlainString();
    }

    private static Fragment tab(MainActivity main, int tabId, Class<?> type) {
        main.findViewById(tabId).performClick();
        // The tab loads its data over HTTP when shown, so the fragment is looked up only after the
        // replies.
        Backend.waitForHttp();
        return shown(main, type);
    }

    private static Fragment shown(MainActivity main, Class<?> type) {
        // Fragments stay attached while another tab is shown, so only the one that is not hidden
        // counts; if none qualifies, the test fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && !f.isHidden()) {
                return f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Sign in from the points tab adds 20 points and marks today; a second time the same day is refused. */
    @Test
    public void signInOncePerDay() {
        Account a = Backend.signIn();
        View tab = tab(open(MainActivity.class), R.id.integration, Integration_Fragment.class).getView();
        // A new account starts at 0 points on the tab.
        assertEquals("金猫银猫积分:0", text(tab, R.id.integration_integraltv));

        click(tab, R.id.integration_signinrv);
        assertEquals("签到成功", text(tab, R.id.integration_signintv));
        assertEquals("金猫银猫积分:20", text(tab, R.id.integration_integraltv));
        // Today is taken from Backend's clock in the system zone, so the check follows the day the
        // server sees, not the device clock.
        LocalDate today = Instant.ofEpochSecond(Backend.state().nowSeconds()).atZone(ZoneId.systemDefault()).toLocalDate();
        int[] days = {R.id.integration_registb1, R.id.integration_registb2, R.id.integration_registb3,
                R.id.integration_registb4, R.id.integration_registb5, R.id.integration_registb6, R.id.integration_registb7};
        // DayOfWeek values run from 1 for Monday to 7 for Sunday, so registb1 is Monday, and a
        // Wednesday picks index 2.
        View todayButton = tab.findViewById(days[today.getDayOfWeek().getValue() - 1]);
        // Robolectric records which drawable resource the background came from, which is how the
        // red day mark is checked.
        assertEquals(R.drawable.integration_day_red, shadowOf(todayButton.getBackground()).getCreatedFromResId());
        assertEquals(1, a.signIns.size());

        click(tab, R.id.integration_signinrv);
        assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
        assertEquals("金猫银猫积分:20", text(tab, R.id.integration_integraltv));
        // The refused second sign-in adds no points movement.
        assertEquals(1, a.points.size());
    }

    /** Redeem a gift of 3.5 points (fractional), too few points on the app's and on the server's side. */
    @Test
    public void redeemGift() {
        Account a = Backend.signIn();
        points(a, "10.000000", "任务奖励");
        View tab = tab(open(MainActivity.class), R.id.integration, Integration_Fragment.class).getView();
        // The first gift costs 3.5 points, shown with the server's six decimals.
        assertEquals("3.500000积分", text(tab, R.id.gift_tv1));

        click(tab, R.id.gift_bv1);
        assertEquals("兑换成功，请到我的礼品中查看", clickPrompt(R.id.alert_main_btncancel));
        assertEquals(PersonGiftActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(1, a.gifts.size());
        assertEquals("b2d4f6a8c0e2a4c6e8b0d2f4a6c8e0b2", a.gifts.get(0).get("productId").getAsString());
        // Ten minus 3.5 leaves 6.5 on the server.
        assertEquals("6.5", balance(a));

        // 100 points: the app refuses without asking the server.
        click(tab, R.id.gift_bv2);
        assertEquals("积分不足，无法兑换", ShadowToast.getTextOfLatestToast());
        // The tab still shows 10 points, the server holds 6.5 - 5: it refuses the second 3.5 gift.
        points(a, "-5.000000", "其他消费");
        click(tab, R.id.gift_bv1);
        assertEquals("积分不足，无法兑换", clickPrompt(R.id.alert_main_btncancel));
        assertEquals(1, a.gifts.size());
        // The refused redemption charges nothing, so the balance stays at 1.5.
        assertEquals("1.5", balance(a));
    }

    /** The home shortcuts pick the spend / earn sub-tab each time the tab is shown; spend offers a voucher for points. */
    @Test
    public void subTabsAndVoucherExchange() {
        Account a = Backend.signIn();
        // 150 points are enough for the 100-point voucher exchange.
        points(a, "150.000000", "任务奖励");
        MainActivity main = open(MainActivity.class);
        // The home fragment's view is kept and clicked again after switching back to the home tab.
        View home = shown(main, Home_Fragment.class).getView();

        click(home, R.id.home_forceremony_lv);
        View tab = shown(main, Integration_Fragment.class).getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.integration_secondline_lv).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.integration_fourline_lv).getVisibility());
        assertEquals("10元代金券", text(tab, R.id.integration_voucherName));
        assertEquals("全场通用代金券", text(tab, R.id.integration_voucherContent));

        // Returning home through the bottom tab lets the second shortcut show that the sub-tab is
        // picked again on each show, not only the first time.
        tab(main, R.id.home, Home_Fragment.class);
        click(home, R.id.home_registration_lv);
        assertTrue(shown(main, Integration_Fragment.class).isVisible());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.integration_fourline_lv).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.integration_secondline_lv).getVisibility());

        // The earn sub-tab is showing, so the spend entry is tapped first to reach the exchange
        // button.
        click(tab, R.id.integration_huajifen_lv);
        click(tab, R.id.integration_voucherExchange);
        assertEquals("兑换此代金券需要100积分", clickPrompt(R.id.alert_main_btncancel));
        assertEquals(VoucherActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(1, a.vouchers.size());
        // 150 minus 100 leaves 50, and the server adds one voucher to the account.
        assertEquals("50", balance(a));
    }

    /** With no voucher offered, a tap on the exchange button offers nothing (and doesn't crash). */
    @Test
    public void voucherExchangeWithNoVoucherOffered() {
        Backend.signIn();
        // Every voucher recommended in the shared state is switched off and remembered, so the tab
        // has none to offer.
        List<JsonObject> recommended = new ArrayList<>();
        synchronized (Backend.state()) {
            for (JsonObject v : Backend.state().vouchers) {
                if ("1".equals(v.get("recommend").getAsString())) {
                    recommended.add(v);
                    v.addProperty("recommend", "0");
                }
            }
        }
        // The finally block restores the recommend flags whatever the outcome, because the state
        // is shared with the other tests.
        try {
            View tab = tab(open(MainActivity.class), R.id.integration, Integration_Fragment.class).getView();
            click(tab, R.id.integration_huajifen_lv);
            Dialog before = ShadowDialog.getLatestDialog();
            click(tab, R.id.integration_voucherExchange);
            // No new dialog means that the tap offered nothing.
            assertSame(before, ShadowDialog.getLatestDialog());
        } finally {
            synchronized (Backend.state()) {
                for (JsonObject v : recommended) {
                    v.addProperty("recommend", "1");
                }
            }
        }
    }

    /** The sign-in calendar popup opens at the current month and turns its months, also after the tab was shown again. */
    @Test
    public void calendarPopup() {
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("yyyy年MM月");
        Backend.signIn();
        MainActivity main = open(MainActivity.class);
        View tab = tab(main, R.id.integration, Integration_Fragment.class).getView();
        click(tab, R.id.integral_calendar);
        PopupWindow first = latestPopup();
        // The popup header is compared with the device date, not with Backend's clock.
        assertEquals(LocalDate.now().format(shown), text(first.getContentView(), R.id.calendarCenter));
        first.dismiss();

        // Switching away and back hides and shows the fragment; the old tab view is still the one
        // clicked, so the popup must work from that view.
        tab(main, R.id.home, Home_Fragment.class);
        tab(main, R.id.integration, Integration_Fragment.class);
        click(tab, R.id.integral_calendar);
        View calendar = latestPopup().getContentView();
        assertTrue(latestPopup().isShowing());
        click(calendar, R.id.calendarRight);
        // The right arrow moves the header one month on.
        assertEquals(LocalDate.now().plusMonths(1).format(shown), text(calendar, R.id.calendarCenter));
    }

    private static IntegralDetailsAdapter rows(IntegralDetailsActivity details) {
        ListView list = (ListView) details.findViewById(R.id.integral_details_all_lv);
        return (IntegralDetailsAdapter) adapter(list);
    }

    private static void filter(IntegralDetailsActivity details, Application app, int entry) {
        // Tapping the title opens the filter popup and shows the up marker; picking an entry
        // closes it and hides the marker.
        click(details.getWindow().getDecorView(), R.id.top_bar_title);
        assertEquals(View.VISIBLE, details.findViewById(R.id.beacon_up_logo).getVisibility());
        click(latestPopup().getContentView(), entry);
        assertEquals(View.GONE, details.findViewById(R.id.beacon_up_logo).getVisibility());
    }

    /** Points details from the points tab: all with pages, no duplicate on resume, filters kept on refresh and load-more. */
    @Test
    public void pointsDetails() {
        Account a = Backend.signIn();
        // Twelve movements of +10 and three of -5 give 15 movements in all.
        for (int i = 1; i <= 12; i++) {
            points(a, "10.000000", "任务奖励" + i);
        }
        for (int i = 1; i <= 3; i++) {
            points(a, "-5.000000", "兑换礼品" + i);
        }
        View tab = tab(open(MainActivity.class), R.id.integration, Integration_Fragment.class).getView();
        click(tab, R.id.integral_detail);
        ActivityController<IntegralDetailsActivity> c = Robolectric.buildActivity(IntegralDetailsActivity.class, next()).setup();
        Backend.waitForHttp();
        IntegralDetailsActivity details = c.get();
        // Pages hold 10 rows, newest first, so the last spend movement heads the list and
        // load-more brings the other 5.
        assertEquals(10, rows(details).getCount());
        assertEquals("兑换礼品3", rows(details).getItem(0).descs);
        loadMore(details.findViewById(R.id.integral_details_all_lv));
        assertEquals(15, rows(details).getCount());

        // Resuming reloads the first page, and the count of 10 shows that it replaces the rows
        // rather than appending to them.
        c.pause().resume();
        Backend.waitForHttp();
        assertEquals(10, rows(details).getCount());

        filter(details, app, R.id.per_fl_integral);
        assertEquals("花积分", text(details.getWindow().getDecorView(), R.id.top_bar_title));
        assertEquals(3, rows(details).getCount());
        // The refresh completes only after the main looper runs 2 s ahead and Backend replies; the
        // spend filter must survive the refresh.
        details.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Backend.waitForHttp();
        assertEquals(3, rows(details).getCount());
        // The oldest spend movement comes last, still with the server's six decimals.
        assertEquals("-5.000000", rows(details).getItem(2).value);

        filter(details, app, R.id.per_earn_integral);
        assertEquals(10, rows(details).getCount());
        loadMore(details.findViewById(R.id.integral_details_all_lv));
        IntegralDetailsAdapter earned = rows(details);
        // The earn filter also holds on load-more: 10 rows, then the remaining 2 of 12.
        assertEquals(12, earned.getCount());
        assertEquals("任务奖励1", earned.getItem(11).descs);
        View row = earned.getView(11, null, null);
        assertEquals("10.000000", text(row, R.id.integral_details_num));
        // The time column shows only the date part of the stored time; the first movement got day
        // 1.
        assertEquals("2025-03-01", text(row, R.id.integral_details_time));
    }
}
