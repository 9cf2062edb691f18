/*
 * Fetches one diamond's detail by appending its id to sDiamondDetail, parses the reply with Gson
 * into DiamondModel and passes its data field to a weakly referenced DataListener. Every failure
 * reaches the listener with code 0 and is also reported through the shared ReportManager instance.
 */
package com.example.csmall.business.dao;

import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.component.ReportManager;
import com.example.csmall.model.diamond.DiamondModel;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.ref.WeakReference;

/**
 * DiamondDataHelper
 */
public class DiamondDataHelper {
    /**
     * Obtained once when the class loads and shared by every request.
     */
    private static final ReportManager sfReportManager = ReportManager.getInstance();

    /**
     * 请求钻石详情数据
     *
     * @param diamondId 钻石id
     * @param wrListner 回调
     */
    public static void getDiamondDetail(String diamondId, WeakReference<DataListener<DiamondModel.Data>> wrListner) {
        // The id is appended with no separator, e.g. id "42" gives sDiamondDetail + "42".
        final String url = UrlHelper.sDiamondDetail + diamondId;
        HttpHelper.get(url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                    Gson gson = new Gson();
                    DiamondModel diamondModel = gson.fromJson(responseInfo.result, DiamondModel.class);
                    ListenerHelper.returnSuccess(wrListner, diamondModel.data, false);
                } else {
                    // Logic errors reuse onFailure with a null HttpException, so they are both
                    // sent to the listener and reported.
                    onFailure(null, "后台逻辑错误");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // msg is forwarded unchanged in both failure cases, unlike the address helpers,
                // which replace transport messages.
                ListenerHelper.returnFailure(wrListner, 0   , msg);
                // The report runs after the listener callback; error is null when the failure came
                // from the logic check.
                sfReportManager.reportFail(url, error, msg);
            }
        });
    }
}
