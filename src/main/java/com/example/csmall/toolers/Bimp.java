/*
 * Loads an image file at reduced resolution: a bounds-only decode reads its size, a power-of-two
 * sample size is chosen so the result fits the screen, and a second decode from a reopened stream
 * produces the bitmap.
 */
package com.example.csmall.toolers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.csmall.ui.util.DensityUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具
 */
public class Bimp {

	/**
	 * 读取图片并缩小（每次减半）到不超过屏幕的宽高，避免大图 OOM。
	 *
	 * @param path 图片文件路径
	 * @throws IOException 文件无法读取
	 */
	public static Bitmap revitionImageSize(String path, Context context) throws IOException {
		int[] screen = DensityUtil.getScreenSize(context);
		// Sides are matched by length, long to long and short to short, so a portrait image is
		// judged the same way on a landscape screen.
		int maxSide = Math.max(screen[0], screen[1]);
		int minSide = Math.min(screen[0], screen[1]);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int longSide = Math.max(options.outWidth, options.outHeight);
		int shortSide = Math.min(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Example: a 4000x3000 image on a 1920x1080 screen needs 2000>1920 at size 2, then fits at
		// 4 with 1000x750, so sampleSize is 4.
		while (longSide / sampleSize > maxSide || shortSide / sampleSize > minSide) {
			sampleSize *= 2;
		}

		// Fresh options clear inJustDecodeBounds, and the file is reopened because the first
		// decode consumed the stream.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
