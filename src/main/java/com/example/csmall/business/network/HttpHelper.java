/*
 * Wraps xUtils HTTP calls so that every request goes through the five-argument send. That method
 * checks connectivity and builds a fresh client with caching disabled. It adds the user's uid to
 * the URL and the standard headers to the request, and wraps the caller's callback. The wrapper
 * saves the client's cookie store after each success, and the next request reuses it, so cookies
 * persist across requests. The other overloads only choose the HTTP method and whether the body is
 * form params, a prebuilt entity or a raw string.
 */
package com.example.csmall.business.network;

import android.text.TextUtils;

import com.example.csmall.LogHelper;
import com.example.csmall.Util.DeviceHelper;
import com.example.csmall.Util.NetHelper;
import com.example.csmall.business.ManifestHelper;
import com.example.csmall.business.VersionManager;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.component.MyHttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 网络请求类HTTP的封装
 *
 */
public class HttpHelper {
    private static final String TAG = "HttpHelper";
    /**
     * Shared by all requests; it starts null and is replaced only after a successful response,
     * never after a failure.
     */
    private static CookieStore sCookieStore = null;


    /**
     * 发送网络请求（最基础的方法）
     *
     * @param method      请求方法
     * @param url         请求URL
     * @param requestParams             请求参数
     * @param callBack    返回
     * @param httpEntity  httpEntity
     * @param <T>         回调数据类型，主要是String,File
     * @return HttpHandler 用于取消任务
     */
    public static <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url,
                                          final RequestParams requestParams, final RequestCallBack<T> callBack, HttpEntity httpEntity) {
        HttpHandler<T> httpHandler = null;
        if (NetHelper.isConnected()) {
            // A new client per request means sCookieStore is the only state carried from one
            // request to the next.
            final MyHttpUtils httpUtils = new MyHttpUtils(5 * 1000);
            // Zero expiry keeps responses from being served out of xUtils' HTTP cache.
            httpUtils.configCurrentHttpCacheExpiry(0l);
            String urlS = addLogin(url);
            // The URL is logged before the uid token is appended.
            LogHelper.d(TAG, "url:" + url);
            httpUtils.configCookieStore(sCookieStore);
            RequestCallBack<T> requestCallBack = new RequestCallBack<T>() {
                @Override
                public void onSuccess(ResponseInfo<T> responseInfo) {
                    // The cast relies on the client being a DefaultHttpClient, the only way its
                    // cookie store is read here.
                    DefaultHttpClient httpClient = (DefaultHttpClient) httpUtils.getHttpClient();
                    sCookieStore = httpClient.getCookieStore();
                    callBack.onSuccess(responseInfo);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    callBack.onFailure(e, s);
                }
            };

            // When an entity is supplied, requestParams is not sent at all.
            if (httpEntity == null) {
                httpHandler = httpUtils.send(method, urlS, requestParams, requestCallBack, getHeader());
            }else
            {
                httpHandler = httpUtils.send(method, urlS, httpEntity, requestCallBack, getHeader());
            }
        } else {
            // Offline, the callback fails synchronously with a null exception before this method
            // returns, and the returned handler is null, so callers must allow both.
            callBack.onFailure(null, "无网络");
        }
        return httpHandler;
    }

    public static <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, final RequestParams requestParams, final RequestCallBack<T> callBack) {
        return send(method, url, requestParams, callBack, null);
    }

    public static <T> HttpHandler<T> delete(String url, final RequestCallBack<T> callBack) {
        return send(HttpRequest.HttpMethod.DELETE, url, callBack);
    }

    public static <T> HttpHandler<T> put(String url, final RequestParams requestParams, final RequestCallBack<T> callBack) {
        return send(HttpRequest.HttpMethod.PUT, url, requestParams, callBack);
    }

    public static <T> HttpHandler<T> put(String url, HttpEntity entity,final RequestCallBack<T> callBack) {
        return send(HttpRequest.HttpMethod.PUT, url, null, callBack,entity);
    }

    public static <T> HttpHandler<T> post(String url, final RequestParams requestParams, final RequestCallBack<T> callBack) {
        return send(HttpRequest.HttpMethod.POST, url, requestParams, callBack);
    }

    /**
     * 以原始字符串数据作为请求体发送POST请求
     */
    public static <T> HttpHandler<T> post(String url, final String post, final RequestCallBack<T> callBack) {
        HttpHandler<T> tHttpHandler=null;
        try {
            // The raw string body is encoded as UTF-8; an unsupported charset is reported through
            // the callback instead of being thrown.
            StringEntity jsonEntity = new StringEntity(post, "utf-8");
            tHttpHandler = send(HttpRequest.HttpMethod.POST, url, null, callBack, jsonEntity);
        } catch (UnsupportedCharsetException e) {
            LogHelper.e(TAG,e);
            if (callBack != null) {
                callBack.onFailure(null,"编码错误");
            }
        }

        return tHttpHandler;
    }

    public static <T> HttpHandler<T> post(String url, final HttpEntity httpEntity, final RequestCallBack<T> callBack) {
        return send(HttpRequest.HttpMethod.POST, url, null, callBack, httpEntity);
    }

    public static <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, final RequestCallBack<T> callBack) {
        return HttpHelper.send(method, url, null, callBack);
    }

    public static <T> void get(String url, RequestCallBack<T> callBack) {
        // The handler is discarded, so a GET sent this way cannot be cancelled.
        HttpHelper.send(HttpRequest.HttpMethod.GET, url, callBack);
    }


    /**
     * 给URL添加uid参数
     *
     * @param url
     * @return 返回添加uid的URL
     */
    public static String addLogin(String url) {
        // Any URL already containing "uid=" is left alone; otherwise the token goes in as the
        // first or an added query parameter, e.g. "a/b" becomes "a/b?uid=t1" and "a?x=1" becomes
        // "a?x=1&uid=t1".
        if (!url.contains("uid=")) {
            String token = LoginManager.getInstance().getCurrentToken();
            if (TextUtils.isEmpty(token)) {
                            LogHelper.i(TAG, "TextUtils.isEmpty(token) real");

                // A second token source is tried; if it is empty too, the URL is returned
                // unchanged.
                token = LoginManager.getInstance().getTokenFalse();
                if (TextUtils.isEmpty(token)) {
                    LogHelper.i(TAG, "TextUtils.isEmpty(token) flase");
                    return url;
                }
            }
            // toke不为空的情况
            if (url.contains("?")) {
                url = url + "&uid=" + token;
            } else {
                url = url + "?uid=" + token;
            }
        }
        return url;
    }

    /**
     * 获取头部实现
     *
     * @return
     */
    public static Map<String, String> getHeader() {
        // Rebuilt on every call so the token and version always reflect current state; the access
        // token comes from getToken, a different call from the one used for the uid parameter.
        Map<String, String> map = new HashMap<String, String>();
        map.put("CHANNEL-ID", ManifestHelper.getChannel());
        map.put("DEVICE-ID", DeviceHelper.getDeviceId());
        map.put("ACCESS-TOKEN", LoginManager.getInstance().getToken());
        map.put("VERSION-CODE", Integer.toString(VersionManager.getVersionCode()));
        map.put("VERSION-NAME", VersionManager.getVersionName());
        map.put("PHONE-TYPE", "android");
        return map;
    }


}
