/*
 * Configures and opens the ShareSDK one-key share dialog from values held in static fields.
 * Constructing a ShareUtil fills those fields, and shareUtil then reads them to set the
 * notification, text, links, image and dialog mode. ShareContentCustomize adjusts the title for
 * WeChat Moments and Sina Weibo just before sharing.
 */
package com.example.csmall.Util;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.csmall.R;

public class ShareUtil {

	public static String appcid;

	public static final String APP_NAME = "示例商城";
	public static Activity activity;
	public static String title, url, title1, imaUrl;

	/**
	 * The constructor writes static fields, so the most recently constructed instance supplies the
	 * values. It must run before shareUtil, which dereferences activity.
	 */
	public ShareUtil(Activity activity, String title, String title1,
			String url, String imgUrl) {
		this.activity = activity;
		this.title = title;
		this.title1 = title1;
		this.url = url;
		this.imaUrl = imgUrl;
	}

	// 一键分享
	public static void shareUtil() {
		OnekeyShare oks = new OnekeyShare();
		// 通知栏标题
		oks.setNotification(R.drawable.ic_launcher, activity.getResources()
				.getString(R.string.app_name));
		// 标题
		if (title1 != null) {
			oks.setTitle(title1);
		}
		// 内容
		if (title != null) {
			oks.setText(title);
		}
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(url);
		// titleUrl是标题的网络链接，仅在Linked-in,QQ和QQ空间使用
		oks.setTitleUrl(url);

		oks.setSiteUrl(url);
		// 网络连接图片
		oks.setImageUrl(imaUrl);

		// 隐藏收藏平台
		oks.addHiddenPlatform(WechatFavorite.NAME);
		oks.setVenueDescription(APP_NAME);
		// 以下设置是为了强制设置为Dialog模式
		oks.setDialogMode();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享内容定制
		oks.setShareContentCustomizeCallback(new ShareContentCustomize());
		oks.show(activity);
	}

	public static class ShareContentCustomize implements
			ShareContentCustomizeCallback {

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			String title = null;
			// For WeChat Moments, the title becomes title1 followed directly by title; for
			// example, "A" and "B" give "AB". If only one of them is non-null, that one is used.
			// If both are null, the title is set to null.
			if (WechatMoments.NAME.equals(platform.getName())) {
				// title有可能为空，为空时不分享
				if (ShareUtil.title1 != null) {
					title = ShareUtil.title1;
				}
				if (ShareUtil.title != null) {
					if (title != null) {
						title += ShareUtil.title;
					} else {
						title = ShareUtil.title;
					}
				}
				paramsToShare.setTitle(title);
			}

			// title is reset so the Weibo branch builds its own title from null, using the same
			// rule.
			title = null;
			if (SinaWeibo.NAME.equals(platform.getName())) {
				if (ShareUtil.title1 != null) {
					title = ShareUtil.title1;
				}
				if (ShareUtil.title != null) {
					if (title != null) {
						title += ShareUtil.title;
					} else {
						title = ShareUtil.title;
					}
				}
				paramsToShare.setTitle(title);
			}

		}

	}

}
