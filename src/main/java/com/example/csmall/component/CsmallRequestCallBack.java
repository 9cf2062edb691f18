/*
 * Adapts an xUtils string request callback to a weakly held AsyncListener. A response accepted by
 * FunctionUtil.cheakIsOperaSuccess becomes onSucceed; any other response or transport error
 * becomes onFail with code 0.
 */
package com.example.csmall.component;

import com.example.csmall.LogHelper;
import com.example.csmall.Util.FunctionUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.ref.WeakReference;

/**
 * 通用的Ajax回调封装
 */
public class CsmallRequestCallBack extends RequestCallBack<String> {
    private static final String TAG = "CsmallAsyncListner";

    private final WeakReference<AsyncListener> wrListner;

    public CsmallRequestCallBack(WeakReference<AsyncListener> wrListner) {
        this.wrListner = wrListner;
    }

    @Override
    public void onSuccess(final ResponseInfo<String> responseInfo) {
        if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
            AsyncListenerHelper.returnSuccess(wrListner);
        } else {
            // A rejected result reuses the failure path with no exception, so it is logged and
            // reported the same way as a network error.
            onFailure(null, "后台代码逻辑错误");
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        LogHelper.e(TAG, msg);
        // The status code is always 0, and the HttpException is not passed on.
        AsyncListenerHelper.returnFailure(wrListner, 0, msg);
    }
}
