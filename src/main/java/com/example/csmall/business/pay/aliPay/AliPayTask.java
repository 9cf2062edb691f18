/*
 * Runs an Alipay payment in two steps. It shows a progress dialog and asks the server for the
 * trade details of the pay URL and id. It then hands the trade number, name and order amount to
 * APayUtil. The server failure and the APayUtil outcome both reach the caller's weakly held
 * listener through AsyncListenerHelper. The dialog is dismissed before either path continues.
 */
package com.example.csmall.business.pay.aliPay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.example.csmall.LogHelper;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.dao.cart.PayDataHelper;
import com.example.csmall.business.pay.PayData;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.component.AsyncListenerHelper;
import com.example.csmall.model.cart.AliPayData;

import java.lang.ref.WeakReference;

/**
 * 支付宝支付任务
 */
public class AliPayTask {

	private static final String TAG = "AliPayTask";
	private final Activity mActivity;//不能传ApplicationContext
	private final PayData mPayData;
	private final WeakReference<AsyncListener> mWrListener;
	private ProgressDialog mProgressDialog;
	private String mPayUrl;//支付网址
	private final String id;

	public AliPayTask(String payUrl, String id, Activity activity, WeakReference<AsyncListener> wrListener, PayData payData) {
		mPayUrl = payUrl;
		this.id = id;
		mActivity = activity;
		mWrListener = wrListener;
		mPayData = payData;
	}

	/**
	 * The dialog is shown on mActivity, so this must run while that activity can display windows.
	 */
	public void excecute() {
		mProgressDialog = ProgressDialog.show(mActivity, "支付宝支付", "正在与服务器确认订单");
		PayDataHelper.getAliPayInfo(mPayUrl, id, new DataListener<AliPayData.Data>(){

			@Override
			public void onFailure(int error, String msg) {
				mProgressDialog.dismiss();
				Log.d(TAG, "fail msg = " + msg);
				LogHelper.e(TAG, "onFailure");
				AsyncListenerHelper.returnFailure(mWrListener, error, msg);
			}

			@Override
			public void onSucess(boolean isLocal, AliPayData.Data result) {
				mProgressDialog.dismiss();
				// The amount comes from PayData.money through Double.valueOf, so a null or
				// non-numeric money string throws here. The trade number and name come from the
				// server result.
				APayUtil apu = new APayUtil(mActivity, result.out_trade_no, Double.valueOf(mPayData.money),
										result.name, new AsyncListener() {
					@Override
					public void onSucceed() {
						// Passes APayUtil's result to the caller's listener through the same weak
						// reference used for server failures.
						AsyncListenerHelper.returnSuccess(mWrListener);
					}

					@Override
					public void onFail(int errorCode, String msg) {
						Log.d(TAG, "onFail msg = " + msg);
						AsyncListenerHelper.returnFailure(mWrListener, errorCode, msg);
					}
				});
				apu.pay();
			}
		});
	}
}
