/*
 * Robolectric tests for the mall tab of MainActivity and its search box, run against the stub
 * backend. mainTab opens the screen on the shop tab; the top block (carousel, icon row, booths,
 * banner) sits outside the list, while the middle modules, a products title and the product rows
 * come from MallDataAdapter. Pulls on this list are delayed, so afterDelay lets them run and waits
 * for their requests. Tests that change the served catalogue put it back in finally, and one test
 * reads the cache files the tab writes to its files directory.
 */
package com.example.csmall.Activity.Fragment;

import static com.example.csmall.testutil.Ui.mainTab;
import static com.example.csmall.testutil.Ui.offline;
import static com.example.csmall.testutil.Ui.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.csmall.Activity.CommodityListActivity;
import com.example.csmall.Activity.CommodityListTest;
import com.example.csmall.Activity.CrowdFundListActivity;
import com.example.csmall.Activity.DiamondCustomeActivity;
import com.example.csmall.MainActivity;
import com.example.csmall.R;
import com.example.csmall.adapter.MallDataAdapter;
import com.example.csmall.model.mall.MallProductsBigItem;
import com.example.csmall.module.cart.ShoppingCartActivity;
import com.example.csmall.module.mall.CommodityDetailActivity;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.Pull;
import com.example.csmall.testutil.Ui;
import com.example.csmall.ui.view.RollViewPager;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.Catalog;

