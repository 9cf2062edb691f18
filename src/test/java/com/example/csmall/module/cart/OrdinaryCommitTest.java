/*
 * Covers the ordinary checkout screen: the default address, the ticked-row list, a quantity
 * change, the commit and each pay path. userWithCart seeds two addresses (the second is the
 * default) and two cart rows (only the first is ticked), and most tests start from it. payList
 * opens the extra pay methods that the WeChat and cash-on-delivery tests pick from. tearDown
 * clears the Alipay test answer, switches cash on delivery off and syncs PayManager again, so a
 * pay config changed by one test does not carry into the next. Some tests hold the Backend.state()
 * lock to hold back server answers until the UI has acted.
 */
package com.example.csmall.module.cart;

import static com.example.csmall.testutil.ShopData.BRACELET_16;
import static com.example.csmall.testutil.ShopData.PEARL_WHITE;
import static com.example.csmall.testutil.Ui.open;
import static com.example.csmall.testutil.Ui.shownRow;
import static com.example.csmall.testutil.Ui.started;
import static com.example.csmall.testutil.Ui.text;
import static com.example.csmall.testutil.Ui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.PayClient;
import com.example.csmall.Activity.OrderManagement.OrderManagementActivity;
import com.example.csmall.R;
import com.example.csmall.business.pay.PayManager;
import com.example.csmall.model.address.AddressListModel;
import com.example.csmall.module.address.AddressOperateActivity;
import com.example.csmall.module.address.AddressNewActivity;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.ShopData;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.Account;

