/*
 * Checks the points-gift screen against the local backend: userWithGifts writes n gift records
 * straight into the signed-in account, PersonGiftActivity loads and lists them, and checking boxes
 * then tapping redeem yields an intent for GiftCommitActivity whose "productIds" extra joins the
 * chosen ids with commas. The selection lives in the static PersonGiftAdapter.isSelectInfo, so
 * setUp empties it before each test. Cases cover one choice, select-all over more rows than fit on
 * screen and its toggle back to none, and the empty page when the account holds no gifts.
 */
package com.example.csmall.Activity.Person;

import static com.example.csmall.testutil.Ui.open;
import static com.example.csmall.testutil.Ui.tap;
import static com.example.csmall.testutil.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.example.csmall.R;
import com.example.csmall.adapter.PersonGiftAdapter;
import com.example.csmall.module.cart.GiftCommitActivity;
import com.example.csmall.testutil.Backend;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.Account;

/** Gifts redeemed with points: list, select, redeem → the gift checkout. */
@RunWith(RobolectricTestRunner.class)
public class PersonGiftActivityTest {

    @Before
    public void setUp() {
        Backend.start();
        PersonGiftAdapter.isSelectInfo.clear(); // the selection is static: none left by an earlier test
    }

    /** A user holding n gifts (product ids gift-1..gift-n), as the points exchange leaves them. */
    private static Account userWithGifts(int n) {
        Account user = Backend.signIn();
        // Gifts are added under the state lock so the backend never serves the list mid-change.
        synchronized (Backend.state()) {
            for (int i = 1; i <= n; i++) {
                JsonObject g = new JsonObject();
                // The record id carries the mobile number, while productId is the bare "gift-i"
                // that the redeem intent carries.
                g.addProperty("id", user.mobile + "-gift-" + i);
                g.addProperty("img", "/img/gift-" + i + ".png");
                g.addProperty("name", "礼品" + i);
                g.addProperty("integral", "100");
                g.addProperty("productId", "gift-" + i);
                g.addProperty("startTime", "2018-08-30 00:00:00");
                g.addProperty("count", "1");
                // Gift 1 gets an empty end time so its row shows the no-statement text; the others
                // get a real end time.
                g.addProperty("endTime", i == 1 ? "" : "2030-08-31 00:00:00");
                user.gifts.add(g);
            }
        }
        return user;
    }

    private static Intent redeem(PersonGiftActivity a) {
        // tap returns the started intent, or null when nothing started, as after the selection is
        // cleared.
        return tap(a, R.id.gift_getlv);
    }

    @Test
    public void listSelectAndRedeemOne() {
        userWithGifts(2);
        PersonGiftActivity a = open(PersonGiftActivity.class);
        ListView list = a.findViewById(R.id.person_gift);
        assertEquals(2, list.getAdapter().getCount());
        // getView(1) renders the second row directly, without scrolling the list.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("礼品2", text(second, R.id.person_gifttitle));
        assertEquals("花费积分  100", text(second, R.id.person_giftjifen));
        assertEquals("兑换截止2030-08-31", text(second, R.id.person_gifttime));
        assertEquals("暂无声明", text(list.getAdapter().getView(0, null, list), R.id.person_gifttime));

        ((CheckBox) second.findViewById(R.id.checkbox_gift)).setChecked(true);
        Intent commit = redeem(a);
        assertEquals(GiftCommitActivity.class.getName(), commit.getComponent().getClassName());
        assertEquals("gift-2", commit.getStringExtra("productIds"));
    }

    @Test
    public void selectAllRedeemsEveryGiftOnce() {
        userWithGifts(20); // more rows than the screen shows
        PersonGiftActivity a = open(PersonGiftActivity.class);
        // Select-all must mark every gift, including rows never drawn; idling lets posted work
        // finish before redeeming.
        a.findViewById(R.id.gift_cheackLv).performClick();
        assertEquals(true, ((CheckBox) a.findViewById(R.id.checkbox)).isChecked());
        shadowOf(android.os.Looper.getMainLooper()).idle();

        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            expected.add("gift-" + i);
        }
        // Expected "gift-1,gift-2,…,gift-20": list order, each gift once.
        assertEquals(String.join(",", expected), redeem(a).getStringExtra("productIds"));

        // select-all again clears the choice
        a.findViewById(R.id.gift_cheackLv).performClick();
        // The second tap toggles all off, so redeem starts nothing and a toast asks for a choice.
        assertNull(redeem(a));
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noGiftsShowsTheEmptyPage() {
        userWithGifts(0);
        PersonGiftActivity a = open(PersonGiftActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.person_gift).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.noData_Layout_images).getVisibility());
    }
}
