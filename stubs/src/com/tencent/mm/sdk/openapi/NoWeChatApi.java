/*
 * Stand-in for the WeChat SDK's IWXAPI implementation (com.tencent.mm.sdk.openapi), which no
 * registry serves. This device has no WeChat app: registering and sending fail, so a payment is
 * never made and the app's caller reports it unpaid at once.
 */
package com.tencent.mm.sdk.openapi;

import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

class NoWeChatApi implements IWXAPI {
    private static final String TAG = "IWXAPI";

    private String mAppId;

    NoWeChatApi(String appId) {
        mAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        mAppId = appId;
        Log.i(TAG, "registerApp: " + mAppId + " not registered, WeChat is not installed");
        return false;
    }

    @Override
    public boolean isWXAppInstalled() {
        return false;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        Log.i(TAG, "sendReq: " + req.getClass().getSimpleName() + " of " + mAppId
                + " not sent, WeChat is not installed");
        return false;
    }
}