/**
 * Ordinary checkout — default address, only ticked rows, quantity change, commit, then
 * Alipay / WeChat (unpaid → order list) or cash on delivery when the pay config offers it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdinaryCommitTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        PayClient.setAnswerForTest(null);
        Backend.state().cashOnDelivery = false;
        // The sync runs after the flag is reset, and waitForHttp lets that request finish before
        // the next test starts.
        PayManager.syncServer();
        Backend.waitForHttp();
    }

    /**
     * 张三 is not the default and 李四 is; BRACELET_16 is ticked and PEARL_WHITE is not, so checkout
     * shows only the bracelet and 李四.
     */
    private static Account userWithCart() {
        Account user = Backend.signIn();
        ShopData.address(user, "张三", "广东 深圳", "南山区科技园1号", false);
        ShopData.address(user, "李四", "北京 海淀", "中关村大街2号", true);
        ShopData.cartRow(user, BRACELET_16, 1, true);
        ShopData.cartRow(user, PEARL_WHITE, 1, false);
        return user;
    }

    /** The pay list opened from "更多支付方式". */
    private static ViewGroup payList(Activity a) {
        // The tests then read pay rows as children of the returned group by index: index 1 is
        // 微信支付, and index 2, when offered, is 货到付款.
        a.findViewById(R.id.layout_commitorder_more_pay).performClick();
        return (ViewGroup) a.findViewById(R.id.dalv_commitorder_pay_list);
    }

    @Test
    public void commitWithAlipayLeavesTheOrderUnpaidAndOpensTheOrderList() {
        Account user = userWithCart();
        OrdinaryCommitActivity commit = open(OrdinaryCommitActivity.class);
        ListView lv = (ListView) commit.findViewById(R.id.lv_commitorder_commodity);
        assertEquals("李四", text(commit, R.id.tv_address_name));
        assertEquals("北京 海淀中关村大街2号", text(commit, R.id.tv_address_detail));
        // The adapter count includes the header and the footer, so a count of 3 means one
        // commodity row.
        assertEquals(1, lv.getAdapter().getCount() - 2); // the ticked row between header and footer
        // One ticked bracelet at count 1 gives 1299.00.
        assertEquals("1299.00", text(commit, R.id.tv_commit_price));

        // shownRow 1 is the first commodity after the header; its add button raises the backend
        // count to 2, giving 2 × 1299.00 = 2598.00, and the minus field is 3198.00 − 2598.00 =
        // 600.00.
        shownRow(lv, 1).findViewById(R.id.btn_np_add).performClick();
        Backend.waitForHttp();
        assertEquals("2", user.cart.get(0).get("count").getAsString());
        assertEquals("2598.00", text(commit, R.id.tv_commit_price));
        assertEquals("3198.00", text(commit, R.id.tv_price_total));
        assertEquals("600.00", text(commit, R.id.tv_commit_price_minus));

        // With no Alipay answer set, the default pay path leaves the order unpaid under pay
        // account 153 and opens the order list.
        commit.findViewById(R.id.tv_commitorder_finish).performClick();
        waitUntil(() -> started(commit, OrderManagementActivity.class));
        JsonObject order = user.orders.get(0);
        assertEquals("unpay", order.get("currentStatus").getAsString());
        assertEquals("0", order.get("paid").getAsString());
        assertEquals("2598.00", order.get("amount").getAsString());
        assertEquals("李四", order.get("consigneeName").getAsString());
        // The stored address joins area and detail with a space, whereas the screen shows them
        // with none.
        assertEquals("北京 海淀 中关村大街2号", order.get("deliveryAddress").getAsString());
        assertEquals("153", order.get("payAccountId").getAsString());
        // Only the committed ticked row leaves the cart.
        assertEquals(1, user.cart.size()); // the unticked row stays in the cart
        assertEquals(PEARL_WHITE, user.cart.get(0).get("specId").getAsString());
        // The started intent is replayed, and 共 2件 counts the two pieces from the raised quantity.
        OrderManagementActivity orders = open(OrderManagementActivity.class, shadowOf(commit).getNextStartedActivity());
        assertEquals("共 2件", text(orders, R.id.wait_goods_Count));
    }

    @Test
    public void anAddressChosenBeforeTheDefaultArrivesIsTheOneOrdered() {
        Account user = userWithCart();
        // Built by hand, as the address picker would return it under RESULT_KEY_CHOOSE.
        AddressListModel.AddressInfo chosen = new AddressListModel.AddressInfo();
        chosen.consignee = "张三";
        chosen.mobile = "13800000000";
        chosen.area = "广东 深圳";
        chosen.address = "南山区科技园1号";
        OrdinaryCommitActivity commit;
        // While this lock is held, the default-address answer stays pending, so the chosen address
        // reaches the screen first, and the later default must not replace it.
        synchronized (Backend.state()) { // the default address answers only after the choice
            commit = Robolectric.buildActivity(OrdinaryCommitActivity.class).setup().get();
            commit.findViewById(R.id.layout_address_current).performClick();
            shadowOf(commit).receiveResult(shadowOf(commit).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra(AddressOperateActivity.RESULT_KEY_CHOOSE, chosen));
        }
        Backend.waitForHttp();
        assertEquals("张三", text(commit, R.id.tv_address_name));

        commit.findViewById(R.id.tv_commitorder_finish).performClick();
        OrdinaryCommitActivity shown = commit;
        waitUntil(() -> started(shown, OrderManagementActivity.class));
        assertEquals("张三", user.orders.get(0).get("consigneeName").getAsString());
    }

    @Test
    public void aPaidAlipayAnswerClosesTheScreen() {
        userWithCart();
        // With this answer set, the screen finishes on its own instead of starting the order list.
        PayClient.setAnswerForTest("9000");
        OrdinaryCommitActivity commit = open(OrdinaryCommitActivity.class);
        commit.findViewById(R.id.tv_commitorder_finish).performClick();
        waitUntil(commit::isFinishing);
        assertNull(shadowOf(commit).peekNextStartedActivity());
    }

    @Test
    public void weChatAbsentLeavesTheOrderUnpaidAndOpensTheOrderList() {
        Account user = userWithCart();
        OrdinaryCommitActivity commit = open(OrdinaryCommitActivity.class);
        ViewGroup pays = payList(commit);
        // The label is checked before the click, so the tapped row is known to be 微信支付; the order
        // then stores pay account 160.
        assertEquals("微信支付", text(pays.getChildAt(1), R.id.tv_pay_title));
        pays.getChildAt(1).performClick();
        commit.findViewById(R.id.tv_commitorder_finish).performClick();
        waitUntil(() -> started(commit, OrderManagementActivity.class));
        assertEquals("160", user.orders.get(0).get("payAccountId").getAsString());
        assertEquals("unpay", user.orders.get(0).get("currentStatus").getAsString());
    }

    @Test
    public void cashOnDeliveryIsOfferedOnlyByThePayConfig() {
        Account user = userWithCart();
        // A sync with the flag off gives two pay rows; after the flag is set and the config synced
        // again, a newly opened screen shows three.
        PayManager.syncServer();
        Backend.waitForHttp();
        assertEquals(2, payList(open(OrdinaryCommitActivity.class)).getChildCount());

        Backend.state().cashOnDelivery = true;
        PayManager.syncServer();
        Backend.waitForHttp();
        OrdinaryCommitActivity commit = open(OrdinaryCommitActivity.class);
        ViewGroup pays = payList(commit);
        assertEquals(3, pays.getChildCount());
        assertEquals("货到付款", text(pays.getChildAt(2), R.id.tv_pay_title));
        pays.getChildAt(2).performClick();
        // Cash on delivery skips the pay step: the screen toasts 提交成功，请等待收货, finishes, and stores
        // payType 5.
        commit.findViewById(R.id.tv_commitorder_finish).performClick();
        Backend.waitForHttp();
        assertEquals("提交成功，请等待收货", ShadowToast.getTextOfLatestToast());
        assertTrue(commit.isFinishing());
        assertEquals("5", user.orders.get(0).get("payType").getAsString());
    }

    @Test
    public void withoutAnAddressNothingIsCommittedUntilOneIsAdded() {
        // No address is seeded, so the screen toasts 默认地址获取失败, hides the address block and refuses
        // to commit with 地址信息为空.
        Account user = Backend.signIn();
        ShopData.cartRow(user, PEARL_WHITE, 1, true);
        OrdinaryCommitActivity commit = open(OrdinaryCommitActivity.class);
        assertEquals("默认地址获取失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, commit.findViewById(R.id.layout_address_current).getVisibility());
        commit.findViewById(R.id.tv_commitorder_finish).performClick();
        assertEquals("地址信息为空", ShadowToast.getTextOfLatestToast());
        assertTrue(user.orders.isEmpty());

        commit.findViewById(R.id.tv_address_new).performClick();
        Intent toNew = shadowOf(commit).getNextStartedActivity();
        assertEquals(AddressNewActivity.class.getName(), toNew.getComponent().getClassName());
        // The add screen is built from the very intent the checkout started, so its result can be
        // handed back under that request.
        AddressNewActivity add = Robolectric.buildActivity(AddressNewActivity.class, toNew).setup().get();
        ((TextView) add.findViewById(R.id.bill_consignee)).setText("王五");
        ((TextView) add.findViewById(R.id.bill_phoneNum)).setText("13900000000");
        ((TextView) add.findViewById(R.id.bill_address)).setText("上海 浦东");
        ((TextView) add.findViewById(R.id.bill_detailed_address)).setText("世纪大道3号");
        add.findViewById(R.id.per_add_new_Button).performClick();
        Backend.waitForHttp();
        assertTrue(add.isFinishing());
        // The add screen's result code and intent are passed back to checkout, which then shows 王五
        // and orders to that address.
        shadowOf(commit).receiveResult(toNew, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(View.VISIBLE, commit.findViewById(R.id.layout_address_current).getVisibility());
        assertEquals("王五", text(commit, R.id.tv_address_name));

        commit.findViewById(R.id.tv_commitorder_finish).performClick();
        waitUntil(() -> started(commit, OrderManagementActivity.class));
        assertEquals("上海 浦东 世纪大道3号", user.orders.get(0).get("deliveryAddress").getAsString());
    }

    @Test
    public void nothingTickedIsRefusedAndARefusedAddressLoadIsReported() {
        Account user = userWithCart();
        // Unticking the only ticked row leaves nothing to order, so the commit fails with 提交订单失败
        // and no order is stored.
        user.cart.get(0).addProperty("isCheck", false);
        OrdinaryCommitActivity commit = open(OrdinaryCommitActivity.class);
        commit.findViewById(R.id.tv_commitorder_finish).performClick();
        Backend.waitForHttp();
        assertEquals("提交订单失败", ShadowToast.getTextOfLatestToast());
        assertTrue(user.orders.isEmpty());

        // The lock keeps the session removal from overlapping a request; the reopened screen's
        // address load is then refused, and the address block stays hidden.
        synchronized (Backend.state()) {
            Backend.state().sessions.remove(user.token);
        }
        commit = open(OrdinaryCommitActivity.class);
        assertEquals(View.GONE, commit.findViewById(R.id.layout_address_current).getVisibility());
    }
}
