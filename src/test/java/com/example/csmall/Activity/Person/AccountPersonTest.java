/*
 * Exercises the account screens against the local backend: logout from settings, restoring a
 * stored session when a LoginManager is built anew, changing the password, editing profile fields,
 * uploading an avatar, and posting feedback. Each test signs in through Backend, drives a screen
 * with the Ui helpers and Robolectric shadows, then checks the UI (dialogs, toasts, views), the
 * stored preferences and the Account record the backend holds. A started screen is caught as an
 * intent and built by hand from it, and results go back through receiveResult, so screens chain
 * without a real system. newStart builds a LoginManager by reflection to act like an app restart
 * that reads the stored session.
 */
package com.example.csmall.Activity.Person;

import static com.example.csmall.testutil.Ui.clickPrompt;
import static com.example.csmall.testutil.Ui.dialogMessage;
import static com.example.csmall.testutil.Ui.open;
import static com.example.csmall.testutil.Ui.tap;
import static com.example.csmall.testutil.Ui.text;
import static com.example.csmall.testutil.Ui.type;
import static com.example.csmall.testutil.Ui.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.PreferencesUtils;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.testutil.Backend;
import com.example.csmall.toolers.choosephoto.ChoosePhotoActivity;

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
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.function.Consumer;

import stub.server.Account;

