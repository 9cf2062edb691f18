package com.example.csmall.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.csmall.MyApplication;
import com.example.csmall.Util.PersonMessagePreferencesUtils;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.model.User;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import stub.server.Account;
import stub.server.State;
import stub.server.StubServer;

/**
 * Tests' access to the backend stand-in (stubs/server): start() once per test JVM (again in each
 * Robolectric sandbox is fine), state() to read or seed what it holds (e.g. the SMS code it made),
 * waitForHttp() to let the app's requests answer.
 */
public final class Backend {
    private static final int STEP_MS = 10;
    private static final int TIMEOUT_MS = 10_000;

    private static final AtomicInteger USERS = new AtomicInteger();

    private Backend() {
    }

    /**
     * Also lets the requests of the application's start (e.g. the account sync of a user an
     * earlier test left signed in) answer, so they can't change the user this test signs in.
     */
    public static void start() {
        StubServer.start();
        waitForHttp();
        useThisApplication();
    }

    /**
     * Robolectric makes a new application for each test, but the login manager (a singleton of the
     * process) keeps the context of the first; point it at this test's, as in a process with one.
     */
    private static void useThisApplication() {
        try {
            Field context = LoginManager.class.getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(LoginManager.getInstance(), MyApplication.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static State state() {
        return State.get();
    }

    /**
     * Idles the main looper until every request the app sent has had its callback run: no answer
     * is still to be posted (HttpUtils.getActiveCount() is 0, read after the posts it counts)
     * and the main looper has nothing left to run; fails after 10 s.
     */
    public static void waitForHttp() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int waited = 0; waited < TIMEOUT_MS; waited += STEP_MS) {
            main.idle();
            if (HttpUtils.getActiveCount() == 0 && main.isIdle()) {
                return;
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError("interrupted while waiting for HTTP answers", e);
            }
        }
        throw new AssertionError("HTTP answers still pending after " + TIMEOUT_MS + " ms: "
                + HttpUtils.getActiveCount() + " request(s)");
    }

    /**
     * A new account of the stand-in (its own mobile and token), signed in on the app the way
     * LoginBaseActivity does after a login answer: stored, set as the current user, onLogin.
     */
    public static Account signIn() {
        int n = USERS.incrementAndGet();
        Account account = new Account();
        account.mobile = String.format("139%08d", n);
        account.token = "test-token-" + n;
        account.nickname = "用户" + n;
        account.password = "123456";
        synchronized (state()) {
            state().users.put(account.mobile, account);
            state().sessions.put(account.token, account);
        }
        User user = new Gson().fromJson("{\"success\":true,\"data\":" + new Gson().toJson(account) + "}", User.class);
        PersonMessagePreferencesUtils.storeInfo(MyApplication.getApplication(), user);
        ((MyApplication) MyApplication.getApplication()).setUser(user.data);
        LoginManager.getInstance().onLogin();
        return account;
    }

    /** No user signed in on the app (the login manager outlives a test's application). */
    public static void signOut() {
        LoginManager.getInstance().setUser(null);
    }
}
