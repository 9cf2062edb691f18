/*
 * Tests the crowd-funding order list and detail screens against orders seeded on the signed-in
 * account, each with a balance window given in epoch seconds. The balance test shifts the backend
 * clock through clockOffsetSeconds to move past the window, and tearDown puts it back to zero so
 * later tests see real time. Payment attempts are followed through their log lines and toasts, and
 * the order's stored pay fields show that a failed payment leaves them as they were. The tall
 * default screen qualifier lets every list row lay out; the scroll test overrides it with a short
 * screen so its list must scroll.
 */
package com.example.csmall.module.order;

import static com.example.csmall.testutil.Ui.awaitLog;
import static com.example.csmall.testutil.Ui.latestPopup;
import static com.example.csmall.testutil.Ui.open;
import static com.example.csmall.testutil.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.Orders;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import stub.server.Account;

/** Crowd-funding orders: list, detail, deposit payment, balance payment inside its window. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CrowdFundOrderTest {
    /**
     * One hour in seconds, matching the backend's epoch-second clock.
     */
    private static final long HOUR = 3600;
    /**
     * Signed in afresh before each test; its orders and pay fields are read directly after each
     * action.
     */
    private Account user;

    @Before
    public void setUp() {
        Backend.start();
        user = Backend.signIn();
    }

    @After
    public void tearDown() {
        Backend.state().clockOffsetSeconds = 0;
    }

    private static CrowdFundOrderDetailActivity detail(JsonObject order) {
        Intent intent = new Intent(MyApplication.getApplication(), CrowdFundOrderDetailActivity.class);
        // The detail screen takes the order id under the key value, the same extra that the list's
        // view button sets.
        intent.putExtra("value", order.get("id").getAsString());
        return open(CrowdFundOrderDetailActivity.class, intent);
    }

    @Test
    public void listDetailAndDepositEndUnpaid() {
        long now = Backend.state().nowSeconds();
        // Both windows run from now to an hour ahead. The list labels the first order as deposit
        // paid and the second as deposit due.
        JsonObject paid = Orders.crowdFund(user, 3, 1, now, now + HOUR);
        JsonObject unpaid = Orders.crowdFund(user, 1, 1, now, now + HOUR);
        CrowdFundOrderActivity a = open(CrowdFundOrderActivity.class);
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.order_managerment_listview)).getRefreshableView();
        assertEquals("已支付定金", ((TextView) Orders.row(list, paid).findViewById(R.id.wait_button_goPay)).getText());
        View pay = Orders.row(list, unpaid).findViewById(R.id.wait_button_goPay);
        assertEquals("支付定金", ((TextView) pay).getText());

        pay.performClick();
        Orders.choosePay(2);
        // Waits until the payment helper logs the result for this order's deposit; the pay status
        // still reads 1 afterwards.
        awaitLog("APayUtil", unpaid.get("code").getAsString() + "-deposit result:6001");
        assertEquals(1, unpaid.get("payStatus").getAsInt());

        Orders.row(list, unpaid).findViewById(R.id.wait_button_look).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(unpaid.get("id").getAsString(), next.getStringExtra("value"));
        CrowdFundOrderDetailActivity d = detail(unpaid);
        assertEquals(View.VISIBLE, d.findViewById(R.id.content_view).getVisibility());
        assertEquals("新订单", text(d, R.id.new_order));
        // The unpaid order asks for a 500.00 deposit on a 4999.00 order, and no balance button
        // shows while the deposit is unpaid.
        assertEquals("应付定金：500.00", text(d, R.id.pay_money));
        assertEquals("订单金额：4999.00", text(d, R.id.order_price));
        assertEquals("星空钻石项链", text(d, R.id.wait_goods_Name));
        assertEquals(View.GONE, d.findViewById(R.id.pay_balance).getVisibility());

        d.findViewById(R.id.pay_deposit).performClick();
        Orders.choosePay(1);
        // Another payment choice fails with a toast and leaves the pay status at 1.
        assertEquals("支付失败... ", ShadowToast.getTextOfLatestToast());
        assertEquals(1, unpaid.get("payStatus").getAsInt());
    }

    @Test
    public void balanceOnlyInsideItsWindow() {
        long now = Backend.state().nowSeconds();
        // This window began an hour ago and ends in an hour, so the balance can be paid now.
        JsonObject order = Orders.crowdFund(user, 3, 1, now - HOUR, now + HOUR);
        CrowdFundOrderDetailActivity d = detail(order);
        assertEquals("已付定金：500.00", text(d, R.id.pay_money));
        // With the deposit paid, the deposit button is disabled and the balance button is shown.
        assertFalse(d.findViewById(R.id.pay_deposit).isEnabled());
        View balance = d.findViewById(R.id.pay_balance);
        assertEquals(View.VISIBLE, balance.getVisibility());

        balance.performClick();
        Backend.waitForHttp();
        Orders.choosePay(2);
        awaitLog("APayUtil", order.get("code").getAsString() + "-order result:6001");
        assertEquals("支付失败... ", ShadowToast.getTextOfLatestToast());

        // Shifting the clock by two hours puts now one hour past the window's end.
        Backend.state().clockOffsetSeconds = 2 * HOUR;
        balance.performClick();
        Backend.waitForHttp();
        // Outside the window no payment popup is open. Instead, the button text gives the window,
        // formatted in the device's default zone as yyyy/MM/dd HH:mm.
        assertFalse(latestPopup().isShowing());
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm").withZone(ZoneId.systemDefault());
        assertEquals("亲爱的用户，支付日期为：" + shown.format(Instant.ofEpochSecond(now - HOUR)) + " 至 "
                + shown.format(Instant.ofEpochSecond(now + HOUR)), text(d, R.id.pay_balance));
        // The order's balance pay status reads 1 after both attempts.
        assertEquals(1, order.get("orderPayStatus").getAsInt());
    }

    @Test
    @Config(qualifiers = "h700dp")
    public void detailRowsShowTheirOwnGoodsWhenScrolled() {
        long now = Backend.state().nowSeconds();
        JsonObject order = Orders.crowdFund(user, 1, 1, now, now + HOUR);
        JsonObject first = order.getAsJsonArray("productList").get(0).getAsJsonObject();
        // Adds seven copies of the first product, named 商品1 to 商品7, for eight rows in all.
        for (int i = 1; i < 8; i++) {
            JsonObject more = first.deepCopy();
            more.addProperty("name", "商品" + i);
            order.getAsJsonArray("productList").add(more);
        }
        CrowdFundOrderDetailActivity d = detail(order);
        ListView goods = d.findViewById(R.id.order_goodslist);
        // Six half-screen scrolls move the list off its first row; after each, the main looper is
        // idled so the list lays out again.
        for (int i = 0; i < 6; i++) {
            goods.scrollListBy(goods.getHeight() / 2);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(goods.getFirstVisiblePosition() > 0);
        // Every visible row must show the name for its own position, so a recycled row view shows
        // the product now bound to it; position 0 is the original product.
        for (int i = 0; i < goods.getChildCount(); i++) {
            int position = goods.getFirstVisiblePosition() + i;
            String name = position == 0 ? "星空钻石项链" : "商品" + position;
            assertEquals(name, ((TextView) goods.getChildAt(i).findViewById(R.id.wait_goods_Name)).getText());
        }
    }
}
