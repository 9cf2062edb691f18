package com.example.csmall.business.dao;

/**
 * DataListener
 */
public interface DataListener<T> {
    /**
     * Interface fields are implicitly public static final. -1 marks network errors, -2 data
     * errors.
     */
    final int ERROR_CODE_NET = -1;
    final int ERROR_CODE_DATA = -2;

    /**
     * 请求成功
     * @param isLocal true-数据为本地数据
     * @param data 回调数据
     */
    void onSucess(boolean isLocal, T data);

    /**
     * 请求失败回调
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    void onFailure(int errorCode, String errorMsg);
}
