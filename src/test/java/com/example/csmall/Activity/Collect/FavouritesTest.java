/*
 * Robolectric tests for the favourite goods screen and the favourite brands screen, run against a
 * local backend that is started before each test. Each test seeds a signed-in account with goods
 * and brand ids through userWith and opens a screen. It then clicks views and checks the list
 * rows, the intents started and the account's favourite lists. Every click that sends a request is
 * followed by Backend.waitForHttp(), so the reply has reached the screen before the checks.
 * Covered cases are listing, opening a detail, edit mode and deletion, switching between goods and
 * brands, a refused list and an empty account.
 */
package com.example.csmall.Activity.Collect;

import static com.example.csmall.testutil.Ui.click;
import static com.example.csmall.testutil.Ui.latestPopup;
import static com.example.csmall.testutil.Ui.open;
import static com.example.csmall.testutil.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.csmall.Activity.CommodityListActivity;
import com.example.csmall.R;
import com.example.csmall.module.mall.CommodityDetailActivity;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.server.Account;

/** Favourite goods (CollectActivity, with its goods/brands switch) and favourite brands (AttentionBandActivity). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /**
     * Product and brand ids as the backend holds them; the names and counts the tests expect are
     * the backend's data for these ids.
     */
    private static final String BRACELET = "a1c3e5f7090b1d3f5a7c9e1b3d5f7a9c";
    private static final String EARRINGS = "b2d4f6a8c0e2a4c6e8b0d2f4a6c8e0b2";
    private static final String BRAND_STARS = "8f0e2d4c6a8b0c2e4f6a8c0e2d4b6a8f";
    private static final String BRAND_LOVE = "9a1b3c5d7e9f1a3b5c7d9e1f3a5b7c9d";

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * The account's lists are changed while holding the lock on the backend state, so a request
     * served at the same moment does not see them half-filled.
     */
    private static Account userWith(List<String> goods, List<String> brands) {
        Account user = Backend.signIn();
        synchronized (Backend.state()) {
            user.favouriteGoods.addAll(goods);
            user.favouriteBrands.addAll(brands);
        }
        return user;
    }

    /** The row's text views, bound as the list shows them. */
    private static View row(Activity a, int position) {
        // Finds the list by id on every call, so the row reflects the current adapter after a
        // deletion or a switch.
        return Ui.row(a.findViewById(R.id.person_gift), position);
    }

    @Test
    public void goodsListEditDeleteAndSwitchToBrands() {
        Account user = userWith(List.of(BRACELET, EARRINGS), List.of(BRAND_LOVE));
        CollectActivity a = open(CollectActivity.class);

        ListView list = a.findViewById(R.id.person_gift);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("玫瑰金手链", text(row(a, 0), R.id.collect_title));
        assertEquals("有货", text(row(a, 0), R.id.collect_goodsnum));
        // A row's collect_coltv opens the product detail, with the product id passed as
        // BUNDLE_KEY_PARAM.
        row(a, 0).findViewById(R.id.collect_coltv).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CommodityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(BRACELET, detail.getStringExtra("BUNDLE_KEY_PARAM"));

        // The top-bar right text toggles edit mode: while editing, its label reads 完成 and each
        // row's delete view is visible.
        click(a, R.id.top_bar_right_text);
        assertEquals("完成", ((TextView) a.findViewById(R.id.top_bar_right_text)).getText().toString());
        View first = row(a, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.collect_discoltv).getVisibility());
        first.findViewById(R.id.collect_discoltv).performClick();
        // The delete goes to the backend. After the reply, the account keeps only EARRINGS and the
        // list is down to one row.
        Backend.waitForHttp();
        assertEquals(List.of(EARRINGS), user.favouriteGoods);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("珍珠耳钉", text(row(a, 0), R.id.collect_title));

        // the title opens the goods/brands switch
        click(a, R.id.top_bar_title);
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        // Choosing brands in the popup reloads the list with brand rows. Edit mode carries over,
        // so the row's delete view can be clicked straight away.
        popup.getContentView().findViewById(R.id.collect_bands).performClick();
        Backend.waitForHttp();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("臻爱", text(row(a, 0), R.id.collect_title));
        row(a, 0).findViewById(R.id.collect_discoltv).performClick(); // still editing
        Backend.waitForHttp();
        assertTrue(user.favouriteBrands.isEmpty());
    }

    @Test
    public void brandsListEditDeleteAndOpenTheBrandsGoods() {
        Account user = userWith(List.of(), List.of(BRAND_STARS, BRAND_LOVE));
        AttentionBandActivity a = open(AttentionBandActivity.class);

        assertEquals("星辰珠宝", text(row(a, 0), R.id.collect_title));
        assertEquals("商品数量3", text(row(a, 0), R.id.collect_price));
        // Popularity is counted from the backend state as the number of accounts that follow the
        // brand, so other seeded accounts do not break the check.
        long followers = Backend.state().users.values().stream()
                .filter(u -> u.favouriteBrands.contains(BRAND_STARS)).count();
        assertEquals("人气" + followers, text(row(a, 0), R.id.collect_goodsnum));
        row(a, 1).findViewById(R.id.collect_coltv).performClick();
        Intent goods = shadowOf(a).getNextStartedActivity();
        assertEquals(CommodityListActivity.class.getName(), goods.getComponent().getClassName());
        // A brand row opens the product list with key "b" and the brand id as the value.
        assertEquals("b", goods.getStringExtra("key"));
        assertEquals(BRAND_LOVE, goods.getStringExtra("value"));

        click(a, R.id.top_bar_right_text);
        row(a, 0).findViewById(R.id.collect_discoltv).performClick();
        Backend.waitForHttp();
        assertEquals(List.of(BRAND_LOVE), user.favouriteBrands);
        assertEquals(1, ((ListView) a.findViewById(R.id.person_gift)).getAdapter().getCount());
    }

    @Test
    public void editBeforeTheListHasComeDoesNothing() {
        Account user = userWith(List.of(BRACELET), List.of(BRAND_STARS));
        synchronized (Backend.state()) {
            Backend.state().sessions.remove(user.token); // the stand-in refuses the list
        }
        // On both screens, pressing edit before any list has arrived must leave the label at 编辑,
        // so edit mode does not turn on without data.
        for (Class<? extends Activity> screen : List.of(CollectActivity.class, AttentionBandActivity.class)) {
            Activity a = open(screen);
            click(a, R.id.top_bar_right_text);
            assertEquals("编辑", ((TextView) a.findViewById(R.id.top_bar_right_text)).getText().toString());
        }
    }

    @Test
    public void noFavouritesShowsTheEmptyPage() {
        userWith(List.of(), List.of());
        for (Class<? extends Activity> screen : List.of(CollectActivity.class, AttentionBandActivity.class)) {
            Activity a = open(screen);
            // An account with no favourites hides the list container and shows the no-data layout
            // on both screens.
            assertEquals(View.GONE, a.findViewById(R.id.ReLLayout_person_gift).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.noData_Layout_images).getVisibility());
        }
    }

    @Test
    public void switchingFromNoGoodsToBrandsShowsTheBrands() {
        userWith(List.of(), List.of(BRAND_LOVE));
        CollectActivity a = open(CollectActivity.class);
        // Starts on the empty page, then checks that switching to brands brings the list container
        // back and hides the empty page.
        assertEquals(View.VISIBLE, a.findViewById(R.id.noData_Layout_images).getVisibility());

        click(a, R.id.top_bar_title);
        latestPopup().getContentView().findViewById(R.id.collect_bands).performClick();
        Backend.waitForHttp();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ReLLayout_person_gift).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.noData_Layout_images).getVisibility());
        assertEquals("臻爱", text(row(a, 0), R.id.collect_title));
    }
}
