/*
 * A lazily created single instance whose one method sends a GET to serviceNowtime and hands the
 * caller's callback straight to HttpHelper, leaving parsing and error handling to that callback.
 */
package com.example.csmall.business.dao;

import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * ServiceDataUtils
 */
public class ServiceDataUtils {

    private static ServiceDataUtils serviceDataUtils;

    private ServiceDataUtils() {

    }

    public static ServiceDataUtils getInstance() {
        if (serviceDataUtils == null) {
            // Created on the first call; later calls return the same object.
            return serviceDataUtils = new ServiceDataUtils();
        }
        return serviceDataUtils;
    }

    public void getServiceNowTime(RequestCallBack<String> requestCallBack) {
        HttpHelper.get(UrlHelper.serviceNowtime,requestCallBack);
    }
}
