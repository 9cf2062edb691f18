package com.example.csmall.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.example.csmall.Util.PersonMessagePreferencesUtils;
import com.example.csmall.model.User;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoredLoginTest {

    @Test
    public void storedLoginIsRestoredAndLogoutClearsIt() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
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

        // The app's manager outlives a test's application (an earlier test's one would clear
        // that application's preferences): use a manager of this test's application.
        Constructor<LoginManager> make = LoginManager.class.getDeclaredConstructor(Context.class);
        make.setAccessible(true);
        LoginManager manager = make.newInstance(app);
        manager.setUser(restored);
        assertTrue(manager.checkLogin());
        manager.logout();
        assertFalse(manager.checkLogin());
        assertNull(LoginPreferenceHelper.getUserFromSp(app));
    }
}
