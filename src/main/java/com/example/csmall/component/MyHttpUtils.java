/*
 * Extends xUtils HttpUtils with send overloads that attach caller-supplied headers to each
 * request. Both build an HttpRequest for the method and URL, copy every map entry into it as a
 * header, and then hand it to the inherited sendRequest. One overload sends RequestParams, the
 * other a prebuilt HttpEntity.
 */
package com.example.csmall.component;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * 自定义 Http的访问工具类
 * 插入自定义好的头信息
 */
public class MyHttpUtils extends HttpUtils {

    public MyHttpUtils(int connTimeOut) {
        super(connTimeOut);
    }

    /**
     * A null map adds no headers. Each entry becomes one header, so a map can hold at most one
     * value per header name.
     */
    public static void addHeader(HttpRequest request, Map<String, String> extraHeaders) {
        if (extraHeaders != null) {
            for (Iterator<Map.Entry<String, String>> iter = extraHeaders.entrySet().iterator(); iter.hasNext(); ) {

                Map.Entry<String, String> headerParams = iter.next();
                request.addHeader(headerParams.getKey(), headerParams.getValue());
            }
        }
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack, Map<String, String> extraHeaders) {
        // A null URL is rejected before any request object is built.
        if (url == null) throw new IllegalArgumentException("url may not be null");

        HttpRequest request = new HttpRequest(method, url);
        addHeader(request, extraHeaders);
        return sendRequest(request, params, callBack);
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, HttpEntity entity, RequestCallBack<T> callBack, Map<String, String> extraHeaders) {
        if (url == null) throw new IllegalArgumentException("url may not be null");

        HttpRequest request = new HttpRequest(method, url);
        addHeader(request, extraHeaders);
        request.setEntity(entity);
        // params is null here because the body comes from the entity set above.
        return sendRequest(request, null, callBack);
    }
}
