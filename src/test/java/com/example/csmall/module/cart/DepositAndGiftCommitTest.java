/*
 * Drives the two deposit checkouts (crowd-funding and diamond) and the gift redemption screen
 * against the in-process backend. Each test seeds rows on an Account, opens the commit activity,
 * taps the finish button, and then checks both what the screen did and the order records the
 * backend stored. Every checkout test first signs in and stores a default address through
 * userWithAddress, so the screen has an address to show and to order to. Unpaid deposits end with
 * a 支付失败 toast and the matching order list being started, while a gift redemption ends in a prompt
 * and the order management list.
 */
package com.example.csmall.module.cart;

import static com.example.csmall.testutil.Ui.clickPrompt;
import static com.example.csmall.testutil.Ui.open;
import static com.example.csmall.testutil.Ui.started;
import static com.example.csmall.testutil.Ui.text;
import static com.example.csmall.testutil.Ui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.example.csmall.Activity.OrderManagement.OrderManagementActivity;
import com.example.csmall.R;
import com.example.csmall.module.mall.CommodityActivity;
import com.example.csmall.module.mall.DiamondActivity;
import com.example.csmall.module.order.CrowdFundOrderActivity;
import com.example.csmall.module.order.DiamondOrderActivity;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.ShopData;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Account;
import stub.server.CartApi;

/** Crowd-funding and diamond checkout with their deposit payment; gift redemption. */
@RunWith(RobolectricTestRunner.class)
public class DepositAndGiftCommitTest {
    private static final String NECKLACE_40 = "1b9eb461fe051608000022870c55c801";
    private static final String CROWD_FUNDING = "6430dafefeaf2c1e00003ba68f5c1c21";
    private static final String DIAMOND = "125438494a2468c100007902954c5c10";

    @Before
    public void setUp() {
        // Runs before each test, so every test signs in against a started backend.
        Backend.start();
    }

    /**
     * The final true marks this address as the default, which the commit screen then shows by
     * consignee name.
     */
    private static Account userWithAddress() {
        Account user = Backend.signIn();
        ShopData.address(user, "赵六", "浙江 杭州", "西湖区文三路4号", true);
        return user;
    }

    @Test
    public void crowdFundingCheckoutChargesTheDepositAndEndsUnpaidOnItsOrderList() {
        Account user = userWithAddress();
        JsonObject row = CartApi.cartItem(NECKLACE_40, 1, true);
        // price is the full amount and subscriptionPrice the deposit; the screen total shows only
        // the deposit, while the stored order keeps both, as subscription and amount.
        row.addProperty("price", "4999.00");
        row.addProperty("subscriptionPrice", "500.00");
        row.addProperty("crowdfundingId", CROWD_FUNDING);
        user.cartCrowdFund.add(row);
        CrowdFundCommitActivity commit = open(CrowdFundCommitActivity.class);
        assertEquals("500.00", text(commit, R.id.tv_commit_price));
        assertEquals("赵六", text(commit, R.id.tv_address_name));

        // The order is stored even though the payment fails: the screen toasts 支付失败, starts the
        // crowd-fund order list and finishes itself.
        commit.findViewById(R.id.tv_commitorder_finish).performClick();
        waitUntil(() -> started(commit, CrowdFundOrderActivity.class));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(commit.isFinishing());
        JsonObject order = user.crowdFundOrders.get(0);
        assertEquals(1, order.get("payStatus").getAsInt());
        assertEquals("500.00", order.get("subscription").getAsString());
        assertEquals("4999.00", order.get("amount").getAsString());
        assertEquals(CROWD_FUNDING, order.get("crowdfundingId").getAsString());
        // The committed row leaves the crowd-funding cart.
        assertTrue(user.cartCrowdFund.isEmpty());
    }