/** Mall tab (carousel, icons, booths, banner, middle modules, product pages) and search. */
@RunWith(RobolectricTestRunner.class)
public class MallTabTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    private static PullToRefreshListView list(MainActivity main) {
        return (PullToRefreshListView) main.findViewById(R.id.mall_list_view);
    }

    private static MallDataAdapter adapter(MainActivity main) {
        return (MallDataAdapter) Ui.adapter(list(main).getRefreshableView());
    }

    /**
     * Counts the pages in the carousel adapter, found through pager.
     */
    private static int carouselPages(MainActivity main) {
        return pager(main).getAdapter().getCount();
    }

    private static RollViewPager pager(MainActivity main) {
        // The RollViewPager is taken as child 0 of the top container, so a layout change there
        // breaks every carousel check.
        return (RollViewPager) ((ViewGroup) main.findViewById(R.id.top_news_viewpager)).getChildAt(0);
    }

    /** The mall's pull gestures act after its 2 s delay. */
    private static void afterDelay() {
        // idleFor moves the looper's clock forward 2 s so the delayed task runs at once, and its
        // request is then awaited; without the idle the request would not exist yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Backend.waitForHttp();
    }

    private static String started(MainActivity main, String extra) {
        Intent i = shadowOf(main).getNextStartedActivity();
        // Returns the started class name after its last dot plus one string extra, for example
        // "CommodityDetailActivity P001"; if nothing was started, i is null and this throws a
        // NullPointerException.
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + i.getStringExtra(extra);
    }

    @Test
    public void topBlockAndMiddleModulesOpenTheirScreens() {
        MainActivity main = mainTab(R.id.shop);
        assertEquals(2, carouselPages(main));
        ViewGroup booths = (ViewGroup) main.findViewById(R.id.mall_top_booth);
        assertEquals(3, booths.getChildCount());
        // The booths wrap their pictures: once the picture has come, a booth has a height to see and tap.
        Ui.waitUntil(() -> ((ImageView) booths.getChildAt(0)).getDrawable() != null);
        // A booth's size comes from its loaded picture, so the test waits for the drawable and
        // then measures at exactly 1080 px wide with free height.
        booths.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(booths.getChildAt(0).getMeasuredHeight() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.top_menu_four_line).getVisibility());
        MallDataAdapter a = adapter(main);
        assertEquals(4, a.getCount()); // list_3, banner, list_5, the products title

        ((View) pager(main).getAdapter().instantiateItem(pager(main), 0)).performClick();
        // Carousel page 0 is built directly with instantiateItem and clicked, so no scrolling of
        // the pager is needed; it opens a product detail.
        assertEquals("CommodityDetailActivity a1c3e5f7090b1d3f5a7c9e1b3d5f7a9c", started(main, "BUNDLE_KEY_PARAM"));
        main.findViewById(R.id.top_menu_two).performClick();
        assertEquals(CrowdFundListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ((ViewGroup) main.findViewById(R.id.mall_top_booth)).getChildAt(0).performClick();
        assertEquals("CommodityListActivity 8f0e2d4c6a8b0c2e4f6a8c0e2d4b6a8f", started(main, "value"));
        // The banner opens one screen, not two.
        main.findViewById(R.id.mall_banner).performClick();
        assertEquals("CommodityDetailActivity b2d4f6a8c0e2a4c6e8b0d2f4a6c8e0b2", started(main, "BUNDLE_KEY_PARAM"));
        assertNull(shadowOf(main).getNextStartedActivity());

        ListView lv = list(main).getRefreshableView();
        // Row 0 is the list_3 module: its right image opens one product, and its more link opens
        // the product list with the module's three codes joined by commas.
        View list3 = a.getView(0, null, lv);
        assertEquals("热卖推荐", ((TextView) list3.findViewById(R.id.mall_middle_module_name)).getText().toString());
        list3.findViewById(R.id.rightImage).performClick();
        assertEquals("CommodityDetailActivity 35c9fdd16071f210000586122595325", started(main, "BUNDLE_KEY_PARAM"));
        list3.findViewById(R.id.more).performClick();
        assertEquals("CommodityListActivity a1c3e5f7090b1d3f5a7c9e1b3d5f7a9c,b2d4f6a8c0e2a4c6e8b0d2f4a6c8e0b2,"
                + "35c9fdd16071f210000586122595325", started(main, "value"));
        // The banner row leads to the diamond list, and the fourth image of row 2 leads to crowd
        // funding.
        a.getView(1, null, lv).findViewById(R.id.banner).performClick();
        assertEquals(DiamondCustomeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        a.getView(2, null, lv).findViewById(R.id.fourImage).performClick();
        assertEquals(CrowdFundListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.top_bar_left_img).performClick();
        // The left top-bar image opens the side menu, checked through the activity's menu field.
        assertTrue(main.menu.isOpen);
        main.findViewById(R.id.top_bar_right_img).performClick();
        assertEquals(ShoppingCartActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Flattens product rows into codes: each MallProductsBigItem adds code and, when set,
     * codeOther, so a row of two adds two codes and an odd last row adds one; module and title
     * rows are skipped.
     */
    private static List<String> productCodes(MallDataAdapter a) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof MallProductsBigItem) {
                MallProductsBigItem row = (MallProductsBigItem) a.getItem(i);
                codes.add(row.code);
                if (row.codeOther != null) {
                    codes.add(row.codeOther);
                }
            }
        }
        return codes;
    }

    @Test
    public void productPagesTwoPerRow() {
        // Five products, so that the last row holds one.
        Catalog.Product ringMount = Backend.state().catalog.product("4f8a2c6e0b4d8f2a6c0e4b8d2f6a0c46");
        // Removing one product leaves five, so the rows pair as P003 with P001, P005 with P002,
        // and P004 alone; it is added back in finally.
        Backend.state().catalog.products.remove(ringMount);
        try {
            productPages();
        } finally {
            Backend.state().catalog.products.add(ringMount);
        }
    }

    /**
     * Called only with the catalogue cut to five products.
     */
    private void productPages() {
        MainActivity main = mainTab(R.id.shop);
        MallDataAdapter a = adapter(main);
        // The first pull-up loads two rows, four products; two further pulls end with all five
        // codes and no repeat.
        assertTrue(Pull.up(list(main)));
        afterDelay();
        assertEquals(Arrays.asList("P003", "P001", "P005", "P002"), productCodes(a));
        Pull.up(list(main));
        afterDelay();
        Pull.up(list(main));
        afterDelay();
        assertEquals(Arrays.asList("P003", "P001", "P005", "P002", "P004"), productCodes(a));
        assertEquals(7, a.getCount()); // 3 modules, the title, 3 rows of two

        ListView lv = list(main).getRefreshableView();
        // Row 4 is the first product row after the four fixed rows, and its right half is P001.
        View row = a.getView(4, null, lv);
        assertEquals("玫瑰金手链", ((TextView) row.findViewById(R.id.nameOther)).getText().toString());
        row.findViewById(R.id.right_product).performClick();
        assertEquals("CommodityDetailActivity P001", started(main, "BUNDLE_KEY_PARAM"));
        // The odd last product on a recycled row: the right half is empty and opens nothing.
        View last = a.getView(6, row, lv);
        // Row 6 is drawn into row 4's view to test recycling: the right name must be blanked and
        // its tap must start nothing, so nothing of P001 is left behind.
        assertEquals("经典六爪戒托", ((TextView) last.findViewById(R.id.name)).getText().toString());
        assertEquals("", ((TextView) last.findViewById(R.id.nameOther)).getText().toString());
        last.findViewById(R.id.right_product).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Pull-down reloads the modules and starts the products over.
        assertTrue(Pull.down(list(main)));
        afterDelay();
        // Pull-down brings the list back to the four fixed rows, and the next pull-up starts from
        // the first product page again.
        assertEquals(4, adapter(main).getCount());
        Pull.up(list(main));
        afterDelay();
        assertEquals(Arrays.asList("P003", "P001", "P005", "P002"), productCodes(adapter(main)));
    }

    @Test
    public void moduleOfAnUnknownTypeKeepsTheListUp() {
        // A module whose type the adapter does not know is appended to the served middle modules,
        // and removed again in finally.
        JsonObject video = new JsonObject();
        video.addProperty("type", "video");
        video.addProperty("title", "新品视频");
        List<JsonObject> modules = Backend.state().catalog.mallMiddle;
        modules.add(video);
        try {
            MainActivity main = mainTab(R.id.shop);
            MallDataAdapter a = adapter(main);
            assertEquals(5, a.getCount()); // list_3, banner, list_5, the unknown module, the products title
            ListView lv = list(main).getRefreshableView();
            // The unknown module still gets a view, and the module before it is drawn as usual.
            assertNotNull(a.getView(3, null, lv));
            assertEquals("热卖推荐", ((TextView) a.getView(0, null, lv).findViewById(R.id.mall_middle_module_name)).getText().toString());
        } finally {
            modules.remove(video);
        }
    }

    @Test
    public void offlineServesTheCachedBodies() throws Exception {
        mainTab(R.id.shop);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // The tab saves its top and middle answers to these files; each is polled every 20 ms, for
        // at most 5000 ms, until it is not empty.
        for (String name : new String[] {"mall_top_data.txt", "mall_middle_data.txt"}) {
            File f = new File(dir, name);
            for (int waited = 0; waited < 5000 && f.length() == 0; waited += 20) {
                Thread.sleep(20);
            }
            assertTrue(name, f.length() > 0);
        }
        Thread.sleep(50);
        offline();

        // Offline, the carousel pages and the four fixed rows come from the cached files.
        MainActivity main = mainTab(R.id.shop);
        assertEquals(2, carouselPages(main));
        assertEquals(4, adapter(main).getCount());
        Pull.up(list(main));
        // The pull-up shows the no-connection toast at once, and after the delay the list still
        // holds only the four rows.
        assertEquals("无网络连接，请稍后再试...", ShadowToast.getTextOfLatestToast());
        afterDelay();
        assertEquals(4, adapter(main).getCount());
    }

    @Test
    public void searchOpensTheProductList() {
        MainActivity main = mainTab(R.id.shop);
        EditText search = (EditText) main.findViewById(R.id.top_bar_searchev);
        // Input of only spaces is rejected with a toast, and no screen opens.
        search.setText("  ");
        main.findViewById(R.id.top_bar_searchiv).performClick();
        assertEquals("搜索内容为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Spaces around and between the characters are dropped: " 对 戒 " is sent as value "对戒" with
        // key "k", and the opened list shows the one matching product.
        search.setText(" 对 戒 ");
        main.findViewById(R.id.top_bar_searchiv).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CommodityListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("k", intent.getStringExtra("key"));
        assertEquals("对戒", intent.getStringExtra("value"));
        assertEquals(Arrays.asList("誓言对戒"), CommodityListTest.names(open(CommodityListActivity.class, intent)));
    }
}
