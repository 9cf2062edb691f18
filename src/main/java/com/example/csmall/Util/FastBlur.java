/*
 * Blurs a bitmap with a repeated box blur. The pixels are copied into an int array, each of three
 * passes runs a horizontal and then a vertical running average through blur, and the result
 * becomes a new ARGB_8888 drawable.
 */
package com.example.csmall.Util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.example.csmall.MyApplication;

/**
 * 图片模糊（盒式模糊：每遍先横向再纵向取半径内的平均值，重复数遍接近高斯模糊）
 */
public class FastBlur {
	/** 横向模糊半径 */
	private static final int H_RADIUS = 10;
	/** 纵向模糊半径 */
	private static final int V_RADIUS = 10;
	/** 模糊次数 */
	private static final int ITERATIONS = 3;

	/**
	 * @return 模糊后的新图片；原图不变
	 */
	public static Drawable BoxBlurFilter(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] inPixels = new int[width * height];
		int[] outPixels = new int[width * height];
		bmp.getPixels(inPixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < ITERATIONS; i++) {
			// 每次调用处理一行并转置写出，两次调用后方向复原
			blur(inPixels, outPixels, width, height, H_RADIUS);
			blur(outPixels, inPixels, height, width, V_RADIUS);
		}
		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(inPixels, 0, width, 0, 0, width, height);
		return new BitmapDrawable(MyApplication.getApplication().getResources(), blurred);
	}

	/**
	 * 对 in（width×height）的每一行做半径 radius 的滑动平均，结果转置写入 out（height×width）。
	 * 超出边界的像素取边上的像素。
	 */
	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		int widthMinus1 = width - 1;
		int tableSize = 2 * radius + 1;
		for (int y = 0; y < height; y++) {
			int rowStart = y * width;
			int outIndex = y;
			int ta = 0, tr = 0, tg = 0, tb = 0;
			// The window starts centred on pixel 0 with indexes clamped, so with radius 10 the sum
			// holds pixel 0 eleven times plus pixels 1 to 10.
			for (int i = -radius; i <= radius; i++) {
				int rgb = in[rowStart + clamp(i, 0, widthMinus1)];
				ta += (rgb >>> 24);
				tr += (rgb >> 16) & 0xff;
				tg += (rgb >> 8) & 0xff;
				tb += rgb & 0xff;
			}
			for (int x = 0; x < width; x++) {
				// Each channel sum is divided by the window size, 21 for radius 10; alpha is read
				// with >>> so a full 255 is not sign-extended.
				out[outIndex] = ((ta / tableSize) << 24) | ((tr / tableSize) << 16)
						| ((tg / tableSize) << 8) | (tb / tableSize);
				// The window slides by adding the pixel entering at x+radius+1 and removing the
				// one leaving at x-radius, so each row costs time proportional to its width
				// whatever the radius.
				int rgbIn = in[rowStart + clamp(x + radius + 1, 0, widthMinus1)];
				int rgbOut = in[rowStart + clamp(x - radius, 0, widthMinus1)];
				ta += (rgbIn >>> 24) - (rgbOut >>> 24);
				tr += ((rgbIn >> 16) & 0xff) - ((rgbOut >> 16) & 0xff);
				tg += ((rgbIn >> 8) & 0xff) - ((rgbOut >> 8) & 0xff);
				tb += (rgbIn & 0xff) - (rgbOut & 0xff);
				// Successive pixels of row y go down column y of the transposed output, one output
				// row of length height apart.
				outIndex += height;
			}
		}
	}

	private static int clamp(int x, int min, int max) {
		return x < min ? min : (x > max ? max : x);
	}
}
