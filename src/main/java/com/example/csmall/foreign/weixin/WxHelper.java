/*
 * Builds transaction ids by appending System.currentTimeMillis() to a prefix such as
 * TRANSACTION_PREFIX_PAY.
 */
package com.example.csmall.foreign.weixin;

/**
 * 微信接口管理
 */
public class WxHelper {
	public static final String TAG = "WxHelper";
	
	public static final String TRANSACTION_PREFIX_PAY = "wxPay";

	public static String generateTransactionId(String prefix) {
		return prefix + System.currentTimeMillis();
	}
}
