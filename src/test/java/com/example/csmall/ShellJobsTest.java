/*
 * Exercises the app's main screen under Robolectric, with the backend from Backend.start()
 * answering its requests. It covers opening MainActivity, switching the five bottom tabs, the side
 * menu filled from the server, the top-bar cart button, the back-key exit rule, routing of push
 * bundles, the update download and the debug screen. Expected values are read from
 * Backend.state().catalog, so the assertions follow whatever the backend serves rather than fixed
 * data. Tests that change shared state (the release on the server, the debuggable flag, the chosen
 * server) restore it in finally blocks so later tests start from the same point.
 */
package com.example.csmall;

import static com.example.csmall.testutil.Ui.next;
import static com.example.csmall.testutil.Ui.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.csmall.Activity.CommodityListActivity;
import com.example.csmall.Activity.Coupon.CouponsActivity;
import com.example.csmall.Activity.CrowdFundListActivity;
import com.example.csmall.Activity.DiamondCustomeActivity;
import com.example.csmall.Activity.Fragment.Discovery_Fragment;
import com.example.csmall.Activity.Fragment.Home_Fragment;
import com.example.csmall.Activity.Fragment.Integration_Fragment;
import com.example.csmall.Activity.Fragment.Mall_Fragmetnt;
import com.example.csmall.Activity.Fragment.Person_Fragment;
import com.example.csmall.Activity.Person.PersonGiftActivity;
import com.example.csmall.Activity.WebView.WebViewActivity;
import com.example.csmall.Util.CsmallUtils;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.CommonPrefHelper;
import com.example.csmall.business.network.HttpConstant;
import com.example.csmall.hide.HiddenActivity;
import com.example.csmall.module.cart.ShoppingCartActivity;
import com.example.csmall.module.mall.CommodityDetailActivity;
import com.example.csmall.module.mall.CrowdFundActivity;
import com.example.csmall.server.VersionService;
import com.example.csmall.testutil.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.zip.ZipFile;

import stub.server.Catalog;

