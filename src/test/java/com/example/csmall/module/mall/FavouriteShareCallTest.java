/*
 * Checks the heart and share buttons and the customer-service row on the page for product P001.
 * With a session, the heart updates the account's favourites on the stub backend and swaps its
 * drawable between the plain and pressed icons; the tests read this back through the resource id
 * the drawable was created from. Without a session, the heart opens the login screen instead.
 * Sharing is checked through what it logs, and the service row through the dial intent it starts.
 */
package com.example.csmall.module.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;

import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.R;
import com.example.csmall.testutil.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Account;

/** Favourite on/off (login first), share a product and call customer service. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteShareCallTest {
    /**
     * Server-side id of product P001. The backend's favourites list holds this id, not the product
     * code.
     */
    private static final String P001_ID = "a1c3e5f7090b1d3f5a7c9e1b3d5f7a9c";

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void heartAddsAndRemovesTheFavourite() {
        Account user = Backend.signIn();
        CommodityDetailActivity a = ProductDetailTest.open("P001");
        ImageView heart = (ImageView) a.findViewById(R.id.iv_top_love);
        assertEquals(R.drawable.icon_love, shadowOf(heart.getDrawable()).getCreatedFromResId());

        heart.performClick();
        Backend.waitForHttp();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(user.favouriteGoods.contains(P001_ID));
        assertEquals(R.drawable.icon_love_pr, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // a page opened later shows the stored state
        ImageView again = (ImageView) ProductDetailTest.open("P001").findViewById(R.id.iv_top_love);
        assertEquals(R.drawable.icon_love_pr, shadowOf(again.getDrawable()).getCreatedFromResId());

        // The heart of the first page is tapped again; that page still shows the item as a
        // favourite, so this tap removes it.
        heart.performClick();
        Backend.waitForHttp();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertFalse(user.favouriteGoods.contains(P001_ID));
    }

    @Test
    public void heartWithoutLoginOpensTheLoginScreen() {
        Backend.signOut();
        CommodityDetailActivity a = ProductDetailTest.open("P001");
        a.findViewById(R.id.iv_top_love).performClick();
        Backend.waitForHttp();
        // The login screen is started, and no toast is shown.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareLogsWhatWouldBeSharedAndServiceOpensTheDialer() {
        CommodityDetailActivity a = ProductDetailTest.open("P001");
        a.findViewById(R.id.iv_top_share).performClick();
        // Keeps only the last message logged under the share tag, so the check looks at the latest
        // share.
        String shared = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnekeyShare")) {
            shared = item.msg;
        }
        assertTrue(shared, shared.contains("玫瑰金手链"));
        assertTrue(shared, shared.contains("http://m.store.example/product/item/P001.html"));

        a.findViewById(R.id.layout_commodity_detail_customer_service).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number comes from the string resource as a tel: URI, and the dial action only opens
        // the dialer with it.
        assertEquals("tel:" + a.getString(R.string.service_phone), dial.getDataString());
    }
}
