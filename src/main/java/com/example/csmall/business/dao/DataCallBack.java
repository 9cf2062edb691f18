package com.example.csmall.business.dao;

import com.example.csmall.Util.FunctionUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.ref.WeakReference;

/**
 * dao层用于封装通用类
 */
public abstract class DataCallBack<T> extends RequestCallBack<String> {
    /**
     * Held weakly so a pending request does not keep the listener alive.
     */
    protected final WeakReference<DataListener<T>> wrListener;

    /**
     * 设置回调接口
     *
     * @param wrListener 回调接口
     */
    public DataCallBack(final WeakReference<DataListener<T>> wrListener) {
        this.wrListener = wrListener;
    }

    /**
     * 获取数据成功回调
     *
     * @param responseInfo xUtils封装的请求返回信息
     */
    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // Subclasses only receive bodies that passed the success check; all others go through
        // onFailure.
        if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
            onDataSucess(responseInfo.result);
        } else {
            onFailure(null, "后台代码逻辑错误");
        }
    }

    /**
     * 具体的解析返回数据方法，由子类实现
     *
     * @param info
     */
    public abstract void onDataSucess(String info);

    /**
     * 数据请求失败回调
     *
     * @param e   错误
     * @param msg 信息
     */
    @Override
    public void onFailure(HttpException e, String msg) {
        // Transport errors and server logic errors both end here with code 0; transport errors
        // get a fixed message, server logic errors (no exception) pass msg on.
        ListenerHelper.returnFailure(wrListener, 0, e == null ? msg : "网络层错误");
    }
}
