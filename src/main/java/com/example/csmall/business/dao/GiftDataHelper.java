/*
 * Submits a gift exchange. commitGift checks that a consignee address was given, then POSTs the
 * product ids, a fixed count and the consignee's name, phone and address. It reports only success
 * or failure to a weakly referenced AsyncListener, and all failures carry code 0.
 */
package com.example.csmall.business.dao;

import com.example.csmall.LogHelper;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.component.AsyncListenerHelper;
import com.example.csmall.model.address.AddressListModel;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.ref.WeakReference;

/**
 * GiftDataHelper
 * 换礼数据提交，用于完成与服务器交换数据功能
 */
public class GiftDataHelper {
    private static final String TAG = "GiftDataHelper";
    /**
     * 请求换礼数据
     *
     * @param productIds 商品 id
     * @param info       收货人信息
     * @param wrListener
     */
    public static void commitGift(String productIds, AddressListModel.AddressInfo info, WeakReference<AsyncListener> wrListener) {

        // A null address fails at once, and no request is made.
        if(info==null){
            AsyncListenerHelper.returnFailure(wrListener,0,"换礼地址为空");
        }else{
            String url = UrlHelper.TransitionGoodPost;
            RequestParams params = new RequestParams();
            params.addBodyParameter("productIds", productIds);
            // counts is always "1", whatever productIds holds.
            params.addBodyParameter("counts", String.valueOf(1));
            params.addBodyParameter("consignee", info.consignee);
            params.addBodyParameter("mobile", info.mobile);
            // area and address are joined with no separator, e.g. area "X" and address "Y" send
            // "XY".
            params.addBodyParameter("address", info.area + info.address);
            HttpHelper.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    // msg is forwarded unchanged; logic and parse failures arrive here with a null
                    // error.
                    AsyncListenerHelper.returnFailure(wrListener, 0, msg);
                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    System.out.println("TransitionGoodPost = " + responseInfo.result);
                    //保存成功和失败都需要做回调处理
                    try {
                        // Called inside the try so that anything thrown by this call or by the
                        // success check becomes the parse-failure result instead of escaping the
                        // callback.
                        FunctionUtil.getConnnectHttpMsg(responseInfo.result);
                        if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                            AsyncListenerHelper.returnSuccess(wrListener);
                        } else {
                            // A reply that fails the check gets the same message as a thrown
                            // exception.
                            onFailure(null,"数据解析失败");
                        }
                    } catch (Exception e) {
                        onFailure(null,"数据解析失败");
                        // Logged only after the listener has already been notified.
                        LogHelper.e(TAG, e);
                    }
                }
            });

        }
    }
}
