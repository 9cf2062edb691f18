/*
 * Requests crowdfunding detail for a given id, parses the JSON into CrowdFundDetailModel and hands
 * its data block to a weakly held listener. Every failure goes through the single onFailure
 * handler, which reports code 0.
 */
package com.example.csmall.business.dao.mall;

import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.dao.ListenerHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.model.mall.CrowdFundDetailData;
import com.example.csmall.model.mall.CrowdFundDetailModel;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.ref.WeakReference;

public class CrowdDataHelper{
    public static void getDetail(String cfId,
                                             final WeakReference<DataListener<CrowdFundDetailData>> wrListener){
        // The id is appended directly to the detail base URL with no separator or encoding added
        // here.
        String url = UrlHelper.sCrowdFundDetail + cfId;
        HttpHelper.get(url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A backend logic failure is routed through onFailure with a null exception, so the
                // listener gets its message; network failures get "网络层错误". Both use code 0.
                if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                    Gson gsonOutDataAdapter = new Gson();
                    CrowdFundDetailModel detailModel = gsonOutDataAdapter.fromJson(responseInfo.result, CrowdFundDetailModel.class);
                    ListenerHelper.returnSuccess(wrListener, detailModel.data, false);
                } else {
                    //后台代码逻辑出错
                    onFailure(null,"后台代码逻辑错误");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                //网络层错误
                ListenerHelper.returnFailure(wrListener, 0, error == null ? msg : "网络层错误");
            }
        });
    }
}