/** Start and shell: MainActivity, its tabs, menu, cart icon, back key, push, update, debug screen. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * The Application Robolectric creates for each test; used for resources, for launching intents
     * and, through shadowOf, for the services started from it.
     */
    private Application app;

    /**
     * Backend.start() has to run before any screen opens, because MainActivity asks the backend
     * for the menu and the release while it is being created.
     */
    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Walks the support fragment manager's list, skipping null slots and hidden fragments, and
     * returns the single visible one, or null if none is visible. A second visible fragment fails
     * the test, which enforces that tabs switch by hide/show so exactly one tab is on screen at a
     * time.
     */
    private Fragment shown(MainActivity main) {
        Fragment visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && !f.isHidden()) {
                assertNull("one tab at a time", visible);
                visible = f;
            }
        }
        return visible;
    }

    /**
     * Only works for explicit intents: an intent without a component would throw a
     * NullPointerException here.
     */
    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The application's start, then MainActivity with the home tab; the menu is filled, no update offered. */
    @Test
    public void startShowsHomeTab() {
        MainActivity main = open(MainActivity.class);
        assertTrue(shown(main) instanceof Home_Fragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tb_main).getVisibility());
        // The home button's background must be the highlight colour, which marks it as the
        // selected tab at start.
        assertEquals(app.getResources().getColor(R.color.main_bottom_background_change),
                ((ColorDrawable) main.findViewById(R.id.home).getBackground()).getColor());
        assertTrue(shown(main).getView().findViewById(R.id.home_web_listview).isShown());
        // One menu group per catalog menu shows that the menu was fetched and bound while the
        // activity was being set up.
        assertEquals(Backend.state().catalog.menus.size(), main.adapter.getGroupCount());
        // The server's release is this one: no update dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Each tab's fragment is added once, then hidden and shown; top bar and menu drag per tab. */
    @Test
    public void fiveTabs() {
        MainActivity main = open(MainActivity.class);
        // Home is the last entry, so the loop ends back on the starting tab; that lets the check
        // after the loop compare fragment instances.
        int[] tabs = {R.id.shop, R.id.discovery, R.id.integration, R.id.personal, R.id.home};
        Class<?>[] fragments = {Mall_Fragmetnt.class, Discovery_Fragment.class,
                Integration_Fragment.class, Person_Fragment.class, Home_Fragment.class};
        Fragment home = shown(main);
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // A tab may request its data when it is first shown, so the answers are awaited before
            // its view is inspected.
            Backend.waitForHttp();
            assertEquals(fragments[i], shown(main).getClass());
            // The top bar is visible only on the home tab and GONE on the other four.
            assertEquals(tabs[i] == R.id.home ? View.VISIBLE : View.GONE,
                    main.findViewById(R.id.tb_main).getVisibility());
            // isCehua is true only for home and shop, so the side menu can be dragged open on
            // those two tabs and on no others.
            assertEquals(tabs[i] == R.id.home || tabs[i] == R.id.shop, main.menu.isCehua);
        }
        // The same instance shows that going back to home reuses the first fragment instead of
        // creating a new one.
        assertSame(home, shown(main));
        // Five fragments after five clicks means each tab's fragment was added exactly once and
        // then only hidden or shown.
        assertEquals(5, main.getSupportFragmentManager().getFragments().size());
    }

    /** The left menu comes from the server, the top-left icon opens it, an entry opens its screen, back closes it. */
    @Test
    public void leftMenu() {
        MainActivity main = open(MainActivity.class);
        Catalog.Menu block = Backend.state().catalog.menus.get(0);
        // The first item of the first menu block links to a product through hrefValue; that
        // product's name and id are what the row and the opened screen must show.
        Catalog.Product product = Backend.state().catalog.product(block.items.get(0).hrefValue);
        ExpandableListView list = main.expandableListView;
        assertEquals(block.name, main.adapter.getGroup(0).name);

        main.findViewById(R.id.btn_top_left).performClick();
        // One second of looper time lets the menu's opening scroll finish; a scrollX of 0 then
        // means it is fully open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.menu.isOpen);
        assertEquals(0, main.menu.getScrollX());

        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Once group 0 is expanded, list position 0 is the group header and position 1 is its
        // first child.
        View row = list.getChildAt(1);
        assertEquals(product.name, ((TextView) row.findViewById(R.id.left_menu_child_name)).getText());
        row.performClick();
        Intent opened = next();
        assertEquals(CommodityDetailActivity.class.getName(), target(opened));
        assertEquals(product.id, opened.getStringExtra(CommodityDetailActivity.BUNDLE_KEY_PARAM));

        // With the menu open, back only closes the menu: the activity keeps running and no exit
        // toast appears.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(main.menu.isOpen);
        assertFalse(main.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    /** The cart icon of the top bar opens the cart screen. */
    @Test
    public void cartIcon() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.btn_top_right_1).performClick();
        Intent cart = next();
        assertEquals(ShoppingCartActivity.class.getName(), target(cart));
        ShoppingCartActivity screen = open(ShoppingCartActivity.class, cart);
        // The expected title is the cart screen's own heading, which shows the intent really
        // opened that screen.
        assertEquals("购物车", ((TextView) screen.findViewById(R.id.top_bar_title)).getText());
    }

    /** Back once shows the toast, twice within a second exits; other keys go on to the system. */
    @Test
    public void backTwiceExits() throws InterruptedException {
        MainActivity main = open(MainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed (true) and only shows the exit hint.
        assertTrue(main.dispatchKeyEvent(back));
        assertEquals("连按两次才能退出金猫银猫 哦，亲！", ShadowToast.getTextOfLatestToast());
        // MainActivity times the presses with the wall clock.
        Thread.sleep(1100);
        main.dispatchKeyEvent(back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // This press comes straight after the previous one, inside the window, so the activity
        // finishes.
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());

        // Keys other than back are not consumed, so dispatchKeyEvent returns false and the system
        // handles them.
        assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    /** A push bundle opens its screen from MainActivity; every HttpConstant type through CsmallUtils. */
    @Test
    public void pushBundleOpensScreen() {
        String productId = Backend.state().catalog.products.get(0).id;
        Bundle push = new Bundle();
        push.putString(HttpConstant.PUSH_OPEN_TYPE, "PRODUCT");
        push.putString(HttpConstant.PUSH_PKG_CONTENT, productId);
        // The push extras go in under the "bundle" key of the launch intent; MainActivity reads
        // them during setup and opens the product screen right away.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("bundle", push)).setup().get();
        Backend.waitForHttp();
        Intent opened = next();
        assertEquals(CommodityDetailActivity.class.getName(), target(opened));
        assertEquals(productId, opened.getStringExtra(CommodityDetailActivity.BUNDLE_KEY_PARAM));
        // Handling the push leaves the home tab in place under the opened screen.
        assertTrue(shown(main) instanceof Home_Fragment);

        // Columns: push type, content, expected activity, and the key CommodityListActivity should
        // receive, or null where no key is checked.
        Object[][] cases = {
                {HttpConstant.PRODUCT_LIST_TYPR, "p1,p2", CommodityListActivity.class, CommodityListActivity.KEY_NEW_PRODUCT_IDS},
                {HttpConstant.BRAND_LIST_TYPR, "b1", CommodityListActivity.class, CommodityListActivity.KEY_BRAND},
                {HttpConstant.HTML_TYPE, "http://webshop.example/a", WebViewActivity.class, null},
                {HttpConstant.DIAMOND_DIY, "", DiamondCustomeActivity.class, null},
                {HttpConstant.CROWD_FUND, "", CrowdFundListActivity.class, null},
                {HttpConstant.GET_COUPONS_TYPE, "", CouponsActivity.class, null},
                {HttpConstant.GET_GIFT_TYPE, "", PersonGiftActivity.class, null},
        };
        for (Object[] c : cases) {
            CsmallUtils.switchOtherActivity(app, (String) c[0], (String) c[1]);
            Intent intent = next();
            assertEquals((String) c[0], ((Class<?>) c[2]).getName(), target(intent));
            // switchOtherActivity is given the application context, which has no task of its own,
            // so every intent it starts must carry FLAG_ACTIVITY_NEW_TASK.
            assertTrue(c[0] + " from the application starts a task",
                    (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // The web screen gets the content as its URL; list screens get both the key and the
            // content as the list's key/value pair.
            if (c[2] == WebViewActivity.class) {
                assertEquals(c[1], intent.getStringExtra(WebViewActivity.PARAM_URL));
            } else if (c[3] != null) {
                assertEquals(c[3], intent.getStringExtra(CommodityListActivity.COMODITY_LIST_KEY));
                assertEquals(c[1], intent.getStringExtra(CommodityListActivity.COMODITY_LIST_VALUE));
            }
        }
        // A null type and an unknown type both start nothing; the single assertNull(next())
        // afterwards covers both calls.
        CsmallUtils.switchOtherActivity(app, null, "x");
        CsmallUtils.switchOtherActivity(app, "unknown", "x");
        assertNull(next());
    }

    /** A newer release on the server → update dialog at start → VersionService downloads the apk and opens the installer. */
    @Test
    public void versionUpdate() throws Exception {
        Catalog.Release release = Backend.state().catalog.release;
        int code = release.versionCode;
        String name = release.versionName;
        // Raising the version code by one makes the server's release newer than the installed one.
        // The change is made while holding Backend.state()'s lock and undone in finally, so later
        // tests again see no update.
        synchronized (Backend.state()) {
            release.versionCode = code + 1;
            release.versionName = "9.9";
        }
        try {
            open(MainActivity.class);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Pressing OK closes the dialog and starts VersionService to fetch the new package.
            dialog.findViewById(R.id.ok).performClick();
            assertFalse(dialog.isShowing());
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(VersionService.class.getName(), target(service));

            // create() starts the download. The loop below polls up to 500 times at 10 ms, about
            // five seconds, idling the main looper each time so posted results can run, until the
            // installer intent shows up.
            Robolectric.buildService(VersionService.class, service).create();
            Intent install = null;
            for (int i = 0; i < 500 && install == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                install = next();
            }
            assertNotNull("installer opened", install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The data path must name a file that opens as a zip and contains release.txt, which
            // shows the downloaded package was written out in full.
            assertEquals("application/vnd.android.package-archive", install.getType());
            try (ZipFile apk = new ZipFile(new File(install.getData().getPath()))) {
                assertNotNull(apk.getEntry("release.txt"));
            }
            // After handing the file to the installer, the service stops itself.
            assertEquals(VersionService.class.getName(), target(shadowOf(app).getNextStoppedService()));
        } finally {
            synchronized (Backend.state()) {
                release.versionCode = code;
                release.versionName = name;
            }
        }
    }

    /** Five quick discovery taps open the debug screen only when debuggable; server switch, header echo, shortcuts. */
    @Test
    public void hiddenDebugScreen() {
        MainActivity main = open(MainActivity.class);
        View discovery = main.findViewById(R.id.discovery);
        for (int i = 0; i < 5; i++) {
            discovery.performClick();
        }
        // Without FLAG_DEBUGGABLE, five quick taps open nothing.
        assertNull(next());

        ApplicationInfo info = app.getApplicationInfo();
        // The flag is set directly on the application's info; the finally block clears it and
        // switches the server back to normal.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            for (int i = 0; i < 5; i++) {
                discovery.performClick();
            }
            Intent hiddenIntent = next();
            assertEquals(HiddenActivity.class.getName(), target(hiddenIntent));
            HiddenActivity hidden = Robolectric.buildActivity(HiddenActivity.class, hiddenIntent).setup().get();

            assertTrue(((RadioButton) hidden.findViewById(R.id.rb_hidden_normal_server)).isChecked());
            // Choosing the test server rewrites UrlHelper's static URLs to TEST_HOST and stores 1
            // as the server preference. A freshly built HiddenActivity reads that preference, so
            // its test radio starts checked.
            hidden.findViewById(R.id.rb_hidden_test_server).performClick();
            assertEquals(UrlHelper.TEST_HOST + "/home/lefMenuList", UrlHelper.LeftMenuListGet);
            assertEquals(1, CommonPrefHelper.getInstance().getServer());
            HiddenActivity again = Robolectric.buildActivity(HiddenActivity.class).setup().get();
            assertTrue(((RadioButton) again.findViewById(R.id.rb_hidden_test_server)).isChecked());
            // Switching back sets the URLs to NORMAL_HOST and stores 0 again.
            hidden.findViewById(R.id.rb_hidden_normal_server).performClick();
            assertEquals(UrlHelper.NORMAL_HOST + "/home/lefMenuList", UrlHelper.LeftMenuListGet);
            assertEquals(0, CommonPrefHelper.getInstance().getServer());

            hidden.findViewById(R.id.hidden_btn_http_header).performClick();
            Backend.waitForHttp();
            // The header button shows the request headers in a dialog. The text is lowercased so
            // the checks hold whatever case the header names are sent in.
            String headers = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                    .getText().toString().toLowerCase();
            assertTrue(headers, headers.contains("\"phone-type\":\"android\""));
            assertTrue(headers, headers.contains("\"version-code\":\"11\""));

            // The crowdfunding shortcut passes the id of the catalog's first crowdfunding entry
            // under the BUNDLE_KEY_CROWD_FUND extra.
            hidden.findViewById(R.id.hidden_btn_crowdfund).performClick();
            Intent crowdFund = next();
            assertEquals(CrowdFundActivity.class.getName(), target(crowdFund));
            assertEquals(Backend.state().catalog.crowdFunding.get(0).get("id").getAsString(),
                    crowdFund.getStringExtra("BUNDLE_KEY_CROWD_FUND"));
            hidden.findViewById(R.id.hidden_btn_shoppingcart).performClick();
            assertEquals(ShoppingCartActivity.class.getName(), target(next()));
        } finally {
            // Restored even when an assertion fails, because the flag and the UrlHelper statics
            // would otherwise carry over into other tests in the same run.
            info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
            UrlHelper.setServerNormal();
        }
    }
}
