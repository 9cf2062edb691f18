/*
 * Tests actions on single orders across OrderManagementActivity tabs: opening the detail,
 * cancelling an unpaid order, confirming receipt of a delivered one, starting a payment from the
 * list, and opening the logistics page. Orders are created on the signed-in user through
 * Orders.order, the tab is opened with OrderTabsTest.open, and a row's button is found by matching
 * the order with Orders.row. The same button ids carry different actions per tab: in tab 0
 * wait_button_canclePay cancels and wait_button_goPay pays, while in tab 2 they confirm receipt
 * and open logistics. The h2000dp qualifier gives a 2000dp-tall screen, leaving room for several
 * list rows to be laid out at once.
 */
package com.example.csmall.Activity.OrderManagement;

import static com.example.csmall.testutil.Ui.awaitLog;
import static com.example.csmall.testutil.Ui.clickPrompt;
import static com.example.csmall.testutil.Ui.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.example.csmall.Activity.WebView.WebViewActivity;
import com.example.csmall.R;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.Orders;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.server.Account;

/** Order detail, cancel, confirm receipt, pay from the list (unpaid), logistics page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OrderActionsTest {
    /**
     * The signed-in account for the current test; orders are created on it after setUp.
     */
    private Account user;

    @Before
    public void setUp() {
        Backend.start();
        user = Backend.signIn();
    }

    /**
     * Finds the list row showing the given order through Orders.row, then the button with the
     * given id inside that row.
     */
    private static Button button(ListView list, JsonObject order, int id) {
        return (Button) Orders.row(list, order).findViewById(id);
    }

    @Test
    public void detailOfAnOrder() {
        JsonObject order = Orders.order(user, "unpay");
        OrderManagementActivity a = OrderTabsTest.open(0).get();
        button(OrderTabsTest.list(a), order, R.id.wait_button_look).performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        assertEquals("编号:" + order.get("code").getAsString(), shownText(detail, R.id.wait_Pay_tv));
        assertEquals("￥ 1299.00", shownText(detail, R.id.wait_money_count));
        assertEquals("收货地址:上海市浦东新区世纪大道100号", shownText(detail, R.id.order_detail_address));
        assertEquals("玫瑰金手链", shownText(detail, R.id.wait_goods_Name));
        assertEquals("待付款", shownText(detail, R.id.my_pay_state_t));

        // opened without an order it closes
        Intent none = new Intent(a, OrderDetailActivity.class);
        // Built from an Intent with no extras, the detail screen finishes at once instead of
        // showing an empty order.
        assertTrue(Robolectric.buildActivity(OrderDetailActivity.class, none).setup().get().isFinishing());
    }

    @Test
    public void cancelOnlyWhereOffered() {
        JsonObject confirmed = Orders.order(user, "unpay");
        // Setting "status" to "2" hides the cancel button while currentStatus stays unpay, so both
        // orders still count in the pay badge (+2).
        confirmed.addProperty("status", "2");
        JsonObject fresh = Orders.order(user, "unpay");
        OrderManagementActivity a = OrderTabsTest.open(0).get();
        ListView list = OrderTabsTest.list(a);
        assertEquals(View.GONE, button(list, confirmed, R.id.wait_button_canclePay).getVisibility());
        Button cancel = button(list, fresh, R.id.wait_button_canclePay);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals("+2", shownText(a, R.id.or_tx_wait_pay_get));

        cancel.performClick();
        clickPrompt(R.id.alert_main_btnok);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals("cancel", fresh.get("currentStatus").getAsString());
        assertEquals("unpay", confirmed.get("currentStatus").getAsString());
        // Only the cancelled order changes state; it leaves the list and the pay badge drops from
        // +2 to +1.
        assertEquals(1, Orders.rows(list));
        assertEquals("+1", shownText(a, R.id.or_tx_wait_pay_get));
    }

    @Test
    public void confirmReceiptMarksTheTappedRow() {
        JsonObject older = Orders.order(user, "deliveryed");
        JsonObject newer = Orders.order(user, "deliveryed");
        OrderManagementActivity a = OrderTabsTest.open(2).get();
        ListView list = OrderTabsTest.list(a);
        assertEquals("+2", shownText(a, R.id.or_tx_takeGoods_pay_get));

        // the newest order is the first row; the last row bound is the older one
        button(list, newer, R.id.wait_button_canclePay).performClick();
        clickPrompt(R.id.alert_main_btnok);
        assertEquals("订单交易成功!", ShadowToast.getTextOfLatestToast());
        // Only the tapped order moves to uncomment; its button now reads received, the other still
        // offers confirm receipt, and one order moves from the receive badge to the evaluate
        // badge.
        assertEquals("uncomment", newer.get("currentStatus").getAsString());
        assertEquals("deliveryed", older.get("currentStatus").getAsString());
        assertEquals("已收货", button(list, newer, R.id.wait_button_canclePay).getText().toString());
        assertEquals("确认收货", button(list, older, R.id.wait_button_canclePay).getText().toString());
        assertEquals("+1", shownText(a, R.id.or_tx_takeGoods_pay_get));
        assertEquals("+1", shownText(a, R.id.or_tx_ob_pay_get));
    }

    @Test
    public void payFromTheListEndsUnpaid() {
        JsonObject order = Orders.order(user, "unpay");
        OrderManagementActivity a = OrderTabsTest.open(0).get();
        ListView list = OrderTabsTest.list(a);

        button(list, order, R.id.wait_button_goPay).performClick();
        // awaitLog waits for the given tag and message; the first choice must log this order's
        // code with result 6001, the second a sendReq of false, and neither payment changes the
        // order from unpay.
        Orders.choosePay(2);
        awaitLog("APayUtil", order.get("code").getAsString() + "-order result:6001");

        button(list, order, R.id.wait_button_goPay).performClick();
        Orders.choosePay(1);
        awaitLog("WxApiManager", "sendReq:false");
        assertEquals("unpay", order.get("currentStatus").getAsString());
    }

    @Test
    public void logisticsPage() {
        JsonObject order = Orders.order(user, "deliveryed");
        OrderManagementActivity a = OrderTabsTest.open(2).get();
        Button logistics = button(OrderTabsTest.list(a), order, R.id.wait_button_goPay);
        assertEquals("查看物流", logistics.getText().toString());
        logistics.performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        // The logistics URL carries the order id; the web screen then loads it with the user's
        // token appended as uid.
        String url = "http://appshop.store.example/member/express.php?orderId=" + order.get("id").getAsString();
        assertEquals(url, next.getStringExtra("webUrl"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        WebView view = web.findViewById(R.id.leftwebView);
        assertEquals(url + "&uid=" + user.token, shadowOf(view).getLastLoadedUrl());
    }
}
