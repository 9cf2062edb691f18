/*
 * Drives the diamond purchase flows under Robolectric against the stub backend started before each
 * test: buying a diamond alone for its deposit, opening a ring from the diamond page and buying
 * both, and buying through the matching-ring list after filtering and sorting it. The helpers
 * chain together: diamond opens the diamond page, matchRings goes from there to the ring list,
 * pickRing answers a ring spec request from any screen, and assertCheckout reads both the checkout
 * the screen started and the diamond cart the signed-in account holds on the backend. Each
 * checkout check must follow the click that started checkout, because it consumes that next
 * started activity.
 */
package com.example.csmall.module.mall;

import static com.example.csmall.testutil.Ui.latestPopup;
import static com.example.csmall.testutil.Ui.open;
import static com.example.csmall.testutil.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.csmall.R;
import com.example.csmall.module.Specification.RingSpecActivity;
import com.example.csmall.module.cart.DiamondCommitActivity;
import com.example.csmall.testutil.Backend;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.Account;

/** Diamond → purchase, a ring for the diamond → purchase, matching rings → purchase. */
@RunWith(RobolectricTestRunner.class)
public class DiamondRingTest {
    /**
     * Diamond with its own list of two rings; its spec id is what buying it puts in the diamond
     * cart.
     */
    static final String DIAMOND_ID = "125438494a2468c100007902954c5c10";
    static final String DIAMOND_SPEC = "125438494a2468c100007902954c5c01";
    /** A diamond without a ring list of its own: it offers the catalogue's mounts. */
    static final String DIAMOND_2 = "d002-101ct-d-vvs1";
    /**
     * Spec id expected in the diamond cart when the second diamond is bought.
     */
    static final String DIAMOND_2_SPEC = "d002-101ct-d-vvs1-01";

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * Opens the diamond page for the given id, which is passed under the commodity page's
     * parameter key.
     */
    private static DiamondActivity diamond(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiamondActivity.class)
                .putExtra(CommodityActivity.BUNDLE_KEY_PARAM, id);
        return open(DiamondActivity.class, intent);
    }

    /**
     * Goes from a diamond page to its matching-ring list. The click on the ring list header starts
     * the list screen, which is then built from that recorded intent and given time to load over
     * HTTP, so the returned screen already holds its rings.
     */
    private static MatchRingActivity matchRings(String diamondId) {
        DiamondActivity d = diamond(diamondId);
        d.findViewById(R.id.layout_ring_list_header).performClick();
        MatchRingActivity m = Robolectric.buildActivity(MatchRingActivity.class,
                shadowOf(d).getNextStartedActivity()).setup().get();
        Backend.waitForHttp();
        return m;
    }

    /** Opens the RingSpecActivity the screen asked for, picks values by [row, index] and confirms. */
    private static void pickRing(Activity screen, int... rowIndex) {
        // Takes the last request the screen started, so the click that opens the picker must come
        // right before this call.
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(RingSpecActivity.class.getName(), request.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(RingSpecActivity.class, request).setup().get();
        ListView rows = (ListView) picker.findViewById(R.id.lv_specification); // rows named as the product names them
        // Checks that the first row is the material row, so that the row indexes passed in line up
        // with the rows shown.
        assertEquals("材质", text(rows.getAdapter().getView(0, null, rows), R.id.tv_item_specification_key));
        // Reads the varargs in pairs, and an odd count would read past the end and throw. For
        // example, 0, 1, 1, 1 picks value 1 of row 0 and then value 1 of row 1.
        for (int i = 0; i < rowIndex.length; i += 2) {
            SpecPickerTest.choose(picker, rowIndex[i], rowIndex[i + 1]);
        }
        picker.findViewById(R.id.tv_specification_confirm).performClick();
        ShadowActivity p = shadowOf(picker);
        // Hands the picker's result back to the asking screen by hand, because activities built
        // separately here do not pass results to each other. It then waits for any request that
        // the result causes.
        shadowOf(screen).receiveResult(request, p.getResultCode(), p.getResultIntent());
        Backend.waitForHttp();
    }

    /**
     * Checks both sides of a checkout: the screen started the diamond checkout screen, and the
     * cart holds exactly the given spec ids in that order. Passing no spec ids means the cart must
     * be empty.
     */
    private static void assertCheckout(Activity screen, List<JsonObject> cart, String... specIds) {
        Intent checkout = shadowOf(screen).getNextStartedActivity();
        assertEquals(DiamondCommitActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(specIds.length, cart.size());
        for (int i = 0; i < specIds.length; i++) {
            assertEquals(specIds[i], cart.get(i).get("specId").getAsString());
        }
    }

    @Test
    public void diamondIsReservedWithItsDeposit() {
        Account user = Backend.signIn();
        DiamondActivity a = diamond(DIAMOND_ID);
        // Full price and deposit as the page shows them, with the diamond's two rings laid out
        // below.
        assertEquals("16800.00", text(a, R.id.commoditydetail_tv_price_real));
        assertEquals("定金:￥1000.00", text(a, R.id.commoditydetail_tv_price_false));
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.dalv_diamond_ring)).getChildCount());

        a.findViewById(R.id.tv_commodity_purchase).performClick();
        Backend.waitForHttp();
        assertCheckout(a, user.cartDiamond, DIAMOND_SPEC);
        // The deposit stored with the cart entry equals the one shown, 1000.00.
        assertEquals("1000.00", user.cartDiamond.get(0).get("subscriptionPrice").getAsString());

        // After this second purchase the diamond cart still has one entry, so buying a diamond
        // replaces what that cart held rather than adding to it.
        a = diamond(DIAMOND_2);
        assertEquals("定金:￥5000.00", text(a, R.id.commoditydetail_tv_price_false));
        a.findViewById(R.id.tv_commodity_purchase).performClick();
        Backend.waitForHttp();
        assertCheckout(a, user.cartDiamond, DIAMOND_2_SPEC);
    }

    @Test
    public void ringChosenFromTheDiamondIsBoughtWithIt() {
        Account user = Backend.signIn();
        // Each row holds a diamond id, the spec id its purchase adds, and the diamond price the
        // ring page shows beside the ring.
        String[][] diamonds = {{DIAMOND_ID, DIAMOND_SPEC, "￥16800.00"}, {DIAMOND_2, DIAMOND_2_SPEC, "￥68000.00"}};
        for (String[] diamond : diamonds) {
            DiamondActivity d = diamond(diamond[0]);
            ((ViewGroup) d.findViewById(R.id.dalv_diamond_ring)).getChildAt(0).performClick();
            // Tapping the first ring in the diamond's list starts the ring page.
            Intent ringIntent = shadowOf(d).getNextStartedActivity();
            RingActivity ring = open(RingActivity.class, ringIntent);
            assertEquals("经典六爪戒托", text(ring, R.id.commoditydetail_tv_name));
            assertEquals(diamond[2], text(ring, R.id.tv_diamond_price));

            ring.findViewById(R.id.tv_commodity_purchase).performClick();
            pickRing(ring, 0, 1, 1, 1); // 铂金, 12
            // After platinum in size 12 is picked, the ring's own price shows, and it is the same
            // for both diamonds.
            assertEquals("3299.00", text(ring, R.id.commoditydetail_tv_price_real));
            // The diamond comes first in the cart and the ring second, and the ring spec is the
            // same whichever diamond it goes with.
            assertCheckout(ring, user.cartDiamond, diamond[1], "2e135d757e925f4d0000390713f71703");
        }
    }

    @Test
    public void aRingWithoutARowOrWithoutStockIsNotConfirmed() {
        Backend.signIn();
        DiamondActivity d = diamond(DIAMOND_ID);
        ((ViewGroup) d.findViewById(R.id.dalv_diamond_ring)).getChildAt(0).performClick();
        RingActivity ring = open(RingActivity.class, shadowOf(d).getNextStartedActivity());
        ring.findViewById(R.id.tv_commodity_purchase).performClick();
        Activity picker = Robolectric.buildActivity(RingSpecActivity.class,
                shadowOf(ring).getNextStartedActivity()).setup().get();
        SpecPickerTest.choose(picker, 0, 1); // 铂金, 10: the mount has no such ring
        picker.findViewById(R.id.tv_specification_confirm).performClick();
        // A combination that does not exist is refused, and the picker does not finish.
        assertFalse(picker.isFinishing());

        SpecPickerTest.choose(picker, 1, 2); // 铂金, 14: none in stock
        picker.findViewById(R.id.tv_specification_confirm).performClick();
        // A combination that exists but has no stock is refused with a toast, and the picker again
        // stays open.
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void matchingRingsFilterSortChooseAndBuy() {
        Account user = Backend.signIn();
        MatchRingActivity m = matchRings(DIAMOND_ID);
        ListView rings = (ListView) m.findViewById(R.id.lv_match_ring);
        // The first diamond offers two rings.
        assertEquals(2, rings.getAdapter().getCount());

        // only the six-claw mount comes in size 14; "all" brings both back
        m.findViewById(R.id.tv_filter).performClick();
        // The size popup lists three entries. Entry 2 is size 14 and leaves one ring, and the
        // popup's all button brings back both.
        ListView sizes = (ListView) latestPopup().getContentView().findViewById(R.id.lv_filter);
        assertEquals(3, sizes.getAdapter().getCount());
        shadowOf(sizes).performItemClick(2);
        assertEquals(1, rings.getAdapter().getCount());
        latestPopup().getContentView().findViewById(R.id.tv_filter_all).performClick();
        assertEquals(2, rings.getAdapter().getCount());

        m.findViewById(R.id.tv_sort).performClick();
        latestPopup().getContentView().findViewById(R.id.price_low_to_high).performClick();
        // Runs pending main-looper work so the list lays out its rows in the new order before the
        // first child is read.
        shadowOf(Looper.getMainLooper()).idle();
        View first = rings.getChildAt(0);
        assertEquals("简约四爪戒托", text(first, R.id.tv_match_ring_name));

        // Choosing a spec on a ring leaves the total at the diamond's 16800.00, because the ring
        // is not yet checked.
        first.findViewById(R.id.btn_choose).performClick();
        pickRing(m, 0, 1, 1, 1); // 铂金, 12
        assertEquals("¥16800.00", text(m, R.id.tv_match_ring_price));
        // The list rebinds its rows after the result, so the first child is fetched again before
        // the button is read; the button now shows the chosen material and size.
        first = rings.getChildAt(0);
        assertEquals("铂金;12", text(first, R.id.btn_choose));
        first.findViewById(R.id.checkbox_match_ring).performClick();
        // Checking the ring adds its price to the total: 19399.00 − 16800.00 = 2599.00 for the
        // four-claw mount in platinum, size 12.
        assertEquals("¥19399.00", text(m, R.id.tv_match_ring_price));

        m.findViewById(R.id.tv_match_ring_purchase).performClick();
        Backend.waitForHttp();
        // The purchase puts the diamond and then the chosen ring spec in the cart.
        assertCheckout(m, user.cartDiamond, DIAMOND_SPEC, "4f8a2c6e0b4d8f2a6c0e4b8d2f6a0c02");

        // The catalogue's mounts of the second diamond filter by size too.
        m = matchRings(DIAMOND_2);
        // Entry 2 of the size popup again narrows the list to a single ring.
        m.findViewById(R.id.tv_filter).performClick();
        shadowOf((ListView) latestPopup().getContentView().findViewById(R.id.lv_filter)).performItemClick(2);
        assertEquals(1, ((ListView) m.findViewById(R.id.lv_match_ring)).getAdapter().getCount());
    }
}
