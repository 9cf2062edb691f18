/*
 * Fetches the payment parameters for an order from the server and hands them to WxApiManager to
 * start the payment. pay shows a progress dialog and sends a GET to the url with the order id
 * appended; any reply dismisses the dialog. A reply that passes the check is parsed with Gson into
 * WxPayModel and passed on together with the listener. A failed check, a parse error or an HTTP
 * failure is reported through listenFail, which does nothing when no listener was given.
 */
package com.example.csmall.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;

import com.example.csmall.LogHelper;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.foreign.weixin.WxApiManager;
import com.example.csmall.model.WxPayModel;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 微信支付：从服务器取支付参数（url + 订单id），再交给 WxApiManager 调起微信
 */
public class WxPayUtils {
	private static final String TAG = "WxPayUtils";
	private final Activity mActivity;//不能传ApplicationContext
	private final AsyncListener mListener;//可为 null
	private ProgressDialog mProgressDialog;
	private Gson gson = new Gson();

	public WxPayUtils(Activity activity) {
		this(activity, null);
	}

	public WxPayUtils(Activity activity, AsyncListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	/**
	 * 普通订单的微信支付
	 */
	public void pay(String id) {
		// Uses the endpoint for plain orders; the two-argument pay takes the other endpoints.
		pay(UrlHelper.WeiXinPayGet, id);
	}

	/**
	 * @param url 取支付参数的接口（普通、预售定金、钻石订单各不相同）
	 * @param id  订单id
	 */
	public void pay(String url, String id) {
		// ProgressDialog.show needs an Activity window, which is why the field must hold an
		// Activity.
		mProgressDialog = ProgressDialog.show(mActivity, "微信支付", "正在与服务器确认订单");
		// The id is joined straight onto url, with no separator added.
		HttpHelper.send(HttpRequest.HttpMethod.GET, url + id, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mProgressDialog.dismiss();
				try {
					// The reply is checked with FunctionUtil before it is parsed. When the check
					// fails, the message FunctionUtil pulls from the reply becomes the failure,
					// with code 0.
					if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
						WxPayModel wxPayModel = gson.fromJson(responseInfo.result, WxPayModel.class);
						WxApiManager.getInstance().sendPayReq(wxPayModel, mListener);
					} else {
						listenFail(0, FunctionUtil.getConnnectHttpMsg(responseInfo.result));
					}
				} catch (Exception e) {
					listenFail(0, "数据解析出错");
					LogHelper.e(TAG, e);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mProgressDialog.dismiss();
				LogHelper.e(TAG, "onFailure:" + msg);
				// A null HttpException gives code 0, the same code used when the server refuses
				// the order.
				listenFail(error == null ? 0 : error.getExceptionCode(), msg);
			}
		});
	}

	private void listenFail(int errorCode, String msg) {
		if (mListener != null) {
			mListener.onFail(errorCode, msg);
		}
	}
}
