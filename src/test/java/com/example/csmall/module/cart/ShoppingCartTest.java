/*
 * Exercises the cart screen against the backend account's rows. In normal mode the footer button
 * counts ticked rows and the price field totals them; in edit mode it counts rows marked for
 * deletion. Ticks, select-all, deletions and spec changes are written back to the account's cart.
 * open() sets up the activity and waits for the first cart load, so every assertion sees loaded
 * rows; row() reads a visible list row by position. Pausing and resuming the controller shows that
 * each resume reloads the cart.
 */
package com.example.csmall.module.cart;

import static com.example.csmall.testutil.ShopData.BRACELET_16;
import static com.example.csmall.testutil.ShopData.PEARL_PINK;
import static com.example.csmall.testutil.ShopData.PEARL_WHITE;
import static com.example.csmall.testutil.Ui.shownRow;
import static com.example.csmall.testutil.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.example.csmall.R;
import com.example.csmall.module.mall.SpecificationActivity;
import com.example.csmall.module.mall.SpecificationFragmentParam;
import com.example.csmall.module.mall.SpecificationFragmentResult;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.ShopData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.server.Account;

/** The cart lists its rows, ticks, selects all, deletes, changes a spec and totals the ticked rows. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * The controller is returned rather than the activity, so the spec test can pause and resume
     * it.
     */
    private static ActivityController<ShoppingCartActivity> open() {
        ActivityController<ShoppingCartActivity> c = Robolectric.buildActivity(ShoppingCartActivity.class).setup();
        Backend.waitForHttp();
        return c;
    }

    private static View row(Activity a, int position) {
        return shownRow((ListView) a.findViewById(R.id.lv_shopping_cart), position);
    }

    @Test
    public void ticksAndSelectAllTotalTheTickedRowsAndSettleOpensCheckout() {
        Account user = Backend.signIn();
        ShopData.cartRow(user, BRACELET_16, 2, true);
        ShopData.cartRow(user, PEARL_WHITE, 1, false);
        ShoppingCartActivity cart = open().get();

        // Only the ticked bracelet counts: 2 × 1299.00 = 2598.00.
        assertEquals("结算 (1)", text(cart, R.id.tv_closing));
        assertEquals("¥2598.00", text(cart, R.id.shopping_cart_price));
        assertEquals("珍珠耳钉", text(row(cart, 1), R.id.tv_goodsName));
        assertEquals("¥699.00", text(row(cart, 1), R.id.tv_Price));

        ((CheckBox) row(cart, 1).findViewById(R.id.checkbox_shopping_cart)).performClick();
        // Ticking the pearl row is written to the backend; the total becomes 2598.00 + 699.00 =
        // 3097.00, and with every row ticked the select-all box is checked too.
        Backend.waitForHttp();
        assertEquals("结算 (2)", text(cart, R.id.tv_closing));
        assertEquals("¥3097.00", text(cart, R.id.shopping_cart_price));
        assertTrue(((CheckBox) cart.findViewById(R.id.checkbox_all)).isChecked());
        assertTrue(user.cart.get(1).get("isCheck").getAsBoolean());

        // Select-all off unticks every row on the backend, zeroes the total and disables the
        // settle button.
        cart.findViewById(R.id.shopping_cart_cheackLv).performClick(); // 全选 off
        Backend.waitForHttp();
        assertEquals("结算 (0)", text(cart, R.id.tv_closing));
        assertEquals("¥0.00", text(cart, R.id.shopping_cart_price));
        assertFalse(cart.findViewById(R.id.shopping_cart_getlv).isEnabled());
        assertFalse(user.cart.get(0).get("isCheck").getAsBoolean());

        cart.findViewById(R.id.shopping_cart_cheackLv).performClick(); // 全选 on
        Backend.waitForHttp();
        assertEquals("结算 (2)", text(cart, R.id.tv_closing));
        // With both rows ticked again, settle starts OrdinaryCommitActivity.
        cart.findViewById(R.id.shopping_cart_getlv).performClick();
        assertEquals(OrdinaryCommitActivity.class.getName(),
                shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editDeletesMarkedRowsOnlyOnceTheServerAgreesDownToAnEmptyCart() {
        Account user = Backend.signIn();
        ShopData.cartRow(user, BRACELET_16, 1, true);
        ShopData.cartRow(user, PEARL_WHITE, 3, true);
        ShoppingCartActivity cart = open().get();

        // Edit mode counts marked rows, starting at 0 even though both rows are ticked.
        cart.findViewById(R.id.top_bar_right_text).performClick(); // 编辑
        assertEquals("删除 (0)", text(cart, R.id.tv_closing));
        ((CheckBox) row(cart, 0).findViewById(R.id.checkbox_shopping_cart)).performClick();
        assertEquals("删除 (1)", text(cart, R.id.tv_closing));

        // A refused sync keeps both rows on screen and in step with the marks.
        synchronized (Backend.state()) {
            // With the session gone, the delete is refused: both rows stay on the backend, and the
            // list still binds both rows.
            Backend.state().sessions.remove(user.token);
        }
        cart.findViewById(R.id.shopping_cart_getlv).performClick();
        Backend.waitForHttp();
        assertEquals("购物列表获取失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, user.cart.size());
        // The rows are bound again without an index error.
        assertEquals("珍珠耳钉", text(row(cart, 1), R.id.tv_goodsName));

        synchronized (Backend.state()) {
            // The mark on the bracelet row survives the refusal, so the next tap deletes it and
            // the count returns to 0.
            Backend.state().sessions.put(user.token, user);
        }
        cart.findViewById(R.id.shopping_cart_getlv).performClick();
        Backend.waitForHttp();
        assertEquals(1, user.cart.size());
        assertEquals(PEARL_WHITE, user.cart.get(0).get("specId").getAsString());
        assertEquals("删除 (0)", text(cart, R.id.tv_closing));

        // In edit mode select-all marks the one remaining row; deleting it empties the cart, which
        // shows the empty view and hides the list.
        cart.findViewById(R.id.shopping_cart_cheackLv).performClick(); // 全选 marks the last row
        assertEquals("删除 (1)", text(cart, R.id.tv_closing));
        cart.findViewById(R.id.shopping_cart_getlv).performClick();
        Backend.waitForHttp();
        assertTrue(user.cart.isEmpty());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.noData_Layout_images).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.lv_shopping_cart).getVisibility());
    }

    @Test
    public void changingTheSpecReplacesTheRowAndLaterResumesReloadAgain() {
        Account user = Backend.signIn();
        ShopData.cartRow(user, PEARL_WHITE, 2, true);
        ActivityController<ShoppingCartActivity> c = open();
        ShoppingCartActivity cart = c.get();

        // Tapping the row's info area opens the spec screen in mode 4 with the row's current spec
        // as the preset result.
        row(cart, 0).findViewById(R.id.rl_infos).performClick();
        Backend.waitForHttp();
        Intent spec = shadowOf(cart).getNextStartedActivity();
        assertEquals(SpecificationActivity.class.getName(), spec.getComponent().getClassName());
        SpecificationFragmentParam param = spec.getParcelableExtra("BUNDLE_KEY");
        assertEquals(4, param.mMode);
        assertEquals(PEARL_WHITE, param.mResult.specificationId);

        SpecificationFragmentResult chosen = new SpecificationFragmentResult();
        chosen.specificationId = PEARL_PINK;
        chosen.quality = 3;
        // The result is delivered between pause and resume, as Android does for a returning
        // activity.
        c.pause();
        shadowOf(cart).receiveResult(spec, Activity.RESULT_OK, new Intent().putExtra("BUNDLE_KEY_RESULT", chosen));
        c.resume();
        Backend.waitForHttp();
        // The row's spec is replaced by PEARL_PINK on the backend, and the row and the total show
        // the new spec.
        assertEquals(PEARL_PINK, user.cart.get(0).get("specId").getAsString());
        assertEquals("粉色", text(row(cart, 0), R.id.tv_goodsInfo));
        assertEquals("¥1587.00", text(cart, R.id.shopping_cart_price));

        // The row is added straight to the backend; only the pause and resume make the screen
        // reload and count 2.
        ShopData.cartRow(user, BRACELET_16, 1, true);
        c.pause().resume();
        Backend.waitForHttp();
        assertEquals("结算 (2)", text(cart, R.id.tv_closing));
    }
}
