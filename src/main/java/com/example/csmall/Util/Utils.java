/*
 * Holds three unrelated helpers. setDensityDpi overrides the display density from the pixel size
 * of the screen's short side, getWindowWidth delegates to DensityUtil, and LoadImgHaveHead
 * completes an image path with the server host and appends an imageView2 scaling query.
 */
package com.example.csmall.Util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.example.csmall.ui.util.DensityUtil;

/**
 * 通用工具：屏幕密度、窗口宽度、图片地址。
 */
public class Utils {
	/** 相对图片地址所加的服务器头 */
	private static final String IMAGE_HOST = UrlHelper.NORMAL_HOST;

	/**
	 * 根据屏幕分辨率设置密度：按屏幕短边的像素数选出密度档（短边约 320/360dp），
	 * 写入本 Activity 与 Application 的 DisplayMetrics。
	 */
	public static void setDensityDpi(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Example: a 1080 x 1920 screen has a short side of 1080 and picks DENSITY_XXHIGH (480),
		// so density becomes 3.0 and the short side spans 360dp.
		int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		int densityDpi;
		if (shortSide >= 1440) {
			densityDpi = DisplayMetrics.DENSITY_XXXHIGH;
		} else if (shortSide >= 1080) {
			densityDpi = DisplayMetrics.DENSITY_XXHIGH;
		} else if (shortSide >= 720) {
			densityDpi = DisplayMetrics.DENSITY_XHIGH;
		} else if (shortSide >= 480) {
			densityDpi = DisplayMetrics.DENSITY_HIGH;
		} else {
			densityDpi = DisplayMetrics.DENSITY_MEDIUM;
		}
		applyDensity(activity.getResources().getDisplayMetrics(), densityDpi,
				activity.getResources().getConfiguration().fontScale);
		Application application = activity.getApplication();
		if (application != null) {
			applyDensity(application.getResources().getDisplayMetrics(), densityDpi,
					application.getResources().getConfiguration().fontScale);
		}
	}

	private static void applyDensity(DisplayMetrics dm, int densityDpi, float fontScale) {
		dm.densityDpi = densityDpi;
		dm.density = densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
		// scaledDensity keeps the user's font scale, so sp sizes still follow the system font
		// setting.
		dm.scaledDensity = dm.density * fontScale;
	}

	/**
	 * 窗口宽度（px）
	 */
	public static int getWindowWidth(Context context) {
		return DensityUtil.getScreenWidth(context);
	}

	/**
	 * 得到带服务器头、按尺寸和质量缩放的图片地址。
	 * 相对地址（如 "/upload/a.jpg"）加上服务器头；http/https 地址加上缩放参数
	 * imageView2/2/w/宽/h/高/q/质量（等比缩放到宽高之内）。宽、高、质量为 0 的项不加，
	 * 三者都为 0 时只返回完整地址。空地址原样返回。
	 */
	public static String LoadImgHaveHead(String url, int w, int h, int quality) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		String fullUrl;
		if (url.contains("://")) {
			fullUrl = url;
		} else if (url.startsWith("/")) {
			fullUrl = IMAGE_HOST + url;
		} else {
			fullUrl = IMAGE_HOST + "/" + url;
		}
		if (!fullUrl.startsWith("http://") && !fullUrl.startsWith("https://")) {
			// file:// drawable:// 等本地地址不缩放
			return fullUrl;
		}
		StringBuilder param = new StringBuilder();
		if (w > 0) {
			param.append("/w/").append(w);
		}
		if (h > 0) {
			param.append("/h/").append(h);
		}
		if (quality > 0) {
			param.append("/q/").append(quality);
		}
		if (param.length() == 0) {
			return fullUrl;
		}
		// Example: "/upload/a.jpg" with w 200, h 0 and quality 80 becomes host +
		// "/upload/a.jpg?imageView2/2/w/200/q/80"; an address that already has a query gets "&"
		// instead of "?".
		return fullUrl + (fullUrl.contains("?") ? "&" : "?") + "imageView2/2" + param;
	}
}
