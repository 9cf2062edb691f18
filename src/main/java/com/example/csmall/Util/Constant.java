package com.example.csmall.Util;

/**
 * 常量
 */
public class Constant {
	/** 微信开放平台的 AppID（占位值，同 Urls 中分享链接的 appid） */
	public static final String app_wx_appid = "YOUR_WECHAT_APP_ID";
}
