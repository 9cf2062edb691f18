/*
 * Exercises the login screens against the stub backend: password login through LoginActivity,
 * SMS-code login through DynamicLoginActivity, the QQ and WeChat buttons, ShareSDK callbacks that
 * arrive on another thread, and the events the server attaches to a login. Each test gets a
 * registered but signed-out account from registered(), drives the screens with the Ui helpers or
 * performClick, and reads the outcome from LoginManager, PreferencesUtils and Backend.state().
 * After a direct performClick that makes a request, the test calls Backend.waitForHttp before
 * checking toasts, dialogs or state.
 */
package com.example.csmall.Activity.Login;

import static com.example.csmall.testutil.Ui.click;
import static com.example.csmall.testutil.Ui.dialogMessage;
import static com.example.csmall.testutil.Ui.open;
import static com.example.csmall.testutil.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.example.csmall.Activity.Coupon.MyCouponActivity;
import com.example.csmall.Activity.Person.PersonGiftActivity;
import com.example.csmall.Activity.WebView.WebViewActivity;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.PreferencesUtils;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.testutil.Backend;
import com.google.gson.JsonObject;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.server.Account;

/** Password login, SMS (dynamic) login, QQ/WeChat sign-in, post-login events. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Called before every test; each test decides its own signed-in state, mostly through
        // registered().
        Backend.start();
    }

    /** A registered user (password 123456) the app is not signed in as. */
    private static Account registered() {
        // Signs in to obtain an account on the stub server, then signs out, so the returned
        // Account still carries its mobile, nickname and token while the app starts logged out.
        Account account = Backend.signIn();
        Backend.signOut();
        return account;
    }

    /**
     * Opens a fresh LoginActivity on every call, so each attempt starts from empty fields, types
     * the mobile and password, and presses login; the activity is returned so callers can check
     * whether it finished.
     */
    private static LoginActivity passwordLogin(String mobile, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_phone, mobile);
        type(login, R.id.login_psd, password);
        click(login, R.id.login_login);
        return login;
    }

    @Test
    public void passwordLoginSignsInAndStoresTheUser() {
        Account account = registered();
        // Keeps the token from the earlier sign-in to prove the password login is issued a new
        // one.
        String oldToken = account.token;

        LoginActivity login = passwordLogin(account.mobile, "123456");

        assertTrue(login.isFinishing());
        String token = LoginManager.getInstance().getCurrentToken();
        // A new token must be issued, the server account must hold that same token, and the server
        // session map must resolve it back to this account.
        assertNotEquals(oldToken, token);
        assertEquals(account.token, token);
        assertEquals(account, Backend.state().sessions.get(token));
        // The token, mobile and nickname are persisted in the app preferences under those keys.
        assertEquals(token, PreferencesUtils.getString(MyApplication.getApplication(), "token"));
        assertEquals(account.mobile, PreferencesUtils.getString(MyApplication.getApplication(), "mobile"));
        assertEquals(account.nickname, PreferencesUtils.getString(MyApplication.getApplication(), "nickname"));
    }

    @Test
    public void passwordLoginRefusals() {
        Account account = registered();

        // A wrong password reaches the server, which refuses it; the refusal appears in a dialog,
        // the screen stays open and no user is signed in.
        LoginActivity login = passwordLogin(account.mobile, "wrong-pass");
        assertEquals("密码错误", dialogMessage());
        assertFalse(login.isFinishing());
        assertFalse(LoginManager.getInstance().checkLogin());

        // Checked on the screen: no request is sent.
        passwordLogin(account.mobile, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        passwordLogin(account.mobile, "12345");
        assertEquals("密码长度为6-20位", ShadowToast.getTextOfLatestToast());
        // Replacing the first digit with 2 keeps the length but gives a number the screen rejects
        // as malformed before anything is sent.
        passwordLogin("2" + account.mobile.substring(1), "123456");
        assertEquals("手机号码格式不对", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.getInstance().checkLogin());
    }

    @Test
    public void dynamicLoginWithTheSmsCode() {
        Account account = registered();
        // Built with Robolectric directly so shadowOf(login) can read the Intent that go_dynamic
        // starts; the dynamic screen is then built from that same Intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.go_dynamic).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(DynamicLoginActivity.class.getName(), next.getComponent().getClassName());

        DynamicLoginActivity dynamic = Robolectric.buildActivity(DynamicLoginActivity.class, next).setup().get();
        type(dynamic, R.id.login_phone, account.mobile);
        dynamic.findViewById(R.id.getDynamicBtn).performClick();
        Backend.waitForHttp();
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // The code is read from the stub server because only it knows what was sent to this
        // mobile.
        String code = Backend.state().smsCodes.get(account.mobile);

        // Picks a six-digit value guaranteed to differ from the real code: 111111 when the code is
        // 000000, otherwise 000000.
        type(dynamic, R.id.login_psd, code.equals("000000") ? "111111" : "000000");
        dynamic.findViewById(R.id.login_login).performClick();
        Backend.waitForHttp();
        assertEquals("动态密码错误", dialogMessage());
        assertFalse(LoginManager.getInstance().checkLogin());

        type(dynamic, R.id.login_psd, code);
        dynamic.findViewById(R.id.login_login).performClick();
        Backend.waitForHttp();
        assertTrue(dynamic.isFinishing());
        assertEquals(account.token, LoginManager.getInstance().getCurrentToken());
        // A successful login consumes the SMS code, so the stub server no longer holds one for
        // this mobile.
        assertNull("the code is used up", Backend.state().smsCodes.get(account.mobile));
    }

    /** A failed dynamic login during the code countdown leaves the code button usable again. */
    @Test
    public void aFailedDynamicLoginLetsOneAskForANewCode() {
        Account account = registered();
        DynamicLoginActivity dynamic = open(DynamicLoginActivity.class);
        type(dynamic, R.id.login_phone, account.mobile);
        dynamic.findViewById(R.id.getDynamicBtn).performClick();
        Backend.waitForHttp();
        String code = Backend.state().smsCodes.get(account.mobile);

        type(dynamic, R.id.login_psd, code.equals("000000") ? "111111" : "000000");
        dynamic.findViewById(R.id.login_login).performClick();
        Backend.waitForHttp();
        assertEquals("动态密码错误", dialogMessage());
        // After the refused code the button must accept clicks again and show its original label
        // from dynamic_get_dynamic_pas.
        TextView button = dynamic.findViewById(R.id.getDynamicBtn);
        assertTrue(button.isClickable());
        assertEquals(dynamic.getString(R.string.dynamic_get_dynamic_pas), button.getText().toString());
    }

    @Test
    public void qqAndWechatSignInAreRefused() {
        Backend.signOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both buttons are checked the same way: a progress dialog shows on click, idling the main
        // looper lets the refusal run, then a toast reports the link failed and the dialog is
        // gone.
        for (int id : new int[] {R.id.login_qq, R.id.login_weixin}) {
            login.findViewById(id).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowLooper.idleMainLooper();
            assertEquals("关联失败", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        assertFalse(login.isFinishing());
        assertFalse(LoginManager.getInstance().checkLogin());
    }

    @Test
    public void signInAnswersOnShareSdksOwnThreadAreToasted() throws Exception {
        Backend.signOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Platform qq = ShareSDK.getPlatform(QZone.NAME);
        Throwable[] thrown = new Throwable[1];
        // Calls the cancel, error and complete callbacks from a separate thread the way ShareSDK
        // delivers them; an exception there would not fail the test on its own, so it is caught
        // into thrown[0] and asserted after join.
        Thread sdk = new Thread(() -> {
            try {
                login.onCancel(qq, 8);
                login.onError(qq, 8, new IllegalStateException());
                login.onComplete(qq, 1, new HashMap<>());
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        sdk.start();
        sdk.join();
        assertNull(thrown[0]);
        // The toasts only count after the main looper runs, so the three callbacks must post their
        // toasts to the main thread rather than show them on the calling thread.
        ShadowLooper.idleMainLooper();
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("关联失败"));
    }

    /**
     * Queues one login event of the given type and value on the account under the Backend.state()
     * lock, logs in with the password, and checks the login succeeded and that this single login
     * took the event off the queue.
     */
    private static LoginActivity loginWithEvent(String type, String value) {
        Account account = registered();
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.addProperty("value", value);
        synchronized (Backend.state()) {
            account.loginEvents.add(event);
        }
        LoginActivity login = passwordLogin(account.mobile, "123456");
        assertEquals(account.token, LoginManager.getInstance().getCurrentToken());
        assertTrue("one login carries the event", account.loginEvents.isEmpty());
        return login;
    }

    @Test
    public void loginEventsOpenTheirDialogAndScreens() {
        // A gifts event shows a dialog; its ok button starts PersonGiftActivity and the login
        // screen finishes.
        LoginActivity login = loginWithEvent("getGifts", "1");
        Dialog gift = ShadowDialog.getLatestDialog();
        assertTrue(gift.isShowing());
        gift.findViewById(R.id.ok).performClick();
        assertEquals(PersonGiftActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        login = loginWithEvent("getCoupons", "1");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(MyCouponActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Closing the coupon dialog with close_img starts no screen, yet the login screen still
        // finishes.
        login = loginWithEvent("getCoupons", "1");
        ShadowDialog.getLatestDialog().findViewById(R.id.close_img).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.isFinishing());

        // An html event opens WebViewActivity directly, passing the event value as the "webUrl"
        // extra.
        login = loginWithEvent("html", "http://m.shop.example/activity/welcome.html");
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.shop.example/activity/welcome.html", web.getStringExtra("webUrl"));
    }
}
