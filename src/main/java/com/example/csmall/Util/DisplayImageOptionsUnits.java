/*
 * Lazily builds one shared holder of two Universal Image Loader display settings and hands them
 * out. One is for small list images cached in memory and on disk, the other for large images
 * cached only on disk and scaled to the view.
 */
package com.example.csmall.Util;

import android.graphics.Bitmap;

import com.example.csmall.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 图片加载(UIL)的显示配置：加载中显示 pic_loading，地址为空或加载失败显示 no_pic。
 */
public class DisplayImageOptionsUnits {
	/**
	 * Created on the first getIns; because getIns is synchronized, two threads cannot build
	 * separate instances.
	 */
	private static DisplayImageOptionsUnits sIns;

	private final DisplayImageOptions mOptions;
	private final DisplayImageOptions mOptions2;

	/**
	 * RGB_565 in both halves the bytes per pixel compared with ARGB_8888 and drops transparency.
	 */
	private DisplayImageOptionsUnits() {
		// 列表中的小图：内存和磁盘都缓存
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_loading)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// 大图（详情图、首页图）：只缓存到磁盘，按控件尺寸缩放，复用的控件先清空
		mOptions2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_loading)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic)
				.resetViewBeforeLoading(true)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public static synchronized DisplayImageOptionsUnits getIns() {
		if (sIns == null) {
			sIns = new DisplayImageOptionsUnits();
		}
		return sIns;
	}

	/**
	 * 列表小图的显示配置
	 */
	public DisplayImageOptions displayImageOptions() {
		return mOptions;
	}

	/**
	 * 大图的显示配置
	 */
	public DisplayImageOptions displayImageOptions2() {
		return mOptions2;
	}
}
