/*
 * Fetches payment settings and Alipay order data with GET requests. Each accepted reply is parsed
 * with Gson into a model whose data field goes to a DataListener that is held directly, not
 * through WeakReference. Every failure reaches the listener with code 0. The config request
 * replaces failure text with fixed messages, while the Alipay request passes the network message
 * through.
 */
package com.example.csmall.business.dao.cart;

import android.util.Log;

import com.example.csmall.LogHelper;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.model.cart.AliPayData;
import com.example.csmall.model.cart.PayConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class PayDataHelper {

    private static final String TAG = "PayDataHelper";


    /**
     * A reply that fails the check, a body Gson rejects, and a null result all end as "json解释失败".
     * Gson returns null for an empty body, so data.data then throws.
     */
    public static void getConfig(final DataListener<PayConfig.Data> listener) {
        final String url = UrlHelper.sPayConfig;
        HttpHelper.get(url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                    Gson gson = new Gson();

                    try {
                        PayConfig data = gson.fromJson(responseInfo.result, PayConfig.class);
                        listener.onSucess(false, data.data);
                    } catch (JsonSyntaxException jse) {
                        LogHelper.e(TAG, jse);
                        listener.onFailure(0, "json解释失败");
                    } catch (NullPointerException npe) {
                        LogHelper.e(TAG, npe);
                        listener.onFailure(0, "json解释失败");
                    }
                } else {
                    listener.onFailure(0, "json解释失败");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network failures drop msg and report the fixed text "网络失败".
                if (listener != null) {
                    listener.onFailure(0, "网络失败");
                }
            }

        });
    }

    public static void getAliPayInfo(String payUrl, String orderId, final DataListener<AliPayData.Data> listener) {
        // The order id is appended directly to payUrl, so a payUrl P with orderId "123" requests P
        // + "123" through HttpHelper.send with GET.
        String url = payUrl + orderId;
        Log.d(TAG, "payUrl = " + url);
        HttpHelper.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                Log.d(TAG, "exception = " + exception + "  msg = " + msg);
                LogHelper.e(TAG, msg, exception);
                // Unlike getConfig, this passes the network layer's msg on unchanged.
                listener.onFailure(0, msg);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                FunctionUtil.getConnnectHttpMsg(responseInfo.result);
                LogHelper.d("alipay = " + responseInfo.result);
                Log.d(TAG, "ONSUCESS = " + responseInfo.result);

                // The catch takes any exception from checking or parsing, so a malformed or empty
                // body becomes the same "json解释失败" failure as a rejected reply.
                try {
                    if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                        Gson gson = new Gson();
                        AliPayData data = gson.fromJson(responseInfo.result, AliPayData.class);
                        listener.onSucess(false, data.data);
                    } else {
                        listener.onFailure(0, "json解释失败");
                    }
                } catch (Exception e) {
                    LogHelper.e(TAG, "", e);
                    listener.onFailure(0, "json解释失败");
                }
            }
        });
    }

}
