/*
 * Drives the app's WebView screens under Robolectric, where no page content runs. Each test checks
 * the URL a screen handed to its WebView and then calls the screen's JavaScript bridge object
 * directly, as page script would. Signed-in pages are expected to append the account token as a
 * uid query parameter, while the share test checks that the token stays out of what is shared. A
 * page's login request is completed by building LoginActivity from the recorded intent and feeding
 * its result back, and payment outcomes are read from log lines. Each test gets a started Backend
 * and a cleared log, and is signed out afterwards.
 */
package com.example.csmall.Activity.WebView;

import static com.example.csmall.testutil.Ui.awaitLog;
import static com.example.csmall.testutil.Ui.click;
import static com.example.csmall.testutil.Ui.mainTab;
import static com.example.csmall.testutil.Ui.next;
import static com.example.csmall.testutil.Ui.open;
import static com.example.csmall.testutil.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.csmall.Activity.CommodityListActivity;
import com.example.csmall.Activity.Fragment.Integration_Fragment;
import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.MainActivity;
import com.example.csmall.R;
import com.example.csmall.module.cart.ShoppingCartActivity;
import com.example.csmall.testutil.Backend;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import stub.server.Account;

/**
 * Web pages. Under Robolectric a WebView loads nothing: the tests check the URL it was
 * asked to load and call its JS bridge object ("briageToAndroid") as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobsTest {
    /**
     * Robolectric's application, used as the context for intents built by hand.
     */
    private Application app;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Clearing the log makes awaitLog and getLogsForTag see only this test's lines;
        // shareWebPage asserts exactly one share line, which leftovers from an earlier test would
        // break.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        // Signing out keeps a session from leaking into the next test, and several tests rely on
        // starting logged out.
        Backend.signOut();
    }

    /**
     * Robolectric loads nothing, so the last URL passed to the WebView is the only visible effect
     * of navigation and reloads.
     */
    private static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Returns the object the screen registered under this exact name; callers cast it to that
     * screen's own bridge class.
     */
    private static Object bridge(WebView web) {
        return shadowOf(web).getJavascriptInterface("briageToAndroid");
    }

    /** The page asked for a login (request 77): the user logs in on LoginActivity; its result comes back. */
    private static void logInFor(Activity game, Account a) {
        // Takes the pending start-for-result, so a page that started no login fails here.
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(77, asked.requestCode);
        // Building LoginActivity from the recorded intent keeps whatever extras the game passed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        type(login, R.id.login_phone, a.mobile);
        type(login, R.id.login_psd, a.password);
        login.findViewById(R.id.login_login).performClick();
        // The login button posts to Backend, and the activity only finishes with RESULT_OK once
        // that reply is handled, so the wait must come before the two checks.
        Backend.waitForHttp();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Hands the login's own result code and data back to the game, matched by the recorded
        // intent; this is what makes the game reload with the token.
        shadowOf(game).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /** An unpaid order of the user that the web page pays. */
    private static JsonObject unpaid(Account a) {
        JsonObject order = new JsonObject();
        // Deriving the id from the token keeps the orders of different test accounts apart in the
        // shared backend state.
        order.addProperty("id", "order-web-" + a.token);
        // The code reappears in the payment log as the out_trade_no prefix, so a mobile M gives
        // "WM-order".
        order.addProperty("code", "W" + a.mobile);
        order.addProperty("amount", "99.00");
        order.addProperty("currentStatus", "unpay");
        // Orders are appended under the same lock the other tests take on Backend.state() whenever
        // they change server data.
        synchronized (Backend.state()) {
            a.orders.add(order);
        }
        return order;
    }

    /** The points tab's help page loads with the token; its bridge opens login and the product list, and pays (unpaid). */
    @Test
    public void webPageBridge() throws Exception {
        Account a = Backend.signIn();
        JsonObject order = unpaid(a);
        MainActivity main = mainTab(R.id.integration);
        // The points tab's top bar right text starts the help page; next() returns that recorded
        // intent.
        main.findViewById(R.id.top_bar_right_text).performClick();
        WebViewActivity page = open(WebViewActivity.class, next());
        assertEquals("http://web.points.example/help/?id=3075&uid=" + a.token, loaded(page.webView));
        assertEquals("积分说明", ((TextView) page.findViewById(R.id.layout_share_top).findViewById(R.id.top_bar_title)).getText());

        WebViewActivity.InJavaScriptLocalObj js = (WebViewActivity.InJavaScriptLocalObj) bridge(page.webView);
        // This path leads to LoginActivity even though the account is signed in.
        js.startFunction("/user/center");
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        js.goProductList();
        assertEquals(CommodityListActivity.class.getName(), next().getComponent().getClassName());

        // Each payment call asks Backend about the order first, hence the wait before the log
        // check; the WeChat route ends in a sendReq log line of a PayReq.
        js.send("wechatAppPay", order.get("id").getAsString(), "99.00");
        Backend.waitForHttp();
        awaitLog("IWXAPI", "sendReq: PayReq");
        js.send("aliPay", order.get("id").getAsString(), "99.00");
        Backend.waitForHttp();
        // The Alipay route logs that the order was not paid, with code 6001 and an out_trade_no
        // made of the order code plus "-order".
        awaitLog("PayClient", "not paid: 6001 (order info: out_trade_no=\"W" + a.mobile + "-order\"");
        // Neither route changes the order, which stays unpay.
        assertEquals("unpay", order.get("currentStatus").getAsString());
    }

    /** A page opened logged out reloads the shop with the token once the user has logged in from it (listener kept through GC), and pays with that token. */
    @Test
    public void reloadsAfterLogin() {
        Account a = Backend.signIn();
        JsonObject order = unpaid(a);
        // The order is created while signed in, then the session ends so that the page opens
        // without a token.
        Backend.signOut();
        Intent intent = new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.PARAM_URL, "http://webshop.example/a");
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // Logged out, the URL is loaded exactly as given, with no uid appended.
        assertEquals("http://webshop.example/a", loaded(c.get().webView));
        // Several collections before the login give any listener the page holds only weakly a
        // chance to be dropped; the reload below then shows it was held strongly.
        for (int i = 0; i < 3; i++) {
            System.gc();
        }
        WebViewActivity.InJavaScriptLocalObj js = (WebViewActivity.InJavaScriptLocalObj) bridge(c.get().webView);
        js.startFunction("/user/center");
        LoginActivity login = open(LoginActivity.class, next());
        type(login, R.id.login_phone, a.mobile);
        type(login, R.id.login_psd, a.password);
        click(login, R.id.login_login);
        // Pausing and resuming is what makes the page notice the new login and reload.
        c.pause().resume();
        // The reload uses the shop host with only the uid, so the path from the intent is not
        // kept.
        assertEquals("http://webshop.example?uid=" + a.token, loaded(c.get().webView));
        // The bridge object taken before the login still pays for the earlier order, now under the
        // new session.
        js.send("aliPay", order.get("id").getAsString(), "99.00");
        awaitLog("PayClient", "not paid: 6001 (order info: out_trade_no=\"W" + a.mobile + "-order\"");
    }

    /** The share page (as the home image list opens it) shares its page, without the user's token, through the sharing stand-in. */
    @Test
    public void shareWebPage() {
        Account a = Backend.signIn();
        // Extras under these keys give the page its address, title, description and image, as the
        // home image list sends them.
        Intent intent = new Intent(app, ShareWebActivity.class)
                .putExtra("webUrl", "http://www.share.example/topic/1")
                .putExtra("titlename", "新品专题")
                .putExtra("PARAM_DESCRIPTION", "本周新品")
                .putExtra("imgUrl", "http://app.shop.example/img/banner-new.jpg");
        ShareWebActivity page = open(ShareWebActivity.class, intent);
        // The shown page carries the token even though the shared address must not.
        assertEquals("http://www.share.example/topic/1?uid=" + a.token, loaded(page.webView));

        page.findViewById(R.id.layout_share_top).findViewById(R.id.top_bar_right_img).performClick();
        assertEquals(1, ShadowLog.getLogsForTag("OnekeyShare").size());
        String shared = ShadowLog.getLogsForTag("OnekeyShare").get(0).msg;
        // The shared text holds the title, the description and the bare address as passed in,
        // without the uid query.
        assertTrue(shared, shared.contains("title=新品专题, text=本周新品, url=http://www.share.example/topic/1,"));
        assertFalse(shared, shared.contains(a.token));
    }

    /** The points tab's game page gets its login result back and opens the page it asked for with the token. */
    @Test
    public void gameFromPointsTab() {
        Account a = Backend.signIn();
        MainActivity main = mainTab(R.id.integration);
        // The game entry of the points tab starts GameWebView, whose WebView has the leftwebView
        // id.
        main.findViewById(R.id.integration_game).performClick();
        GameWebView game = open(GameWebView.class, next());
        WebView web = (WebView) game.findViewById(R.id.leftwebView);
        assertEquals("http://web.points.example/candyrain2?uid=" + a.token, loaded(web));

        ((GameWebView.InJavaScriptLocalObj) bridge(web)).startFunction("/game/candyrain2");
        logInFor(game, a);
        // After the result, the game loads the shop host followed by the requested path and the
        // token.
        assertEquals("http://webshop.example/game/candyrain2?uid=" + a.token, loaded(web));
    }

    /** The discovery tab's game (request 11) gets its login result back; its score result shows the points tab's spend sub-tab. */
    @Test
    public void gameFromDiscoveryTab() {
        Account a = Backend.signIn();
        MainActivity main = mainTab(R.id.discovery);
        main.findViewById(R.id.discovery_displaywall).performClick();
        // The discovery entry starts the game for result; the intent is kept so that the game's
        // result can be handed back to main below.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        TestHTML5WebView game = open(TestHTML5WebView.class, started.intent);
        assertEquals("http://appshop.mall.example/candyrain2?uid=" + a.token, loaded(game.webView));

        TestHTML5WebView.InJavaScriptLocalObj js = (TestHTML5WebView.InJavaScriptLocalObj) bridge(game.webView);
        js.startFunction("/candyrain2");
        logInFor(game, a);
        // The requested path is appended to the shop host with the token, as in the points-tab
        // game.
        assertEquals("http://webshop.example/candyrain2?uid=" + a.token, loaded(game.webView));

        // gameScore finishes the game; its result code and data are then forwarded to MainActivity
        // by hand.
        js.gameScore();
        assertTrue(game.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
        // MainActivity fetches data after the result, so the points tab is checked only after
        // Backend replies.
        Backend.waitForHttp();
        View points = main.findViewById(R.id.integration_secondline_lv);
        assertTrue(points.isShown());
        // Along with the spend list being shown, the static flag zhanORhua of Integration_Fragment
        // is expected to be 2.
        assertEquals(2, Integration_Fragment.zhanORhua);
    }

    /** A logged-out user who leaves the login a game page asked for stays on the game. */
    @Test
    public void gameLoginCancelledLoggedOut() {
        // Signing out first means a cancelled login leaves no token to reload with.
        Backend.signOut();
        GameWebView game = open(GameWebView.class,
                new Intent(app, GameWebView.class).putExtra("webUrl", "http://web.points.example/candyrain2"));
        WebView web = (WebView) game.findViewById(R.id.leftwebView);
        ((GameWebView.InJavaScriptLocalObj) bridge(web)).startFunction("/game/candyrain2");
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        // A cancelled result with null data must leave the loaded URL untouched.
        shadowOf(game).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("http://web.points.example/candyrain2", loaded(web));

        // The same cancel path is checked on the other game screen, which keeps its WebView in a
        // field.
        TestHTML5WebView html5 = open(TestHTML5WebView.class,
                new Intent(app, TestHTML5WebView.class).putExtra("webUrl", "http://appshop.mall.example/candyrain2"));
        ((TestHTML5WebView.InJavaScriptLocalObj) bridge(html5.webView)).startFunction("/candyrain2");
        asked = shadowOf(html5).getNextStartedActivityForResult();
        shadowOf(html5).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("http://appshop.mall.example/candyrain2", loaded(html5.webView));
    }

    /** The search page (nothing in the app starts it) searches the web shop and opens the cart. */
    @Test
    public void searchWebPage() {
        Intent intent = new Intent(app, SearchWebActivity.class).putExtra("webUrl", "http://webshop.example/product/");
        SearchWebActivity page = open(SearchWebActivity.class, intent);
        View bar = page.findViewById(R.id.layout_search_top);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((EditText) bar.findViewById(R.id.top_bar_searchev)).setText("钻石 戒指");
        bar.findViewById(R.id.top_bar_searchiv).performClick();
        // The keywords are form-encoded in UTF-8 and appended to the page's webUrl: the space
        // becomes "+" and each Chinese character becomes three percent-escaped bytes.
        assertEquals("http://webshop.example/product/?keywords=%E9%92%BB%E7%9F%B3+%E6%88%92%E6%8C%87", loaded(page.webView));
        bar.findViewById(R.id.top_bar_right_img).performClick();
        // The top bar's right image leads to the shopping cart.
        assertEquals(ShoppingCartActivity.class.getName(), next().getComponent().getClassName());
    }
}
