/*
 * Taps each entry of the main screen's discovery tab and checks which activity it starts. Signed
 * out, the community entry starts the login screen with a toast. After signing in and a pause and
 * resume, each entry starts its own screen, compared by the started intent's class name. The
 * scanner is also built to check that it finishes at once with no scan.
 */
package com.example.csmall.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.csmall.Activity.Coupon.CouponsActivity;
import com.example.csmall.Activity.Coupon.VoucherActivity;
import com.example.csmall.Activity.Discovery.CommunityActivity;
import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.Activity.Task.TaskAllActivity;
import com.example.csmall.Activity.WebView.TestHTML5WebView;
import com.example.csmall.MainActivity;
import com.example.csmall.R;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.Ui;
import com.zbar.lib.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The discovery tab's entries, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTabTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        Screens.forgetLoginManager();
    }

    @Test
    public void entriesOpenTheirScreens() {
        // Signed out first, so that the community entry must refuse.
        Backend.signOut();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ShadowActivity shadow = shadowOf(main);
        main.findViewById(R.id.discovery).performClick();
        // Waits for the tab's own requests before its entries are tapped.
        Backend.waitForHttp();

        main.findViewById(R.id.discovery_community_lv).performClick();
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("亲,必须先登录才能进入猫窝", ShadowToast.getTextOfLatestToast());

        Backend.signIn();
        // The screen is paused and resumed after signing in, as when returning from login, before
        // the entries are tried again.
        controller.pause().resume();
        assertOpens(main, R.id.discovery_community_lv, CommunityActivity.class);
        assertOpens(main, R.id.discovery_task, TaskAllActivity.class);
        assertOpens(main, R.id.discovery_vouchers, VoucherActivity.class);
        assertOpens(main, R.id.discovery_coupons, CouponsActivity.class);

        // The scanner is the camera stand-in: it returns no scan.
        Intent scan = assertOpens(main, R.id.layout_discovery_scan, CaptureActivity.class);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The scanner finishes as soon as it is set up and reports RESULT_CANCELED.
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        // The game page's result: WebPageJobsTest.gameFromDiscoveryTab.
        assertOpens(main, R.id.discovery_displaywall, TestHTML5WebView.class);
    }

    /**
     * Checks only the class of the started component and returns the intent so callers can build
     * that screen from it.
     */
    private static Intent assertOpens(MainActivity main, int entry, Class<?> screen) {
        Intent started = Ui.tap(main, entry);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
