/*
 * Handles favorites for a goods item. isFavCommodity GETs the status and delivers result.data.has
 * as a Boolean to a DataListener. cancelFavCommodity DELETEs the favorite and favCommodity POSTs
 * one, each reporting only success or failure to an AsyncListener through AsyncListenerHelper.
 * Every callback first checks the raw reply with cheakIsOperaSuccess, and every failure uses error
 * code 0.
 */
package com.example.csmall.business.dao;

import com.example.csmall.LogHelper;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.component.AsyncListenerHelper;
import com.example.csmall.model.IsFavoriteResult;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.ref.WeakReference;

/**
 * FavoriteDataHelper
 * 收藏Helper 处理收藏相关的网络请求(与收藏相关)
 */
public class FavoriteDataHelper {
    private static final String TAG = "FavoriteDataHelper";

    /**
     * 判断商品是否已经被收藏 获取商品收藏信息
     *
     * @param goods_id
     * @param wrListener
     */
    public static void isFavCommodity(final String goods_id, WeakReference<DataListener<Boolean>> wrListener) {
        // goods_id follows a fixed "goods/" segment, e.g. "15" gives sIsFavoite + "goods/15";
        // cancelFavCommodity instead adds "/goods/" to a different base.
        final String url = UrlHelper.sIsFavoite + "goods/" + goods_id;
        HttpHelper.get(url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                    Gson gson = new Gson();
                    IsFavoriteResult result = gson.fromJson(responseInfo.result, IsFavoriteResult.class);
                    // Only the has flag reaches the listener, with isLocal false.
                    ListenerHelper.returnSuccess(wrListener, result.data.has, false);
                } else {
                    // Logic errors go straight to the listener with a fixed message and are not
                    // logged.
                    ListenerHelper.returnFailure(wrListener, 0, "逻辑错误");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Transport errors forward the xUtils message unchanged; this method writes
                // nothing to the log.
                ListenerHelper.returnFailure(wrListener, 0, msg);
            }
        });
    }

    /**
     * 取消商品收藏
     *
     * @param goodId
     * @param wrLitener
     */
    public static void cancelFavCommodity(final String goodId, final WeakReference<AsyncListener> wrLitener) {
        final String url = UrlHelper.commodityDetailFavorite + "/goods/" + goodId;
        // The item is identified only by the path; the DELETE has no body.
        HttpHelper.delete(url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                    AsyncListenerHelper.returnSuccess(wrLitener);
                } else {
                    // Logic errors bypass onFailure, so only transport errors reach LogHelper in
                    // this method.
                    AsyncListenerHelper.returnFailure(wrLitener, 0, "逻辑错误");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogHelper.e(TAG, msg, error);
                AsyncListenerHelper.returnFailure(wrLitener, 0, msg);
            }
        });
    }

    /**
     * 收藏商品
     *
     * @param goodId
     */
    public static void favCommodity(final String goodId, final WeakReference<AsyncListener> wrLitener) {
        RequestParams params = new RequestParams();
        // Adding names the item in the body: objectId is the goods id and object the fixed type
        // "goods", posted to the same base as the delete but with no path suffix.
        params.addBodyParameter("objectId", goodId);
        params.addBodyParameter("object", "goods");
        HttpHelper.send(HttpRequest.HttpMethod.POST, UrlHelper.commodityDetailFavorite, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                    AsyncListenerHelper.returnSuccess(wrLitener);
                } else {
                    // As in cancelFavCommodity, a rejected reply is reported directly and not
                    // logged.
                    AsyncListenerHelper.returnFailure(wrLitener, 0, "逻辑错误");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogHelper.e(TAG, msg, error);
                AsyncListenerHelper.returnFailure(wrLitener, 0, msg);
            }
        });
    }

}
