package com.example.csmall.business.dao;

import java.lang.ref.WeakReference;

/**
 * ListenerHelper
 * 用于简化弱引用的回调代码
 */
public class ListenerHelper {
    /**
     * 请求成功回调方法
     * @param wrlistener 数据回调接口
     * @param data       回调数据
     * @param isLocal    是否是本地数据
     * @param <T>        数据泛型
     */
    public static <T> void returnSuccess(WeakReference<DataListener<T>> wrlistener, T data, boolean isLocal) {
        // A null reference means no callback is wanted.
        if (wrlistener == null) {
            return;
        }
        // get() yields null once the listener has been collected; the result is then dropped.
        DataListener<T> l = wrlistener.get();
        if (l != null) {
            l.onSucess(isLocal, data);
        }
    }

    /**
     * 请求失败 回调方法
     * @param wrlistener 数据回调接口
     * @param errorCode  错误码
     * @param msg        失败信息
     * @param <T>        数据泛型
     */
    public static <T> void returnFailure(WeakReference<DataListener<T>> wrlistener, int errorCode, String msg) {
        // Same null and collected checks as returnSuccess.
        if (wrlistener == null) {
            return;
        }
        DataListener<T> l = wrlistener.get();
        if (l != null) {
            l.onFailure(errorCode, msg);
        }
    }
}
