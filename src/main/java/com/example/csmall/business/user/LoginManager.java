/*
 * Holds the app's single logged-in user in memory, loaded from stored preferences when the
 * instance is first created. It gates screens behind login by starting LoginActivity when no user
 * is present. Being logged in simply means mCurrentUser is non-null. Calling setUser and then
 * onLogin announces a login through LoginListenerManager. Logout clears memory and preferences,
 * tells the server and announces the logout, while syncServer refreshes the user from the server
 * by token.
 */
package com.example.csmall.business.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.PersonMessagePreferencesUtils;
import com.example.csmall.Util.PreferencesUtils;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.model.User;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class LoginManager {
    private static LoginManager sLoginManager;
    private static final String TAG = "LoginManager";
    private final Context mContext;
    /**
     * Non-null means logged in; every login check in this class tests only this field.
     */
    private User.data mCurrentUser;
    /**
     * Set by onLoginFalse and cleared by onLogin; getToken falls back to it when no user token
     * exists.
     */
    private String mTokenFalse;
    public synchronized static LoginManager getInstance() {
        return getInstance(MyApplication.getApplication());
    }

    /**
     * The context is used only on the first call, which creates the instance. Later calls return
     * that same instance whatever context they pass.
     */
    public synchronized static LoginManager getInstance(Context context) {

        if (sLoginManager == null) {
            sLoginManager = new LoginManager(context);
        }

        return sLoginManager;
    }

    private LoginManager(Context context) {
        mContext = context;
        mCurrentUser = LoginPreferenceHelper.getUserFromSp(context);
    }

    public boolean checkLoginAndToast(Activity activityFrom) {
        return checkLoginAndToast(null, activityFrom);

    }

    /**
     * Returns true when logged in. Otherwise it shows the given toast, or a default message when
     * that is null or empty, opens LoginActivity and returns false.
     */
    public boolean checkLoginAndToast(String toast, Activity activityFrom) {
        boolean result = checkLogin();
        if (!result) {
            ToastUtil.show(TextUtils.isEmpty(toast) ? "该功能需要先登录" : toast);
            Intent intent = new Intent(mContext, LoginActivity.class);
            activityFrom.startActivity(intent);
        }
        return result;
    }

    /**
     * Starts the target activity when logged in and LoginActivity otherwise, so exactly one
     * activity starts.
     */
    public boolean checkLoginAndJump(Activity activityFrom, Class<?> activity) {
        boolean result = checkLogin();
        if (!result) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            activityFrom.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, activity);
            activityFrom.startActivity(intent);
        }

        return result;
    }


    public boolean checkLogin() {
        return mCurrentUser != null;
    }

    public boolean checkAndLogin(Activity activityFrom) {
        boolean result = mCurrentUser != null;
        if (!result) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            activityFrom.startActivity(intent);
        }
        return result;
    }

    public void setUser(User.data User) {
        mCurrentUser = User;
    }

    public User.data getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * Example: a user with token "t1" gives "t1". With no user, after an earlier
     * onLoginFalse("x"), it gives "x". With neither it gives null.
     */
    public String getToken() {
        String token = getInstance().getCurrentToken();
        if (TextUtils.isEmpty(token)) {
            LogHelper.i(TAG,"TextUtils.isEmpty(token) real");
            token = getInstance().getTokenFalse();
            if (TextUtils.isEmpty(token)) {
                LogHelper.i(TAG,"TextUtils.isEmpty(token) flase");
            }
        }
        return token;
    }

    public String getCurrentToken() {
        return mCurrentUser == null ? null : mCurrentUser.token;
    }
    public String getTokenFalse(){
        return mTokenFalse;
    }

    public void onLoginFalse(String failMsg) {
        mTokenFalse = failMsg;
    }
    /**
     * Precondition: setUser with a non-null user must come first, because the token is read from
     * mCurrentUser.
     */
    public void onLogin() {
        mTokenFalse = null;
        LoginData data = new LoginData();
        data.userToken = mCurrentUser.getToken();
        data.user = mCurrentUser;
        notifyLogin(data);
    }

    /**
     * The user and the stored preferences are cleared before the request is sent, so checkLogin is
     * false at once. Listeners hear of the logout without waiting for the server, and a server
     * failure is only logged. Expects a logged-in user, because the logout URL is built from the
     * previous user's token.
     */
    public void logout() {
        final User.data preUser = mCurrentUser;
        mCurrentUser = null;
        PreferencesUtils.cleanAll(mContext);

        final String url = UrlHelper.LogoutGet + preUser.getToken();
        HttpHelper.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                FunctionUtil.getConnnectHttpMsg(responseInfo.result);
                if (!FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                    Log.e(TAG, "退出登录失败");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure:" + msg, error);
            }
        });
        notifyLogout();
    }

    /**
     * Does nothing when logged out, and a server failure is ignored. On success the stored
     * preferences and the in-memory user are both replaced, without notifying listeners.
     */
    public void syncServer() {
        //remote check sp store
        if (mCurrentUser != null) {
            String url = UrlHelper.PersonInfoGet + mCurrentUser.getToken();
            HttpHelper.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String msg) {

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        FunctionUtil.getConnnectHttpMsg(responseInfo.result);
                        if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                            Gson gson = new Gson();
                            User info= gson.fromJson(responseInfo.result, User.class);

                            //拷贝服务器结果到本地
                            PersonMessagePreferencesUtils.storeInfo(MyApplication.getApplication(), info);

                            //set to manager
                            LoginManager.this.setUser(info.data);
                        }
                    } catch (Exception e) {
                        LogHelper.e(TAG, e);
                    }
                }
            });

        }
    }

    private void notifyLogin(LoginData data) {
        LoginListenerManager.notifyLogin(data);
    }

    private void notifyLogout() {
        LoginListenerManager.notifyLogout();
    }
}
