/*
 * Callback that starts a payment using the given order data.
 */
package com.example.csmall.business.pay;

public interface PayListener {
	void onPay(PayData payData);
}
