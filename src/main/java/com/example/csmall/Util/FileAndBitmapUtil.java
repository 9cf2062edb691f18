/*
 * Writes a bitmap as a JPEG at quality 90 into the upload subfolder that FileCache chooses, naming
 * the file after the current time in milliseconds.
 */
package com.example.csmall.Util;

import android.graphics.Bitmap;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片与文件的转换
 */
public class FileAndBitmapUtil {
	private static final String TAG = "FileAndBitmapUtil";

	/**
	 * 把图片存成 JPEG 文件（应用缓存目录下 upload/时间.jpg），用于上传。
	 *
	 * @return 保存的文件，写入失败时返回 null
	 */
	public static File saveBitmapFile(Bitmap bitmap) {
		File dir = new FileCache(MyApplication.getApplication(), "upload").getFileCache();
		// FileCache does not create the folder, so it is made here; if mkdirs fails,
		// FileOutputStream throws an IOException and the method returns null.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file;
		} catch (IOException e) {
			LogHelper.e(TAG, e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogHelper.e(TAG, e);
				}
			}
		}
	}
}
