/*
 * Requests WeChat payment parameters for an order from the server with an HTTP GET. The current
 * user is captured at construction. pay() adds that user's token to the request and sends it
 * asynchronously. A body the success check accepts is parsed into wxPayModel.
 */
package com.example.csmall.business.pay;

import com.example.csmall.LogHelper;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.model.User;
import com.example.csmall.model.WxPayModel;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class WxPayTask {
	private static final String TAG = "WxPayTask";
	private User.data user;
	private WxPayModel wxPayModel;
	PayData mPayData;
	private Gson gson = new Gson();
	
	public WxPayTask(PayData payData) {
		// The user is read once here, so pay() needs a user to have been logged in when the task
		// was built, since it calls user.getToken().
		user = LoginManager.getInstance().getCurrentUser();
		mPayData = payData;
	}
	
	public void pay() {
		String orderCode= mPayData.mOrderId;

		String uri = "https://app.shop.example/pay/weiXin/"+orderCode+"?token="+user.getToken();
		LogHelper.d(TAG, "url");
		HttpHelper.send(HttpRequest.HttpMethod.GET, uri, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Parsing happens only when cheakIsOperaSuccess accepts the body. Any
					// exception from the check or from Gson goes to listenFail with code 0.
					if(FunctionUtil.cheakIsOperaSuccess(responseInfo.result)){
						wxPayModel = gson.fromJson(responseInfo.result, WxPayModel.class);
					}
				} catch (Exception e) {
					listenFail(0, "数据解析出错");
					LogHelper.e(TAG, e);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure passes the library's exception code and message on.
				listenFail(error.getExceptionCode(), msg);
				LogHelper.e(TAG, error);
			}
		});
	}
	
	private void listenFail(int errorCode, String msg) {
	}
}
