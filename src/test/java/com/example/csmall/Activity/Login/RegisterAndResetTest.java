/*
 * Tests registration with an SMS code and the find-password flow that ends in setting a new
 * password, all against the stub backend with nobody signed in. Each screen is reached from
 * LoginActivity by tapping its entry and building the target activity from the returned Intent,
 * the SMS code is read back from the stub server's state, and otherThan supplies a wrong code for
 * the refusal steps. Checks made on the screen appear as toasts, refusals from the server as
 * dialogs, and success is confirmed both on screen and in the server's users, sessions and
 * smsCodes.
 */
package com.example.csmall.Activity.Login;

import static com.example.csmall.testutil.Ui.click;
import static com.example.csmall.testutil.Ui.clickPrompt;
import static com.example.csmall.testutil.Ui.dialogMessage;
import static com.example.csmall.testutil.Ui.open;
import static com.example.csmall.testutil.Ui.tap;
import static com.example.csmall.testutil.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.csmall.R;
import com.example.csmall.testutil.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import stub.server.Account;

/** Register with an SMS code, find password → set a new password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndResetTest {
    /**
     * Shared counter for fresh mobiles: String.format("137%08d") on 1 gives "13700000001", on 2
     * "13700000002", so each registration in a run uses a number not used earlier in that run.
     */
    private static final AtomicInteger NUMBERS = new AtomicInteger();

    @Before
    public void setUp() {
        Backend.start();
        // Every flow here starts from the login screen, so the app is signed out before each test.
        Backend.signOut();
    }

    /**
     * Opens LoginActivity, taps the given entry, and builds the target screen from the Intent that
     * tap returned, so it receives whatever extras the login screen set.
     */
    private static <T extends Activity> T openFromLogin(int id, Class<T> screen) {
        return open(screen, tap(open(LoginActivity.class), id));
    }

    /**
     * Returns a code guaranteed to differ from the real one: "000000" gives "111111", anything
     * else gives "000000".
     */
    private static String otherThan(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    @Test
    public void registerWithTheSmsCode() {
        String mobile = String.format("137%08d", NUMBERS.incrementAndGet());
        RegisterActivity register = openFromLogin(R.id.login_register, RegisterActivity.class);
        type(register, R.id.register_edittext_phone_num, mobile);
        click(register, R.id.register_security_code);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        String code = Backend.state().smsCodes.get(mobile);

        type(register, R.id.register_setpassword, "abc123");
        // The confirmation differs by one character; the mismatch is caught on the screen and
        // toasted before any request.
        type(register, R.id.register_confirmpassword, "abc124");
        type(register, R.id.register_code, code);
        click(register, R.id.register_okbt);
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());

        type(register, R.id.register_confirmpassword, "abc123");
        // A wrong code is refused by the server in a dialog and no user is created for the mobile.
        type(register, R.id.register_code, otherThan(code));
        click(register, R.id.register_okbt);
        assertEquals("验证码错误", dialogMessage());
        assertNull(Backend.state().users.get(mobile));

        type(register, R.id.register_code, code);
        click(register, R.id.register_okbt);
        // clickPrompt returns the prompt's message and presses its cancel button; after the
        // success prompt the screen finishes and starts LoginActivity.
        assertEquals("注册成功", clickPrompt(R.id.alert_main_btncancel));
        assertTrue(register.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        Account account = Backend.state().users.get(mobile);
        assertEquals("abc123", account.password);
        // The stored password is the one typed, and the server drops the code once it is used.
        assertNull("a used code is gone", Backend.state().smsCodes.get(mobile));
    }

    @Test
    public void registerNeedsACodeAndAValidPassword() {
        String mobile = String.format("137%08d", NUMBERS.incrementAndGet());
        RegisterActivity register = openFromLogin(R.id.login_register, RegisterActivity.class);
        type(register, R.id.register_edittext_phone_num, mobile);
        type(register, R.id.register_setpassword, "abc123");
        type(register, R.id.register_confirmpassword, "abc123");
        // With no code typed the screen asks for one; a three-character password then fails the
        // 6-20 length check, and neither attempt creates a user.
        click(register, R.id.register_okbt);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_code, "123456");
        type(register, R.id.register_setpassword, "abc");
        click(register, R.id.register_okbt);
        assertEquals("密码长度为6-20位", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.state().users.get(mobile));
    }

    @Test
    public void findPasswordThenSetANewOne() {
        Account account = Backend.signIn();
        String oldToken = account.token;
        Backend.signOut();
        FindPasswordActivity find = openFromLogin(R.id.Login_findPassWord, FindPasswordActivity.class);
        type(find, R.id.ed_findPhone, account.mobile);
        // A code is typed before any was requested, so the server answers that a code must be
        // fetched first.
        type(find, R.id.ed_findcode, "123456");
        click(find, R.id.button_findok);
        assertEquals("请先获取验证码", dialogMessage());

        click(find, R.id.button_findcode);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        String code = Backend.state().smsCodes.get(account.mobile);
        type(find, R.id.ed_findcode, otherThan(code));
        click(find, R.id.button_findok);
        assertEquals("验证码错误", dialogMessage());
        assertFalse(find.isFinishing());

        type(find, R.id.ed_findcode, code);
        click(find, R.id.button_findok);
        // With the right code the find screen finishes and passes the mobile and code to
        // SetNewPasswordActivity as the "phone" and "code" extras.
        assertTrue(find.isFinishing());
        Intent next = shadowOf(find).getNextStartedActivity();
        assertEquals(SetNewPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(account.mobile, next.getStringExtra("phone"));
        assertEquals(code, next.getStringExtra("code"));

        SetNewPasswordActivity set = Robolectric.buildActivity(SetNewPasswordActivity.class, next).setup().get();
        type(set, R.id.setting_newpassWord, "newpass1");
        type(set, R.id.setting_truepassWord, "newpass1");
        click(set, R.id.setTrue_button);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // The new password is written to the same Account object, and the reset removes the
        // session under the token held before.
        assertEquals("newpass1", account.password);
        assertNull("the reset ends the old session", Backend.state().sessions.get(oldToken));
    }

    @Test
    public void setNewPasswordSendsOnlyTheConfirmedOne() {
        Account account = Backend.signIn();
        Backend.signOut();
        FindPasswordActivity find = openFromLogin(R.id.Login_findPassWord, FindPasswordActivity.class);
        type(find, R.id.ed_findPhone, account.mobile);
        click(find, R.id.button_findcode);
        type(find, R.id.ed_findcode, Backend.state().smsCodes.get(account.mobile));
        click(find, R.id.button_findok);

        Intent next = shadowOf(find).getNextStartedActivity();
        SetNewPasswordActivity set = Robolectric.buildActivity(SetNewPasswordActivity.class, next).setup().get();
        type(set, R.id.setting_newpassWord, "newpass1");
        // The two passwords differ, so the screen stays open and the password stays at the 123456
        // the account was signed in with.
        type(set, R.id.setting_truepassWord, "newpass");
        click(set, R.id.setTrue_button);
        assertFalse(set.isFinishing());
        assertEquals("123456", account.password);
    }
}
