/*
 * Robolectric tests for the home tab of MainActivity: paging and refreshing its image list, its
 * share page, the database cache used offline, a failed load, and three shortcut buttons. Expected
 * titles are read from the stub server's State catalogue through catalogueTitles, and titles reads
 * what the HomeImageAdapter shows, so the assertions follow the served data rather than fixed
 * strings. Tests that change the shared catalogue or the static UrlHelper.MallProduct put it back
 * in a finally block, so later tests see the usual backend.
 */
package com.example.csmall.Activity.Fragment;

import static com.example.csmall.testutil.Ui.adapter;
import static com.example.csmall.testutil.Ui.offline;
import static com.example.csmall.testutil.Ui.open;
import static com.example.csmall.testutil.Ui.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.example.csmall.Activity.CommodityListActivity;
import com.example.csmall.Activity.CommodityListTest;
import com.example.csmall.Activity.WebView.ShareWebActivity;
import com.example.csmall.Activity.WebView.WebViewActivity;
import com.example.csmall.MainActivity;
import com.example.csmall.R;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.adapter.HomeImageAdapter;
import com.example.csmall.component.db.CSMallDBHelper;
import com.example.csmall.model.HomeFragmentInfo;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.Pull;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.State;

/** Home image list (pages, refresh, offline cache, share page) and home shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    private static PullToRefreshListView homeList(MainActivity main) {
        return (PullToRefreshListView) main.findViewById(R.id.home_web_listview);
    }

    /**
     * Returns an empty list when the ListView has no adapter yet, as after a failed first load.
     */
    private static List<String> titles(MainActivity main) {
        HomeImageAdapter home = (HomeImageAdapter) adapter(homeList(main).getRefreshableView());
        List<String> out = new ArrayList<>();
        if (home == null) {
            return out;
        }
        for (int i = 0; i < home.getCount(); i++) {
            out.add(home.getItem(i).title);
        }
        return out;
    }

    /**
     * Titles of catalogue entries from index from up to to, clipped to the catalogue size; with 12
     * images, (0, 10) gives ten titles and (0, 12) gives all twelve.
     */
    private static List<String> catalogueTitles(int from, int to) {
        List<String> out = new ArrayList<>();
        List<JsonObject> images = State.get().catalog.homeImages;
        for (int i = from; i < Math.min(to, images.size()); i++) {
            out.add(images.get(i).get("title").getAsString());
        }
        return out;
    }

    @Test
    public void homeListPagesRefreshAndSharePage() {
        List<JsonObject> images = State.get().catalog.homeImages;
        List<JsonObject> added = new ArrayList<>();
        // With the nine added entries the first page is 10 titles, and the second brings the list
        // to 12, after which a third pull adds nothing.
        for (int i = 0; i < 9; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", "home-test-" + i);
            o.addProperty("title", "专题" + i);
            o.addProperty("img", "/img/home-test-" + i + ".jpg");
            o.addProperty("url", "/share/home-test-" + i + ".html");
            added.add(o);
        }
        // The catalogue list is changed under the State lock, and the same lock is taken in
        // finally to remove the added entries.
        synchronized (State.get()) {
            images.addAll(added);
        }
        try {
            MainActivity main = open(MainActivity.class);
            assertEquals(catalogueTitles(0, 10), titles(main));

            assertTrue(Pull.up(homeList(main)));
            Backend.waitForHttp();
            assertEquals(catalogueTitles(0, 12), titles(main));

            Pull.up(homeList(main));
            Backend.waitForHttp();
            // A pull past the last page shows a toast and leaves the count at 12.
            assertEquals("数据加载完毕", ShadowToast.getTextOfLatestToast());
            assertEquals(12, titles(main).size());

            // Pull-down replaces the list with the first page again, dropping the second page.
            Pull.down(homeList(main));
            Backend.waitForHttp();
            assertEquals(catalogueTitles(0, 10), titles(main));

            // A tap on a picture opens its page to share.
            View row = row(homeList(main).getRefreshableView(), 1);
            // The picture in row 1 opens ShareWebActivity with its title, description, page URL
            // and image URL; the URLs are checked only by ending or substring, so the host in
            // front does not matter.
            row.findViewById(R.id.home_productiv1).performClick();
            Intent share = shadowOf(main).getNextStartedActivity();
            assertEquals(ShareWebActivity.class.getName(), share.getComponent().getClassName());
            assertEquals("婚嫁季", share.getStringExtra("titlename"));
            assertEquals("誓言对戒限时优惠", share.getStringExtra("PARAM_DESCRIPTION"));
            assertTrue(share.getStringExtra("webUrl").endsWith("/share/home-wedding.html"));
            assertTrue(share.getStringExtra("imgUrl").contains("/img/home-wedding.jpg"));
        } finally {
            synchronized (State.get()) {
                images.removeAll(added);
            }
        }
    }

    /** The rows of the last answer are cached (only those) and shown when offline. */
    @Test
    public void offlineShowsTheCachedPage() throws Exception {
        MainActivity main = open(MainActivity.class);
        Pull.down(homeList(main));
        Backend.waitForHttp();
        List<String> expected = catalogueTitles(0, 10);
        assertEquals(expected, titles(main));
        List<String> cached = new ArrayList<>();
        // The cache is polled every 20 ms, for at most 5000 ms, until the DAO rows match the shown
        // titles; on timeout the assertion below reports the difference.
        for (int waited = 0; waited < 5000 && !cached.equals(expected); waited += 20) {
            Thread.sleep(20);
            cached.clear();
            for (HomeFragmentInfo.data d : CSMallDBHelper.getHelper().getHomeDao().queryForAll()) {
                cached.add(d.title);
            }
        }
        assertEquals(expected, cached);

        // From here on requests fail, so the new MainActivity can show rows only from the cache.
        offline();
        MainActivity offline = open(MainActivity.class);
        assertEquals(expected, titles(offline));
        // Pull-up on cached rows reloads page 1 (from the cache again) instead of appending.
        Pull.up(homeList(offline));
        Backend.waitForHttp();
        // The same ten titles after the pull show that nothing was appended.
        assertEquals(expected, titles(offline));
    }

    @Test
    public void failedLoadIsReported() {
        // MallProduct is a static URL, so pointing it at a path the backend does not serve makes
        // the home load fail; finally restores it for later tests.
        String path = UrlHelper.MallProduct;
        UrlHelper.MallProduct = path.replace("image_list", "no_such_list");
        try {
            MainActivity main = open(MainActivity.class);
            // The failure shows a toast and leaves the list with no rows.
            assertEquals("获取网络数据失败", ShadowToast.getTextOfLatestToast());
            assertTrue(titles(main).isEmpty());
        } finally {
            UrlHelper.MallProduct = path;
        }
    }

    @Test
    public void shortcuts() {
        MainActivity main = open(MainActivity.class);
        // The new-products shortcut starts CommodityListActivity sorted by creation time, newest
        // first, and that intent is then opened to check the list it produces.
        main.findViewById(R.id.home_newproduct_lv).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(CommodityListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("o", list.getStringExtra("key"));
        assertEquals("createTime_desc", list.getStringExtra("value"));
        assertEquals(Arrays.asList("星空钻石项链", "玫瑰金手链"), CommodityListTest.names(open(CommodityListActivity.class, list)));

        // The DIY shortcut opens a WebViewActivity with a fixed URL.
        main.findViewById(R.id.home_diy_lv).performClick();
        Intent diy = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), diy.getComponent().getClassName());
        assertEquals("http://appshop.mall.example/?p=diy", diy.getStringExtra("webUrl"));

        // Sign-in opens the points tab on its "earn" page.
        main.findViewById(R.id.home_registration_lv).performClick();
        // Sign-in sends a request, so the wait comes before the visibility checks on the points
        // tab.
        Backend.waitForHttp();
        assertEquals(View.VISIBLE, main.findViewById(R.id.integration_fourline_lv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.integration_secondline_lv).getVisibility());
    }
}
