/*
 * Wraps the address endpoints. delete and setDefault send a request and report the outcome to an
 * AsyncListener through CsmallRequestCallBack. getData and getDefault fetch the same address list,
 * parse it with Gson and pass the result to a weakly referenced DataListener via ListenerHelper.
 * In both fetches, a reply that fails cheakIsOperaSuccess goes into the callback's own onFailure
 * with a null exception, so it shares one reporting path with transport errors.
 */
package com.example.csmall.business.dao;

import com.example.csmall.LogHelper;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.component.CsmallRequestCallBack;
import com.example.csmall.model.address.AddressListModel;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @Desc 收货地址的数据获取 该类提供从服务器获取数据
 * 网络请求接口 收货地址
 */
public class AddressDataHelper {
    private static final String TAG = "AddressDataHelper";

    /**
     * 删除
     *
     * @param index
     * @param wrListner
     */
    public static void delete(int index, WeakReference<AsyncListener> wrListner) {
        // The index goes into the path, e.g. index 7 gives sAddressOperation + "/7"; the DELETE
        // carries no body.
        String url = UrlHelper.sAddressOperation + "/" + index;
        HttpHelper.delete(url, new CsmallRequestCallBack(wrListner));
    }

    /**
     * 设置默认地址
     * @param index
     * @param wrListner
     */
    public static void setDefault(int index,WeakReference<AsyncListener> wrListner) {
        // Unlike delete, the index travels as a body parameter of a PUT to getDefaultAddress.
        RequestParams params=new RequestParams();
        params.addBodyParameter("index",String.valueOf(index));
        HttpHelper.put(UrlHelper.getDefaultAddress,params,new CsmallRequestCallBack(wrListner));
    }
    /**
     * 地址获取
     *
     * @param wrlistener
     */
    public static void getData(final WeakReference<DataListener<List<AddressListModel.AddressInfo>>> wrlistener) {
        RequestCallBack<String> callBack = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Gson only parses the text after cheakIsOperaSuccess accepts it; otherwise the
                // logic-error branch below runs.
                if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                    Gson gson = new Gson();
                    AddressListModel model = gson.fromJson(responseInfo.result, AddressListModel.class);
                    // The parsed list goes out as is, with isLocal false because it came from the
                    // network.
                    ListenerHelper.returnSuccess(wrlistener, model.data, false);
                } else {
                    // Server logic errors reach the listener with the same code 0 as transport
                    // errors, and with their own message.
                    onFailure(null, "后台代码逻辑错误");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On the logic-error path e is null, so the log carries only the message.
                LogHelper.e(TAG, s, e);
                // The message depends only on e: a null exception forwards s unchanged, and any
                // HttpException replaces s with a fixed network-layer text.
                ListenerHelper.returnFailure(wrlistener, 0, e == null ? s : "网络层错误");
            }
        };
        HttpHelper.get(UrlHelper.sAddressList, callBack);
    }

    /**
     * 获取当前选中的默认地址信息
     * 地址获取
     *
     * @param wrlistener
     */
    public static void getDefault(final WeakReference<DataListener<AddressListModel.AddressInfo>> wrlistener) {
        // Requests the same list as getData but delivers a single entry from it.
        RequestCallBack<String> callBack = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                    Gson gson = new Gson();
                    AddressListModel model = gson.fromJson(responseInfo.result, AddressListModel.class);
                    // A null model, null list or empty list ends as a failure with code 0 instead
                    // of a success carrying null.
                    if (model == null || model.data == null || model.data.isEmpty()) {
                        onFailure(null,"数据为空");
                    } else if (!model.data.isEmpty()) {
                        //如果有默认地址
                        for (AddressListModel.AddressInfo info : model.data) {
                            // The first entry whose isDefault equals the string "1" wins, e.g. [A
                            // "0", B "1", C "1"] returns B, while [A "0", C "0"] falls through to
                            // A.
                            if ("1".equals(info.isDefault)) {
                                ListenerHelper.returnSuccess(wrlistener, info, false);
                                // Returning here keeps the fallback below from sending a second
                                // success.
                                return;
                            }
                        }
                        //如果没有默认地址，则当前选中地址为第一个
                        ListenerHelper.returnSuccess(wrlistener, model.data.get(0), false);
                    }
                } else {
                    // Same logic-error routing as getData, so this also reaches the listener with
                    // code 0 and its own message.
                    onFailure(null, "后台代码逻辑错误");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogHelper.e(TAG, s, e);
                ListenerHelper.returnFailure(wrlistener, 0, e == null ? s : "网络层错误");
            }
        };
        HttpHelper.get(UrlHelper.sAddressList, callBack);
    }
}
