/*
 * Builds an order string from the trade number, item name and amount, runs the blocking Alipay pay
 * call on a new thread, and posts the returned status back to the main looper. onResult logs every
 * result, then, if a listener was given, reports status 9000 as success and any other status as a
 * failure with a numeric code and a Chinese message.
 */
package com.example.csmall.business.pay.aliPay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.PayClient;
import com.example.csmall.LogHelper;
import com.example.csmall.component.AsyncListener;

import java.util.Locale;

/**
 * 支付宝支付：用服务器给出的交易号调起支付宝客户端，结果在主线程回调
 */
public class APayUtil {

	private static final String TAG = "APayUtil";
	/**
	 * 支付宝返回的状态码：9000 支付成功
	 */
	private static final String RESULT_PAID = "9000";

	private final Activity mActivity;
	private final String mOutTradeNo;//交易号
	private final double mAmount;//金额（元）
	private final String mName;//商品名称
	private final AsyncListener mListener;//可为 null

	public APayUtil(Activity activity, String outTradeNo, double amount, String name, AsyncListener listener) {
		mActivity = activity;
		mOutTradeNo = outTradeNo;
		mAmount = amount;
		mName = name;
		mListener = listener;
	}

	/**
	 * 支付宝客户端的调用会阻塞，放在子线程执行
	 */
	public void pay() {
		final String orderInfo = getOrderInfo();
		final PayClient payClient = new PayClient(mActivity);
		// The handler is created on the calling thread but bound to the main looper, so onResult
		// and the listener run on the UI thread whichever thread called pay().
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = payClient.pay(orderInfo);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onResult(result);
					}
				});
			}
		}).start();
	}

	private String getOrderInfo() {
		// The amount uses Locale.US with two decimals, so 12.5 becomes "12.50" with a dot even
		// where the device locale writes a comma; subject and body both carry the item name.
		return "out_trade_no=\"" + mOutTradeNo + "\""
				+ "&subject=\"" + mName + "\""
				+ "&body=\"" + mName + "\""
				+ "&total_fee=\"" + String.format(Locale.US, "%.2f", mAmount) + "\"";
	}

	private void onResult(String result) {
		LogHelper.i(TAG, "pay " + mOutTradeNo + " result:" + result);
		if (mListener == null) {
			return;
		}
		if (RESULT_PAID.equals(result)) {
			mListener.onSucceed();
		} else {
			int code;
			try {
				// A result that is not an integer, including null, is reported with code 0; "6001"
				// gives code 6001 with "支付已取消".
				code = Integer.parseInt(result);
			} catch (NumberFormatException e) {
				code = 0;
			}
			mListener.onFail(code, getResultMsg(result));
		}
	}

	/**
	 * Any status other than the three listed falls back to the general failure message.
	 */
	private static String getResultMsg(String result) {
		if ("8000".equals(result)) {
			return "支付结果确认中";
		} else if ("6001".equals(result)) {
			return "支付已取消";
		} else if ("6002".equals(result)) {
			return "网络连接出错";
		}
		return "支付失败";
	}
}
