package com.example.csmall.module.order;

import static com.example.csmall.testutil.Ui.awaitLog;
import static com.example.csmall.testutil.Ui.open;
import static com.example.csmall.testutil.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.PayClient;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.module.mall.DiamondActivity;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.Orders;
import com.example.csmall.testutil.Pull;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.server.Account;

/** Diamond orders: list, detail, deposit and balance payment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DiamondOrderTest {
    /**
     * The account signed in for the current test; orders seeded for it are the ones its list and
     * detail screens show.
     */
    private Account user;

    @Before
    public void setUp() {
        Backend.start();
        user = Backend.signIn();
    }

    /**
     * Clears the forced answer that paidDepositOpensTheDiamondOrders sets; the other payment tests
     * expect the failure toast when no answer is forced.
     */
    @After
    public void tearDown() {
        PayClient.setAnswerForTest(null);
    }

    /**
     * Creates, starts and resumes the list screen and waits until its first page has answered, so
     * rows can be searched right away; the tall h2000dp screen of the class config lets a whole
     * 10-row page be laid out as children, which Orders.row searches.
     */
    private static ActivityController<DiamondOrderActivity> openList() {
        ActivityController<DiamondOrderActivity> c = Robolectric.buildActivity(DiamondOrderActivity.class).setup();
        Backend.waitForHttp();
        return c;
    }

    /**
     * The ListView inside the pull-to-refresh wrapper, whose children are the order rows.
     */
    private static ListView list(DiamondOrderActivity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.order_managerment_listview)).getRefreshableView();
    }

    @Test
    public void listDetailAndDepositEndUnpaid() {
        // At pay status 1 the row is expected to show the deposit amount and a deposit button.
        JsonObject order = Orders.diamond(user, 1);
        DiamondOrderActivity a = openList().get();
        View row = Orders.row(list(a), order);
        assertEquals("￥ 1000.00", text(row, R.id.wait_money_count));
        assertEquals("您已提交订单，请等待客服审单", text(row, R.id.my_pay_state_t));
        assertEquals("支付定金", text(row, R.id.wait_button_goPay));
        row.findViewById(R.id.wait_button_goPay).performClick();
        Orders.choosePay(1);
        awaitLog("WxApiManager", "sendReq:false");

        // The look button starts the detail screen with the order id under the "value" extra, and
        // the detail is then opened with that same intent.
        row.findViewById(R.id.wait_button_look).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(order.get("id").getAsString(), next.getStringExtra("value"));
        DiamondOrderDetailActivity d = open(DiamondOrderDetailActivity.class, next);
        View content = d.findViewById(R.id.content_view);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("新订单", text(content, R.id.new_order));
        assertEquals("应付定金：1000.00", text(content, R.id.pay_money));
        assertEquals("订单金额：19199.00", text(content, R.id.order_price));
        // At this pay status the balance button stays hidden.
        assertEquals(View.GONE, d.findViewById(R.id.pay_balance).getVisibility());

        d.findViewById(R.id.pay_deposit).performClick();
        Orders.choosePay(2);
        awaitLog("APayUtil", order.get("code").getAsString() + "-diamond result:6001");
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, order.get("payStatus").getAsInt());
    }

    @Test
    public void depositPaidOffersTheBalance() {
        // At pay status 99 the detail is expected to show the deposit as paid, disable the deposit
        // button and show the balance button.
        JsonObject order = Orders.diamond(user, 99);
        Intent intent = new Intent(MyApplication.getApplication(), DiamondOrderDetailActivity.class);
        DiamondOrderDetailActivity d = open(DiamondOrderDetailActivity.class, intent.putExtra("value", order.get("id").getAsString()));
        assertEquals("已付定金：1000.00", text(d.getWindow().getDecorView(), R.id.pay_money));
        assertFalse(d.findViewById(R.id.pay_deposit).isEnabled());
        View balance = d.findViewById(R.id.pay_balance);
        assertEquals(View.VISIBLE, balance.getVisibility());

        balance.performClick();
        Orders.choosePay(2);
        // The balance is the order amount less the deposit: 19199.00 - 1000.00 = 18199.0.
        awaitLog("DiamondOrderDetail", "payData.money = 18199.0");
        awaitLog("APayUtil", order.get("code").getAsString() + "-diamond result:6001");
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // no order id: nothing to show
        intent.removeExtra("value");
        // Opened with the same intent but without the order id, the detail finishes itself during
        // setup.
        assertTrue(Robolectric.buildActivity(DiamondOrderDetailActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void productTapOpensThatProduct() {
        JsonObject order = Orders.diamond(user, 1);
        DiamondOrderActivity a = openList().get();
        ViewGroup goods = Orders.row(list(a), order).findViewById(R.id.order_goodslist);
        // There are two goods, the catalogue's first diamond and then its ring mount, in the order
        // Orders.diamond adds them; tapping the first opens DiamondActivity with the diamond's id.
        assertEquals(2, goods.getChildCount());
        goods.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DiamondActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Backend.state().catalog.diamonds.get(0).get("id").getAsString(), next.getStringExtra("BUNDLE_KEY_PARAM"));
    }

    @Test
    public void paidDepositOpensTheDiamondOrders() {
        JsonObject order = Orders.diamond(user, 1);
        DiamondOrderActivity a = openList().get();
        // Forcing the answer 9000 makes the deposit payment succeed, after which the test expects
        // the list screen to be started again.
        PayClient.setAnswerForTest("9000");
        Orders.row(list(a), order).findViewById(R.id.wait_button_goPay).performClick();
        Orders.choosePay(2);
        awaitLog("APayUtil", "result:9000");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DiamondOrderActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void closedOrderHidesPayUntilPayableAgain() {
        // At pay status 5 the row is expected to hide its pay button.
        JsonObject order = Orders.diamond(user, 5);
        ActivityController<DiamondOrderActivity> c = openList();
        assertEquals(View.GONE, Orders.row(list(c.get()), order).findViewById(R.id.wait_button_goPay).getVisibility());

        // The change is made under the same lock Orders takes when seeding, and the list shows it
        // only after the pause and resume make it reload.
        synchronized (Backend.state()) {
            order.addProperty("payStatus", 1);
        }
        c.pause().resume();
        Backend.waitForHttp();
        View pay = Orders.row(list(c.get()), order).findViewById(R.id.wait_button_goPay);
        assertEquals(View.VISIBLE, pay.getVisibility());
        assertEquals("支付定金", ((TextView) pay).getText().toString());
    }

    @Test
    public void pullDownWhileMoreIsLoadingShowsPageOneOnly() throws InterruptedException {
        // Twelve orders fill page one with 10 rows and leave 2 for page two.
        for (int i = 0; i < 12; i++) {
            Orders.diamond(user, 1);
        }
        DiamondOrderActivity a = openList().get();
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.order_managerment_listview);
        assertEquals(10, Orders.rows(list(a)));

        // page 2 is answered but not yet handled when the list is pulled down
        assertTrue(Pull.up(ptr));
        // Sleeps without idling the main looper until no request is active, so page two's answer
        // is queued but its callback has not run yet.
        for (int waited = 0; waited < 10_000 && HttpUtils.getActiveCount() > 0; waited += 10) {
            Thread.sleep(10);
        }
        // The pull-down's reload and the queued page-two callback then both run; only page one's
        // 10 rows are expected, not 12.
        assertTrue(Pull.down(ptr));
        Backend.waitForHttp();
        assertEquals(10, Orders.rows(list(a)));
    }
}
