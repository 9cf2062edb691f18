/*
 * Robolectric tests for the product grid screen against the local backend. They cover paging by
 * pull-up, the sort popup, the filter popup with its live result count, search from the top bar,
 * and the intent extras other screens use to open the list. Helpers open the screen with optional
 * key/value extras, read product names from the grid's adapter, and pick filter options by their
 * text. Each action that sends a request is followed by Backend.waitForHttp() before any
 * assertion. offline() and setNetwork() switch the emulated connectivity for the first-load case.
 */
package com.example.csmall.Activity;

import static com.example.csmall.testutil.Ui.click;
import static com.example.csmall.testutil.Ui.latestPopup;
import static com.example.csmall.testutil.Ui.offline;
import static com.example.csmall.testutil.Ui.setNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.Util.CsmallUtils;
import com.example.csmall.model.mall.CommodityListMode;
import com.example.csmall.module.mall.CommodityDetailActivity;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.Pull;
import com.example.csmall.testutil.Ui;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import stub.server.State;

/** Product list: sort, filter with the live count, search, pages, entry keys. */
@RunWith(RobolectricTestRunner.class)
public class CommodityListTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** The list as the callers start it: extras "key"/"value" (none for the whole list). */
    private static CommodityListActivity open(String key, String value) {
        // With key null neither extra is put, which opens the unfiltered list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityListActivity.class);
        if (key != null) {
            intent.putExtra("key", key);
            intent.putExtra("value", value);
        }
        return Ui.open(CommodityListActivity.class, intent);
    }

    private static PullToRefreshGridView grid(CommodityListActivity a) {
        return (PullToRefreshGridView) a.findViewById(R.id.commodity_list_grid_view);
    }

    /** The product names the grid shows, in order. */
    public static List<String> names(CommodityListActivity a) {
        ListAdapter adapter = grid(a).getRefreshableView().getAdapter();
        List<String> out = new ArrayList<>();
        // The null check ends the loop when the grid has no adapter yet, giving an empty list
        // instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(((CommodityListMode.DataList) adapter.getItem(i)).name);
        }
        return out;
    }

    @Test
    public void sortsAndPages() {
        CommodityListActivity a = open(null, null);
        assertEquals(Arrays.asList("玫瑰金手链", "珍珠耳钉"), names(a));
        // The first page shows two products. Two more pulls bring all six, and after that Pull.up
        // returns false.
        assertTrue(Pull.up(grid(a)));
        Backend.waitForHttp();
        // Opening the sort window (and closing it unused) keeps the paging where it was.
        a.findViewById(R.id.sort).performClick();
        latestPopup().dismiss();
        assertTrue(Pull.up(grid(a)));
        Backend.waitForHttp();
        List<String> all = names(a);
        assertEquals(Arrays.asList("玫瑰金手链", "珍珠耳钉", "星空钻石项链", "经典六爪戒托", "誓言对戒", "简约四爪戒托"), all);
        assertFalse("every product loaded", Pull.up(grid(a)));

        a.findViewById(R.id.sort).performClick();
        // Each sort option reloads the list from its first page, so only two names are shown after
        // the six loaded before.
        click(latestPopup().getContentView(), R.id.price);
        assertEquals("价格从高到低", ((TextView) a.findViewById(R.id.sort)).getText().toString());
        assertEquals(Arrays.asList("星空钻石项链", "誓言对戒"), names(a));
        // A second sort replaces the first one.
        a.findViewById(R.id.sort).performClick();
        click(latestPopup().getContentView(), R.id.sales);
        assertEquals(Arrays.asList("珍珠耳钉", "誓言对戒"), names(a));
        a.findViewById(R.id.sort).performClick();
        click(latestPopup().getContentView(), R.id.price_low_to_high);
        assertEquals(Arrays.asList("珍珠耳钉", "玫瑰金手链"), names(a));
        a.findViewById(R.id.sort).performClick();
        click(latestPopup().getContentView(), R.id.comprehensive);
        assertEquals(Arrays.asList("玫瑰金手链", "珍珠耳钉"), names(a));

        // A tap on a product opens its detail.
        View cell = grid(a).getRefreshableView().getAdapter().getView(1, null, grid(a).getRefreshableView());
        cell.findViewById(R.id.grid_view_image).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CommodityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("P002", detail.getStringExtra("BUNDLE_KEY_PARAM"));
    }

    /** Picks the option shown as text in a filter group's grid. */
    private static void pick(ExpandableListView list, int group, String text) {
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // Each filter group has a single child, a grid of options. Each option is a map whose
        // "text" entry is the label shown.
        GridView grid = (GridView) groups.getChildView(group, 0, true, null, list).findViewById(R.id.grid_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (text.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("text"))) {
                // Clicks with the cell view, its position and the position as id, as a tap would,
                // then waits so the count request can return.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                Backend.waitForHttp();
                return;
            }
        }
        // Fails and names the missing text, rather than quietly picking nothing.
        throw new AssertionError("no option " + text);
    }

    @Test
    public void filterShowsTheLiveCountAndChangesTheList() {
        CommodityListActivity a = open(null, null);
        a.findViewById(R.id.screen).performClick();
        PopupWindow popup = latestPopup();
        ExpandableListView list = (ExpandableListView) popup.getContentView().findViewById(R.id.screen_expand_list);
        TextView count = (TextView) list.findViewById(R.id.total_size);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount()); // 品牌, 款式, 材质

        pick(list, 0, "臻爱");
        // After each pick the count comes from the backend: brand 臻爱 alone, then with 戒指, then
        // with 铂金, gives three results each time.
        assertEquals("3个结果", count.getText().toString());
        pick(list, 1, "戒指");
        assertEquals("3个结果", count.getText().toString());
        pick(list, 2, "铂金");
        assertEquals("3个结果", count.getText().toString());
        ((EditText) list.findViewById(R.id.low_price)).setText("3000");
        click(list, R.id.ok);
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("誓言对戒"), names(a));

        // After a filter that finds nothing, new choices still count and filter.
        a.findViewById(R.id.screen).performClick();
        ((EditText) list.findViewById(R.id.low_price)).setText("");
        // With the price cleared, picking 耳饰 in the style group gives an empty list.
        pick(list, 1, "耳饰");
        click(list, R.id.ok);
        assertTrue(names(a).isEmpty());
        a.findViewById(R.id.screen).performClick();
        pick(list, 1, "戒指");
        // Picking 戒指 again and choosing 18K金 in the material group gives 2, so the count still
        // updates after an empty result.
        pick(list, 2, "18K金");
        assertEquals("2个结果", count.getText().toString());
        click(list, R.id.ok);
        assertEquals(Arrays.asList("经典六爪戒托", "简约四爪戒托"), names(a));

        // Search from the list's own bar; nothing found shows the empty view.
        ((EditText) a.findViewById(R.id.top_bar_searchev)).setText("不存在的商品");
        // The search icon sits in the top bar, so it is looked up from the decor view.
        click(a.getWindow().getDecorView(), R.id.top_bar_searchiv);
        assertTrue(names(a).isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_data).getVisibility());
        ((EditText) a.findViewById(R.id.top_bar_searchev)).setText("珍珠");
        click(a.getWindow().getDecorView(), R.id.top_bar_searchiv);
        assertEquals(Arrays.asList("珍珠耳钉"), names(a));
        assertEquals(View.GONE, a.findViewById(R.id.no_data).getVisibility());
    }

    /** The keys other screens open the list with: brand, product ids (CsmallUtils), coupon. */
    @Test
    public void entryKeys() {
        // Key b with a brand id lists only that brand's products.
        assertEquals(Arrays.asList("经典六爪戒托", "誓言对戒"), names(open("b", "9a1b3c5d7e9f1a3b5c7d9e1f3a5b7c9d")));

        CommodityListActivity any = open("k", "戒");
        // switchOtherActivity with type productList and a comma-separated id list starts the list
        // screen; the started intent is then opened to check which products it shows.
        CsmallUtils.switchOtherActivity(any, "productList",
                "1b9eb461fe051608000022870c55c8e0,a1c3e5f7090b1d3f5a7c9e1b3d5f7a9c");
        assertEquals(Arrays.asList("玫瑰金手链", "星空钻石项链"), names(Ui.open(CommodityListActivity.class, shadowOf(any).getNextStartedActivity())));

        JsonObject coupon = new JsonObject();
        coupon.addProperty("id", "coupon-test-pearl");
        coupon.addProperty("productIds", "[\"b2d4f6a8c0e2a4c6e8b0d2f4a6c8e0b2\"]");
        // The coupon is added under the state lock and removed in finally, so later tests see the
        // state without it even if the assertion fails.
        synchronized (State.get()) {
            State.get().coupons.add(coupon);
        }
        try {
            assertEquals(Arrays.asList("珍珠耳钉"), names(open("cid", "coupon-test-pearl")));
        } finally {
            synchronized (State.get()) {
                State.get().coupons.remove(coupon);
            }
        }
    }

    /** Offline at the start: the sort and filter buttons don't crash; retry loads the list. */
    @Test
    public void beforeTheFirstLoad() {
        // The value from offline() is later given back to setNetwork; when it is null, a connected
        // Wi-Fi NetworkInfo is built instead.
        NetworkInfo network = offline();
        CommodityListActivity a = open("k", "对戒");
        assertEquals("网络未连接,请连接网络重试..",
                ((TextView) a.findViewById(R.id.progress_tiptext)).getText().toString());
        a.findViewById(R.id.screen).performClick();
        // With no list loaded, the filter button opens no popup, while the sort popup still opens.
        assertNull(latestPopup());
        a.findViewById(R.id.sort).performClick();
        latestPopup().dismiss();

        setNetwork(network != null ? network : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // After a tap on iv_load, the list for key k with 对戒 shows one product and the loading
        // view is hidden.
        click(a.getWindow().getDecorView(), R.id.iv_load);
        assertEquals(Arrays.asList("誓言对戒"), names(a));
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
        // The options in the groups after the first come from the loaded products, here only the
        // ring's style and material.
        assertEquals(new HashSet<>(Arrays.asList("戒指", "铂金")), attributeNames(a));
    }

    private static HashSet<String> attributeNames(CommodityListActivity a) {
        a.findViewById(R.id.screen).performClick();
        ExpandableListView list = (ExpandableListView) latestPopup().getContentView().findViewById(R.id.screen_expand_list);
        HashSet<String> out = new HashSet<>();
        // Starts at group 1 to skip the brand group.
        for (int g = 1; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            GridView grid = (GridView) list.getExpandableListAdapter().getChildView(g, 0, true, null, list)
                    .findViewById(R.id.grid_view);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                out.add((String) ((Map<?, ?>) grid.getAdapter().getItem(i)).get("text"));
            }
        }
        return out;
    }
}
