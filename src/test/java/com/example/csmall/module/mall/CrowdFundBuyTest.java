/*
 * Walks a crowd-funded product page through its spec picker to the deposit purchase. picker() taps
 * a view on the product, checks that a CrowdFundSpecificationActivity was requested and builds it
 * from that intent. returnResult requires the picker to be finishing, hands its result back to the
 * product under the same request and waits for backend calls. The one-element array carries the
 * request intent out of picker() for returnResult.
 */
package com.example.csmall.module.mall;

import static com.example.csmall.testutil.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.csmall.R;
import com.example.csmall.module.cart.CrowdFundCommitActivity;
import com.example.csmall.testutil.Backend;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stub.server.Account;

/** A crowd-funded product → spec → deposit purchase → crowd-funding checkout. */
@RunWith(RobolectricTestRunner.class)
public class CrowdFundBuyTest {
    /**
     * The same crowding-funding code that the deposit checkout test seeds.
     */
    static final String CF_ID = "6430dafefeaf2c1e00003ba68f5c1c21";

    @Before
    public void setUp() {
        Backend.start();
    }

    /** Taps the buy button or the spec row and lets the spec picker it opens come up. */
    private static Activity picker(Activity product, int tapped, Intent[] request) {
        product.findViewById(tapped).performClick();
        request[0] = shadowOf(product).getNextStartedActivity();
        assertEquals(CrowdFundSpecificationActivity.class.getName(), request[0].getComponent().getClassName());
        return Robolectric.buildActivity(CrowdFundSpecificationActivity.class, request[0]).setup().get();
    }

    private static void returnResult(Activity product, Intent request, Activity picker) {
        ShadowActivity p = shadowOf(picker);
        assertTrue(picker.isFinishing());
        shadowOf(product).receiveResult(request, p.getResultCode(), p.getResultIntent());
        Backend.waitForHttp();
    }

    private static CrowdFundActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrowdFundActivity.class)
                .putExtra(CommodityActivity.BUNDLE_KEY_PARAM, "1b9eb461fe051608000022870c55c8e0")
                .putExtra(CommodityActivity.BUNDLE_KEY_CROWD_FUND, CF_ID);
        // The product code and the crowd-funding code both travel as extras of this intent.
        return Robolectric.buildActivity(CrowdFundActivity.class, intent).setup().get();
    }

    @Test
    public void depositPurchaseAfterChoosingASpec() {
        Account user = Backend.signIn();
        CrowdFundActivity product = open();
        // Waits for the product to load before its name, deposit and buyer count are read.
        Backend.waitForHttp();
        assertEquals("星空钻石项链", text(product, R.id.commoditydetail_tv_name));
        assertEquals("预付定金￥500.00", text(product, R.id.tv_crowd_earnest));
        assertEquals("已有12人购买", text(product, R.id.tv_crowd_count));

        // Cancel in the picker buys nothing
        Intent[] request = new Intent[1];
        Activity picker = picker(product, R.id.tv_commodity_purchase, request);
        // Cancelling gives RESULT_CANCELED; once that is returned, the cart stays empty and
        // nothing is started.
        picker.findViewById(R.id.v_specification_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        returnResult(product, request[0], picker);
        assertTrue(user.cartCrowdFund.isEmpty());
        assertNull(shadowOf(product).getNextStartedActivity());

        // A spec then chosen through the spec row buys nothing until the buy button
        picker = picker(product, R.id.layout_commodity_specification, request);
        assertEquals("链长", text(picker, R.id.tv_item_specification_key));
        // Choosing in the picker updates its shown price before the confirm.
        SpecPickerTest.choose(picker, 0, 1);
        assertEquals("6199.00", text(picker, R.id.tv_specification_price));
        // Confirming only hands the chosen spec back: no cart line is added and no screen is
        // started.
        picker.findViewById(R.id.tv_specification_confirm).performClick();
        returnResult(product, request[0], picker);
        assertNull(shadowOf(product).getNextStartedActivity());
        assertTrue(user.cartCrowdFund.isEmpty());

        // The buy button then adds one line carrying the chosen spec, the 500.00 deposit and the
        // crowd-funding code, and starts the crowd-funding checkout.
        product.findViewById(R.id.tv_commodity_purchase).performClick();
        Backend.waitForHttp();
        Intent checkout = shadowOf(product).getNextStartedActivity();
        assertEquals(CrowdFundCommitActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(1, user.cartCrowdFund.size());
        JsonObject line = user.cartCrowdFund.get(0);
        assertEquals("1b9eb461fe051608000022870c55c802", line.get("specId").getAsString());
        assertEquals("4799.00", line.get("price").getAsString());
        assertEquals("500.00", line.get("subscriptionPrice").getAsString());
        assertEquals(CF_ID, line.get("crowdfundingId").getAsString());
    }

    @Test
    public void specRowAndBuyBeforeTheProductArrivesDoNothing() {
        Backend.signIn();
        CrowdFundActivity product;
        // Until the product has loaded, neither the spec-row tap nor the buy tap starts anything.
        synchronized (Backend.state()) { // the stand-in answers only after this block
            product = open();
            product.findViewById(R.id.layout_commodity_specification).performClick();
            product.findViewById(R.id.tv_commodity_purchase).performClick();
            assertNull(shadowOf(product).getNextStartedActivity());
        }
        // After the lock is released, the product still loads as usual.
        Backend.waitForHttp();
        assertEquals("星空钻石项链", text(product, R.id.commoditydetail_tv_name));
    }
}
