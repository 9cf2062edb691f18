/*
 * Wraps the WeChat SDK's IWXAPI in a single eagerly created instance, built and registered with
 * the configured app id when the class first loads. sendPayReq copies the server's pay data into a
 * PayReq, stores the caller's listener and hands the request to the SDK, failing at once if the
 * SDK refuses it. The real outcome arrives later through onResp, which must be called by whatever
 * receives SDK responses. onResp clears mIsPaying and notifies the stored listener, so each
 * payment moves from sendPayReq to one onResp.
 */
package com.example.csmall.foreign.weixin;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.Util.Constant;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.model.WxPayModel;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * 微信接口管理
 */
public class WxApiManager {
    private static final String TAG = "WxApiManager";

    private IWXAPI api;
    /**
     * Created during class initialization, so MyApplication.getApplication() must already return
     * the application by the first getInstance() call.
     */
    private static final WxApiManager sWxApiManager = new WxApiManager();

    /**
     * Volatile because it is written here and may be read from other threads; true from sendPayReq
     * until its result or a refused send.
     */
    private volatile boolean mIsPaying;
    /**
     * Only one listener is kept; a second sendPayReq replaces it, so the earlier caller is never
     * notified.
     */
    private AsyncListener mPayListener;
    private HashMap<String, AsyncListener> mMapListener = new HashMap<String, AsyncListener>();
    public static WxApiManager getInstance() {
        return sWxApiManager;
    }

    private WxApiManager() {
        init();
    }

    private void init() {
        api = WXAPIFactory.createWXAPI(MyApplication.getApplication(), Constant.app_wx_appid);
        api.registerApp(Constant.app_wx_appid);
    }

    public boolean checkInstall() {
        return api.isWXAppInstalled();
    }

    public void sendPayReq(WxPayModel result, AsyncListener listener) {
        mIsPaying = true;
        PayReq req = new PayReq();
        req.appId = result.data.appid;
        req.partnerId = result.data.partnerid;
        req.prepayId = result.data.prepayid;
        req.nonceStr = result.data.nonce_str;
        req.timeStamp = String.valueOf(result.data.timestamp);
        req.packageValue = result.data.packages;
        req.sign = result.data.sign;
        mPayListener = listener;
        // True only means the request was handed off; the payment result comes through onResp.
        Boolean sendReq = api.sendReq(req);
        LogHelper.i(TAG, "sendReq:" + sendReq);
        if (!sendReq) {
            mIsPaying = false;
            if (listener != null) {
                // Code 0 marks this local send failure; codes from onResp are passed through
                // unchanged.
                listener.onFail(0, "支付失败");
            }
        }
    }

    public void onResp(BaseResp resp) {
        LogHelper.i(TAG, "resp.getType():" + resp.getType() + " resp.errCode:" + resp.errCode + " resp.transaction" + resp.transaction);
        // Only responses whose type is 5 touch the paying state or the listener; every other type
        // is only logged.
        if (resp.getType() == 5) {
            mIsPaying = false;
            if (mPayListener != null) {
                // errCode 0 is success; any other code goes to onFail with that code.
                if (resp.errCode == 0) {
                    mPayListener.onSucceed();
                } else {
                    mPayListener.onFail(resp.errCode, "微信支付失败");
                }
            }
        }
    }
}
