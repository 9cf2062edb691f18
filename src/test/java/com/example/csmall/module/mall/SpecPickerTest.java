/*
 * Walks the spec picker started from the product page through five cases: adding a chosen spec to
 * the cart, a guest's cart kept under the token the server issues, buying one spec straight to
 * checkout, closing the picker while the cart request is still out, and the quantity limit
 * following stock. Each test clicks a page button, builds the picker from the intent that click
 * started, taps values with choose and confirms. The results land in the backend account's cart,
 * which the tests read directly. The choose helper is also used by the diamond ring tests.
 */
package com.example.csmall.module.mall;

import static com.example.csmall.testutil.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.example.csmall.R;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.module.cart.OrdinaryCommitActivity;
import com.example.csmall.testutil.Backend;
import com.example.csmall.ui.view.NumberPicker;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.server.Account;

/** Spec picker → add to cart, spec picker → buy now → checkout. */
@RunWith(RobolectricTestRunner.class)
public class SpecPickerTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** Taps value `index` of spec row `row` in the picker. */
    static void choose(Activity picker, int row, int index) {
        // Builds the row view and its value cell through the adapters rather than taking them from
        // the laid-out list, so this works for rows that are not on screen.
        ListView rows = (ListView) picker.findViewById(R.id.lv_specification);
        View rowView = rows.getAdapter().getView(row, null, rows);
        GridView values = (GridView) rowView.findViewById(R.id.gv_item_specification_value);
        values.getAdapter().getView(index, null, values).performClick();
    }

    @Test
    public void addToCartPutsTheChosenSpecInTheCart() {
        Account user = Backend.signIn();
        CommodityDetailActivity product = ProductDetailTest.open("P001");
        product.findViewById(R.id.tv_commodity_to_cart).performClick();
        Intent request = shadowOf(product).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(SpecificationActivity.class, request).setup().get();
        assertEquals("玫瑰金手链", text(picker, R.id.tv_specification_name));
        assertEquals("1299.00", text(picker, R.id.tv_specification_price));

        // 18cm is out of stock; back on 16cm the quantity can be set again
        choose(picker, 0, 1);
        // The second size costs more, 1359.00 against 1299.00, and shows no stock.
        assertEquals("1359.00", text(picker, R.id.tv_specification_price));
        assertEquals("无货", text(picker, R.id.tv_np_max));
        choose(picker, 0, 0);
        assertEquals("库存8件", text(picker, R.id.tv_np_max));
        ((NumberPicker) picker.findViewById(R.id.np_specification)).setValue(2);
        // Confirming adds the chosen spec with count 2 to the signed-in cart, and the picker then
        // finishes with RESULT_OK.
        picker.findViewById(R.id.tv_specification_confirm).performClick();
        Backend.waitForHttp();
        assertEquals("添加到购物车成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, user.cart.size());
        assertEquals("a1c3e5f7090b1d3f5a7c9e1b3d5f7a01", user.cart.get(0).get("specId").getAsString());
        assertEquals(2, user.cart.get(0).get("count").getAsInt());

        ShadowActivity shadowPicker = shadowOf(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowPicker.getResultCode());
        // The result is passed back by hand, and the product page then shows the chosen size in
        // its spec row.
        shadowOf(product).receiveResult(request, Activity.RESULT_OK, shadowPicker.getResultIntent());
        assertEquals("16cm", text(product, R.id.tv_item_commodity_value));
    }

    @Test
    public void guestCartIsKeptUnderTheTokenTheServerGives() {
        Backend.signOut();
        LoginManager.getInstance().onLoginFalse(null);
        CommodityDetailActivity product = ProductDetailTest.open("P002");
        product.findViewById(R.id.tv_commodity_to_cart).performClick();
        Activity picker = Robolectric.buildActivity(SpecificationActivity.class,
                shadowOf(product).getNextStartedActivity()).setup().get();
        picker.findViewById(R.id.tv_specification_confirm).performClick();
        Backend.waitForHttp();
        // The guest token is read after the confirm, and the backend session under that token
        // holds the new cart entry.
        String token = LoginManager.getInstance().getTokenFalse();
        Account guest = Backend.state().sessions.get(token);
        assertEquals("b2d4f6a8c0e2a4c6e8b0d2f4a6c8e001", guest.cart.get(0).get("specId").getAsString());
    }

    @Test
    public void buyNowChecksOutOnlyThatSpec() {
        Account user = Backend.signIn();
        // Seeds a checked cart entry for another product, so the test can see that buy now
        // unchecks it.
        JsonObject earlier = new JsonObject();
        earlier.addProperty("specId", "a1c3e5f7090b1d3f5a7c9e1b3d5f7a01");
        earlier.addProperty("count", "1");
        earlier.addProperty("isCheck", true);
        user.cart.add(earlier);

        CommodityDetailActivity product = ProductDetailTest.open("P002");
        product.findViewById(R.id.tv_commodity_purchase).performClick();
        Activity picker = Robolectric.buildActivity(SpecificationActivity.class,
                shadowOf(product).getNextStartedActivity()).setup().get();
        choose(picker, 0, 1);
        // The second value of P002 costs 529.00.
        assertEquals("529.00", text(picker, R.id.tv_specification_price));
        picker.findViewById(R.id.tv_specification_confirm).performClick();
        Backend.waitForHttp();

        Intent checkout = shadowOf(picker).getNextStartedActivity();
        assertEquals(OrdinaryCommitActivity.class.getName(), checkout.getComponent().getClassName());
        // Buy now adds to the same cart. The old entry stays but is unchecked, and only the new
        // spec is checked, so checkout covers just that spec.
        assertEquals(2, user.cart.size());
        assertFalse(user.cart.get(0).get("isCheck").getAsBoolean());
        JsonObject bought = user.cart.get(1);
        assertEquals("b2d4f6a8c0e2a4c6e8b0d2f4a6c8e002", bought.get("specId").getAsString());
        assertTrue(bought.get("isCheck").getAsBoolean());
    }

    @Test
    public void leavingBeforeTheCartAnswersDoesNotCrash() {
        Account user = Backend.signIn();
        CommodityDetailActivity product = ProductDetailTest.open("P001");
        product.findViewById(R.id.tv_commodity_to_cart).performClick();
        ActivityController<SpecificationActivity> c = Robolectric.buildActivity(SpecificationActivity.class,
                shadowOf(product).getNextStartedActivity()).setup();
        c.get().findViewById(R.id.tv_specification_confirm).performClick();
        // The picker is torn down before the cart request is waited on. The entry still lands, and
        // nothing throws when the answer comes.
        c.pause().stop().destroy();
        Backend.waitForHttp();
        assertEquals(1, user.cart.size());
    }

    @Test
    public void moreStockLetsTheCountGrowAgain() {
        CommodityDetailActivity product = ProductDetailTest.open("P005");
        product.findViewById(R.id.tv_commodity_to_cart).performClick();
        Activity picker = Robolectric.buildActivity(SpecificationActivity.class,
                shadowOf(product).getNextStartedActivity()).setup().get();
        View add = picker.findViewById(R.id.np_specification).findViewById(R.id.btn_np_add);
        // At a stock of 1 the count cannot rise, so the add button is off. Choosing a value with 4
        // in stock turns it back on.
        choose(picker, 0, 2);
        assertEquals("库存1件", text(picker, R.id.tv_np_max));
        assertFalse(add.isEnabled());
        choose(picker, 0, 0);
        assertEquals("库存4件", text(picker, R.id.tv_np_max));
        assertTrue(add.isEnabled());
    }
}
