/*
 * Bundles one order's payment inputs: the activity, order id, amount, product name and a weakly
 * held completion listener.
 */
package com.example.csmall.business.pay;

import android.app.Activity;

import com.example.csmall.component.AsyncListener;

import java.lang.ref.WeakReference;

public class PayData {
	public Activity mActivity;
	public String mOrderId;//订单id
	public String money;
	public String productName;
	public String mAliId;
	public WeakReference<AsyncListener> mWrListener;//支付监听

}
