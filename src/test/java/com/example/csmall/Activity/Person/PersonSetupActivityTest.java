/*
 * Covers the settings screen: the version shown and the about page, the service-phone dial intent,
 * the one-key share log, the links to address and security screens, clearing the cache, and what a
 * logged-out user sees. Entries are mostly checked through the intents they start (via Ui.tap);
 * only the about page is built from its intent. confirm presses OK on the latest prompt dialog and
 * checks it closes.
 */
package com.example.csmall.Activity.Person;

import static com.example.csmall.testutil.Ui.open;
import static com.example.csmall.testutil.Ui.tap;
import static com.example.csmall.testutil.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.R;
import com.example.csmall.module.address.AddressManageActivity;
import com.example.csmall.testutil.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Settings (PersonSetupActivity, opened by the me tab's settings icon). */
@RunWith(RobolectricTestRunner.class)
public class PersonSetupActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** Presses the OK of the settings' prompt dialog. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The prompt must be up before OK is pressed and gone afterwards, or the click never
        // reached it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.alert_main_btnok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void versionAboutPhoneAndShare() {
        // Signed in so the account entries open their screens rather than the login screen.
        Backend.signIn();
        PersonSetupActivity a = open(PersonSetupActivity.class);
        assertEquals("1.0", text(a, R.id.tv_appVersion));

        Intent about = tap(a, R.id.person_about_we);
        PersonAboutWe_Activity aboutWe = Robolectric.buildActivity(PersonAboutWe_Activity.class, about).setup().get();
        assertEquals("版本号：1.0", text(aboutWe, R.id.about_we_version));

        Intent dial = tap(a, R.id.reLLayout_servicePhone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number comes from the service_phone string resource; ACTION_DIAL only fills in the
        // dialer, it places no call.
        assertEquals("tel:" + a.getString(R.string.service_phone), dial.getDataString());

        // The log is cleared so only this click's lines count; exactly one INFO line must carry
        // the share link.
        ShadowLog.clear();
        a.findViewById(R.id.share_app).performClick();
        long shares = ShadowLog.getLogsForTag("OnekeyShare").stream()
                .filter(l -> l.type == Log.INFO && l.msg.contains("http://app.shop.example/apk/share")).count();
        assertEquals(1, shares);

        assertEquals(AddressManageActivity.class.getName(), tap(a, R.id.personGoods_manage).getComponent().getClassName());
        assertEquals(PersonUserSafetyActivity.class.getName(), tap(a, R.id.personSetup_seting).getComponent().getClassName());
    }

    @Test
    public void clearingTheCacheEmptiesTheCacheFolders() throws IOException {
        PersonSetupActivity a = open(PersonSetupActivity.class);
        // A file in a subfolder shows the clear is recursive, while the cache root itself must
        // remain.
        File dir = new File(a.getCacheDir(), "images");
        dir.mkdirs();
        File cached = new File(dir, "p001.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[] {1, 2, 3});
        }

        a.findViewById(R.id.clear_RAM).performClick();
        // The cache is cleared only after the prompt is confirmed.
        confirm();

        assertFalse(cached.exists());
        assertTrue(a.getCacheDir().exists());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutHidesLogoutAndAsksForLogin() {
        Backend.signOut();
        PersonSetupActivity a = open(PersonSetupActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.person_Exit).getVisibility());
        // With no user, each of these entries opens LoginActivity instead and shows the
        // needs-login toast.
        for (int entry : new int[] {R.id.personGoods_manage, R.id.person_feedback, R.id.personSetup_seting}) {
            assertEquals(LoginActivity.class.getName(), tap(a, entry).getComponent().getClassName());
            assertEquals("该功能需要先登录", ShadowToast.getTextOfLatestToast());
        }
    }
}
