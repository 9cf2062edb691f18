/*
 * Describes one payment option: icon, title, pay handler, and server type and account ids.
 */
package com.example.csmall.business.pay;

public class PayWayUiInfo {
	public int mImageId;
	public String mTitle;
	public PayListener mPayListner;

	public String typeId;
	public String accountId;
}