/**
 * Logout, account sync at start (stored session restored), change password,
 * profile view and edit (field editor, avatar upload), feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPersonTest {

    /**
     * A fresh backend for each test; each test signs in itself when it needs a user.
     */
    @Before
    public void setUp() {
        Backend.start();
    }

    private static Application app() {
        return MyApplication.getApplication();
    }

    /** Taps a settings entry and returns the screen it opens. */
    private static Intent fromSettings(int id) {
        // open sets up the settings screen and tap clicks the entry and returns the intent it
        // started, so callers can build the next screen from that intent.
        return tap(open(PersonSetupActivity.class), id);
    }

    @Test
    public void logoutFromSettingsClearsTheSession() {
        Account account = Backend.signIn();
        String token = account.token;
        // Signed in before setup, so the exit entry is visible.
        PersonSetupActivity setup = Robolectric.buildActivity(PersonSetupActivity.class).setup().get();
        assertEquals(View.VISIBLE, setup.findViewById(R.id.person_Exit).getVisibility());

        setup.findViewById(R.id.person_Exit).performClick();
        assertEquals("您确定退出当前用户?", dialogMessage());
        clickPrompt(R.id.alert_main_btnok);

        // Logout is checked on every layer: the activity finishes, the in-memory manager, the
        // stored token and the backend session are gone, and a fresh start finds no user.
        assertTrue(setup.isFinishing());
        assertFalse(LoginManager.getInstance().checkLogin());
        assertNull(PreferencesUtils.getString(app(), "token"));
        assertNull(Backend.state().sessions.get(token));
        assertNull(newStart().getCurrentUser());
    }

    /** The login manager a new start of the app makes (it reads the stored session). */
    private static LoginManager newStart() {
        // The Context constructor is not public, hence setAccessible; a reflective failure becomes
        // an AssertionError so the test fails without declaring checked exceptions.
        try {
            Constructor<LoginManager> c = LoginManager.class.getDeclaredConstructor(Context.class);
            c.setAccessible(true);
            return c.newInstance(app());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aNewStartRestoresTheStoredUserAndSyncsIt() {
        Account account = Backend.signIn();
        // Only the server-side nickname changes, under the state lock, so the sync below has
        // something new to pull.
        synchronized (Backend.state()) {
            account.nickname = "改过的昵称";
        }
        LoginManager started = newStart();
        // Right after construction the token is already known, before any network call, so it
        // comes from storage.
        assertEquals(account.token, started.getCurrentToken());
        started.syncServer();
        Backend.waitForHttp();
        // A successful sync must update both the in-memory user and the stored nickname.
        assertEquals("改过的昵称", started.getCurrentUser().getNickname());
        assertEquals("改过的昵称", PreferencesUtils.getString(app(), "nickname"));

        // A session the server no longer knows: the stored user stays as it was.
        synchronized (Backend.state()) {
            Backend.state().sessions.remove(account.token);
            // The server nickname changes as well, so a sync that wrongly overwrote the stored
            // user would show here.
            account.nickname = "服务器上的昵称";
        }
        started = newStart();
        started.syncServer();
        Backend.waitForHttp();
        assertEquals("改过的昵称", started.getCurrentUser().getNickname());
    }

    @Test
    public void changePassword() {
        Account account = Backend.signIn();
        // Reached through settings so the security screen gets the intent settings builds for it.
        Intent next = fromSettings(R.id.personSetup_seting);
        PersonUserSafetyActivity safety = Robolectric.buildActivity(PersonUserSafetyActivity.class, next).setup().get();
        assertEquals(account.nickname, text(safety, R.id.per_userName));

        // The signed-in password is "123456"; a confirm that differs from the new password is
        // refused locally, so there is no wait.
        type(safety, R.id.per_oldPassword, "123456");
        type(safety, R.id.per_newPassword, "abcdef");
        type(safety, R.id.per_truePassword, "abcdeg");
        safety.findViewById(R.id.per_SetButton).performClick();
        assertEquals("新密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
        // New password equal to the old one is also refused locally.
        type(safety, R.id.per_newPassword, "123456");
        type(safety, R.id.per_truePassword, "123456");
        safety.findViewById(R.id.per_SetButton).performClick();
        assertEquals("新密码与原密码一致，请重新输入", ShadowToast.getTextOfLatestToast());

        // A wrong old password passes the local checks and reaches the server, which refuses it
        // and leaves the stored password unchanged.
        type(safety, R.id.per_oldPassword, "654321");
        type(safety, R.id.per_newPassword, "abcdef");
        type(safety, R.id.per_truePassword, "abcdef");
        safety.findViewById(R.id.per_SetButton).performClick();
        Backend.waitForHttp();
        assertEquals("原密码错误", dialogMessage());
        assertEquals("123456", account.password);
        clickPrompt(R.id.alert_main_btncancel);

        // Only the old field is retyped; new and confirm still hold "abcdef".
        type(safety, R.id.per_oldPassword, "123456");
        safety.findViewById(R.id.per_SetButton).performClick();
        Backend.waitForHttp();
        assertEquals("密码修改成功", dialogMessage());
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        clickPrompt(R.id.alert_main_btncancel);
        assertTrue(safety.isFinishing());
        assertEquals("abcdef", account.password);
    }

    /** Opens the field editor from the profile row, lets it return what `edit` enters. */
    private static void editField(PersonInformationActivity info, int row, Consumer<Activity> edit) {
        info.findViewById(row).performClick();
        Intent request = shadowOf(info).getNextStartedActivity();
        Activity changes = Robolectric.buildActivity(PersonalInformationChangesActivity.class, request).setup().get();
        edit.accept(changes);
        changes.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(changes.isFinishing());
        shadowOf(info).receiveResult(request, shadowOf(changes).getResultCode(), shadowOf(changes).getResultIntent());
        Backend.waitForHttp();
    }

    @Test
    public void profileShowsAndEditsTheUser() {
        Account account = Backend.signIn();
        PersonInformationActivity info = Robolectric.buildActivity(PersonInformationActivity.class).setup().get();
        assertEquals(account.nickname, text(info, R.id.person_info_nicknametv));
        assertEquals(account.mobile, text(info, R.id.person_info_mobiletv));

        // A nickname change must reach the screen, the backend account and the stored preferences.
        editField(info, R.id.person_info_nickname, a -> type(a, R.id.infomationchangetype, "小猫咪"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小猫咪", text(info, R.id.person_info_nicknametv));
        assertEquals("小猫咪", account.nickname);
        assertEquals("小猫咪", PreferencesUtils.getString(app(), "nickname"));

        editField(info, R.id.person_info_sex, a -> a.findViewById(R.id.sex_girl).performClick());
        assertEquals("女", text(info, R.id.person_info_sextv));
        // The backend keeps sex as a code: the girl option stores "1" while the screen shows the
        // word.
        assertEquals("1", account.sex);

        // An invalid email is refused with a toast and never reaches the backend, so the account
        // email stays null.
        editField(info, R.id.person_info_email, a -> type(a, R.id.infomationchangetype, "not-a-mail"));
        assertEquals("邮箱格式不对", ShadowToast.getTextOfLatestToast());
        assertNull(account.email);
    }

    @Test
    public void avatarPickedFromTheAlbumIsUploaded() throws Exception {
        Account account = Backend.signIn();
        PersonInformationActivity info = Robolectric.buildActivity(PersonInformationActivity.class).setup().get();
        // Tapping the head opens a chooser dialog; picking from the album closes it and starts
        // ChoosePhotoActivity.
        info.findViewById(R.id.person_info_head).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.btn_pick_photo).performClick();
        assertFalse(chooser.isShowing());
        Intent request = shadowOf(info).getNextStartedActivity();
        assertEquals(ChoosePhotoActivity.class.getName(), request.getComponent().getClassName());

        // What the album returns: the chosen picture's path.
        File picture = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40×30 PNG gives the upload valid image data, and its width of 40 identifies
            // it later on screen.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getAbsolutePath());
        // The "paths" extra carries one path, the single picked picture.
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        Backend.waitForHttp();

        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        // The address answered serves the uploaded picture (40×30): the screen shows it.
        ImageView head = info.findViewById(R.id.person_info_headiv);
        // Image loading is asynchronous, so the test polls until the view holds a bitmap 40 px
        // wide.
        waitUntil(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 40);
        // The avatar address the backend stored must match both the current user and the stored
        // preference.
        assertEquals(account.avatar, LoginManager.getInstance().getCurrentUser().getAvatar());
        assertEquals(account.avatar, PreferencesUtils.getString(app(), "avatar"));
    }

    @Test
    public void feedbackIsPostedAndTheMailAttemptLogged() throws Exception {
        Account account = Backend.signIn();
        Intent next = fromSettings(R.id.person_feedback);
        PersonFeedback_Activity feedback = Robolectric.buildActivity(PersonFeedback_Activity.class, next).setup().get();
        type(feedback, R.id.edit_feedback_content, "希望增加夜间模式");
        type(feedback, R.id.edit_feedback_link, "13900000000");
        feedback.findViewById(R.id.top_bar_right_text).performClick();
        // Sending the form posts to the backend; the wait lets the reply open the thank-you
        // dialog.
        Backend.waitForHttp();

        assertEquals("感谢您的反馈", dialogMessage());
        // The first feedback entry on the account holds both typed fields.
        assertEquals("希望增加夜间模式", account.feedback.get(0).get("content").getAsString());
        assertEquals("13900000000", account.feedback.get(0).get("contact").getAsString());
        clickPrompt(R.id.alert_main_btncancel);
        assertTrue(feedback.isFinishing());

        // The mail goes to an SMTP host this machine can't reach; the failure is logged.
        waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains("Couldn't connect to host") && l.msg.contains("smtp.163.com")));
    }
}
