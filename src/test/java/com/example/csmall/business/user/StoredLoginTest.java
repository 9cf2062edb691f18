package com.example.csmall.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.example.csmall.Util.PersonMessagePreferencesUtils;
import com.example.csmall.model.User;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StoredLoginTest {

    @Test
    public void storedLoginIsRestoredAndLogoutClearsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // LoginManager keeps the context of the first application it saw, and a test JVM makes
        // one application per test: start from a manager of this test's application.
        Field instance = LoginManager.class.getDeclaredField("sLoginManager");
        instance.setAccessible(true);
        instance.set(null, null);
        User user = new Gson().fromJson("{\"success\":true,\"msg\":\"登录成功\",\"data\":{"
                + "\"token\":\"tk-1\",\"nickname\":\"小猫\",\"mobile\":\"13800000000\","
                + "\"levelName\":\"金卡\",\"signature\":\"你好\",\"events\":[]}}", User.class);

        PersonMessagePreferencesUtils.storeInfo(app, user);
        User.data restored = LoginPreferenceHelper.getUserFromSp(app);
        assertEquals("tk-1", restored.getToken());
        assertEquals("小猫", restored.getNickname());
        assertEquals("13800000000", restored.mobile);
        assertEquals("金卡", restored.levelName);
        assertEquals("你好", restored.getSignature());
        assertEquals("", restored.getAvatar());

        LoginManager manager = LoginManager.getInstance();
        manager.setUser(restored);
        assertTrue(manager.checkLogin());
        manager.logout();
        assertFalse(manager.checkLogin());
        assertNull(LoginPreferenceHelper.getUserFromSp(app));
    }
}
