/*
 * Turns a jump type and value from the server into an Intent for one screen and starts it. Types
 * are compared case-insensitively against HttpConstant values in a fixed order. A null or
 * unmatched type is logged and nothing starts.
 */
package com.example.csmall.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.example.csmall.Activity.CommodityListActivity;
import com.example.csmall.Activity.Coupon.CouponsActivity;
import com.example.csmall.Activity.CrowdFundListActivity;
import com.example.csmall.Activity.DiamondCustomeActivity;
import com.example.csmall.Activity.Person.PersonGiftActivity;
import com.example.csmall.Activity.WebView.WebViewActivity;
import com.example.csmall.LogHelper;
import com.example.csmall.business.network.HttpConstant;
import com.example.csmall.module.mall.CommodityDetailActivity;

/**
 * 按服务器给的跳转类型(HttpConstant)和值打开对应的界面（广告位、推送等）
 */
public class CsmallUtils {
	private static final String TAG = "CsmallUtils";

	/**
	 * @param type  跳转类型：product 单商品, productList 商品列表, brand/brandList 品牌商品,
	 *              html 网页, diamond 钻石定制, crowdfunding 众筹, getCoupons 领取优惠券, getGifts 领取礼包；
	 *              为空或无法识别时什么也不做
	 * @param value 类型对应的值：商品编码、商品 id 列表、品牌 id、网址
	 */
	public static void switchOtherActivity(Context context, String type, String value) {
		// A null type is logged and nothing opens.
		if (type == null) {
			LogHelper.e(TAG, "type == null");
			return;
		}
		Intent intent;
		if (type.equalsIgnoreCase(HttpConstant.PRODUCT_TYPR)) {
			intent = new Intent(context, CommodityDetailActivity.class);
			intent.putExtra(CommodityDetailActivity.BUNDLE_KEY_PARAM, value);
		} else if (type.equalsIgnoreCase(HttpConstant.PRODUCT_LIST_TYPR)) {
			intent = new Intent(context, CommodityListActivity.class);
			// value is passed as a list of product ids under KEY_NEW_PRODUCT_IDS.
			intent.putExtra(CommodityListActivity.COMODITY_LIST_KEY, CommodityListActivity.KEY_NEW_PRODUCT_IDS);
			intent.putExtra(CommodityListActivity.COMODITY_LIST_VALUE, value);
		} else if (type.equalsIgnoreCase(HttpConstant.BRAND)
				|| type.equalsIgnoreCase(HttpConstant.BRAND_LIST_TYPR)) {
			intent = new Intent(context, CommodityListActivity.class);
			// brand and brandList open the same list, keyed by KEY_BRAND with value as the brand
			// id.
			intent.putExtra(CommodityListActivity.COMODITY_LIST_KEY, CommodityListActivity.KEY_BRAND);
			intent.putExtra(CommodityListActivity.COMODITY_LIST_VALUE, value);
		} else if (type.equalsIgnoreCase(HttpConstant.HTML_TYPE)) {
			intent = new Intent(context, WebViewActivity.class);
			intent.putExtra(WebViewActivity.PARAM_URL, value);
		} else if (type.equalsIgnoreCase(HttpConstant.DIAMOND_DIY)) {
			// The diamond, crowdfunding, coupon and gift screens ignore value.
			intent = new Intent(context, DiamondCustomeActivity.class);
		} else if (type.equalsIgnoreCase(HttpConstant.CROWD_FUND)) {
			intent = new Intent(context, CrowdFundListActivity.class);
		} else if (type.equalsIgnoreCase(HttpConstant.GET_COUPONS_TYPE)) {
			intent = new Intent(context, CouponsActivity.class);
		} else if (type.equalsIgnoreCase(HttpConstant.GET_GIFT_TYPE)) {
			intent = new Intent(context, PersonGiftActivity.class);
		} else {
			LogHelper.e(TAG, "unknown type:" + type + ", value:" + value);
			return;
		}
		if (!(context instanceof Activity)) {
			// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
			// context, such as the Application or a receiver.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
