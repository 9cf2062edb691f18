/*
 * Eagerly created singleton that turns exceptions, clicks and failures into log lines under one
 * tag; failures and exceptions go to the error log, clicks to the info log.
 */
package com.example.csmall.component;

import com.example.csmall.LogHelper;
import com.lidroid.xutils.exception.HttpException;

/**
 * 汇报管理：异常、点击事件、失败情况，统一记入日志
 */
public class ReportManager {
    private static final String TAG = "ReportManager";

    private static final ReportManager sReportManager = new ReportManager();

    public static ReportManager getInstance() {
        return sReportManager;
    }

    private ReportManager() {
    }

    /**
     * 汇报异常，msg 可为 null
     */
    public void reportException(String msg, Throwable e) {
        // A null msg is joined by string concatenation, giving "exception:null".
        LogHelper.e(TAG, "exception:" + msg, e);
    }

    /**
     * 汇报点击事件
     */
    public void reportClick(String event) {
        LogHelper.i(TAG, "click:" + event);
    }

    /**
     * 汇报失败，带错误码
     */
    public void reportFail(String tag, int code) {
        LogHelper.e(TAG, "fail:" + tag + " code:" + code);
    }

    /**
     * 汇报失败，带说明
     */
    public void reportFail(String tag, String msg) {
        LogHelper.e(TAG, "fail:" + tag + " msg:" + msg);
    }

    /**
     * 汇报网络请求失败，error 可为 null（后台逻辑错误）
     */
    public void reportFail(String url, HttpException error, String msg) {
        // Without an exception only the url and message are logged; otherwise the HttpException is
        // passed on so its stack trace is logged as well.
        if (error == null) {
            LogHelper.e(TAG, "fail:" + url + " msg:" + msg);
        } else {
            LogHelper.e(TAG, "fail:" + url + " msg:" + msg, error);
        }
    }
}