    @Test
    public void diamondCheckoutShowsDepositAndTotalsAndEndsUnpaidOnItsOrderListWithWeChat() {
        Account user = userWithAddress();
        // Built field by field, with isCheck true so that the commit screen includes it.
        JsonObject row = new JsonObject();
        row.addProperty("id", "cart-diamond-1");
        row.addProperty("code", DIAMOND);
        row.addProperty("name", "0.50克拉 F VS1 圆形钻石");
        row.addProperty("price", "16800.00");
        row.addProperty("marketPrice", "19800.00");
        row.addProperty("subscriptionPrice", "1000.00");
        row.addProperty("count", "1");
        row.addProperty("isCheck", true);
        row.addProperty("specId", DIAMOND);
        user.cartDiamond.add(row);
        DiamondCommitActivity commit = open(DiamondCommitActivity.class);
        // The total shows the 1000.00 deposit, the real price is 16800.00, and the minus field is
        // marketPrice minus price: 19800.00 − 16800.00 = 3000.00.
        assertEquals("1000.00", text(commit, R.id.tv_price_total_diamond));
        assertEquals("16800.00", text(commit, R.id.tv_price_total_real));
        assertEquals("3000.00", text(commit, R.id.tv_commit_price_minus));

        // Opening the more-pay list and tapping its child at index 1 selects the pay account
        // stored as 160, the same value the ordinary WeChat test expects.
        commit.findViewById(R.id.layout_commitorder_more_pay).performClick();
        ((ViewGroup) commit.findViewById(R.id.dalv_commitorder_pay_list)).getChildAt(1).performClick();
        commit.findViewById(R.id.tv_commitorder_finish).performClick();
        waitUntil(() -> started(commit, DiamondOrderActivity.class));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        JsonObject order = user.diamondOrders.get(0);
        assertEquals("1", order.get("status").getAsString());
        assertEquals("1000.00", order.get("subscription").getAsString());
        assertEquals("160", order.get("payAccountId").getAsString());
        assertTrue(user.cartDiamond.isEmpty());

        // A second diamond, put in the cart from its own page.
        DiamondActivity page = open(DiamondActivity.class, new Intent(commit, DiamondActivity.class)
                .putExtra(CommodityActivity.BUNDLE_KEY_PARAM, "d002-101ct-d-vvs1"));
        // Buying from the product page adds the diamond to the backend cart and starts a diamond
        // commit screen, whose intent is replayed into a new activity.
        page.findViewById(R.id.tv_commodity_purchase).performClick();
        Backend.waitForHttp();
        DiamondCommitActivity second = open(DiamondCommitActivity.class, shadowOf(page).getNextStartedActivity());
        // The 5000.00 deposit and the 68000.00 order amount come from the backend's own product
        // data, not from a seeded row.
        assertEquals("5000.00", text(second, R.id.tv_price_total_diamond));
        second.findViewById(R.id.tv_commitorder_finish).performClick();
        // No pay method is picked here, so the wait needs both the screen finishing and the order
        // list being started.
        waitUntil(() -> second.isFinishing() && started(second, DiamondOrderActivity.class));
        // Index 1, because the first diamond order of this test is at index 0.
        assertEquals("68000.00", user.diamondOrders.get(1).get("amount").getAsString());
    }

    @Test
    public void giftRedemptionMakesAnOrderToShipWithoutPayment() {
        Account user = userWithAddress();
        JsonObject gift = new JsonObject();
        gift.addProperty("id", "3");
        gift.addProperty("img", "/img/gift-voucher.png");
        gift.addProperty("name", "以旧换新兑换券");
        gift.addProperty("integral", "3.500000");
        gift.addProperty("productId", "gift-voucher");
        gift.addProperty("count", "1");
        user.gifts.add(gift);
        // deepCopy gives a separate object, so setting id 4 leaves the first gift's id at 3.
        JsonObject second = gift.deepCopy(); // a second one of the same product, redeemed with it
        second.addProperty("id", "4");
        user.gifts.add(second);
        // productIds is comma-joined with a trailing comma; naming the product twice redeems both
        // gifts, and the order then lists two products.
        Intent intent = new Intent().putExtra("productIds", "gift-voucher,gift-voucher,");
        GiftCommitActivity commit = open(GiftCommitActivity.class, intent);
        assertEquals("换礼订单", text(commit, R.id.top_bar_title));

        // No payment step: the order is stored as undelivery, and here the area and the detail are
        // joined without a space.
        commit.findViewById(R.id.tv_commitorder_finish).performClick();
        Backend.waitForHttp();
        JsonObject order = user.orders.get(0);
        assertEquals("undelivery", order.get("currentStatus").getAsString());
        assertEquals("浙江 杭州西湖区文三路4号", order.get("deliveryAddress").getAsString());
        assertEquals(2, order.getAsJsonArray("productList").size());
        assertTrue(user.gifts.isEmpty());
        // Captured before the click, so that the prompt's dismissal can be checked afterwards.
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt's message is the text clickPrompt returns; clicking its cancel button opens
        // order management with VALUE 1 and finishes the screen.
        assertEquals("免费换礼成功，请耐心等待发货。", clickPrompt(R.id.alert_main_btncancel));
        assertFalse(prompt.isShowing());
        Intent next = shadowOf(commit).getNextStartedActivity();
        assertEquals(OrderManagementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("VALUE", -1));
        assertTrue(commit.isFinishing());
    }

    @Test
    public void giftCheckoutWithoutLoginClosesWithAToast() {
        // Signed out, setup alone toasts 请先登录 and finishes the screen, with no click needed.
        Backend.signOut();
        GiftCommitActivity commit = Robolectric.buildActivity(GiftCommitActivity.class,
                new Intent().putExtra("productIds", "gift-voucher,")).setup().get();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(commit.isFinishing());
    }
}
