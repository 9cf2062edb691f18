/*
 * Picks the external cache directory when external storage is mounted and reports one, otherwise
 * the internal cache directory, and fixes the named subfolder under it once, at construction.
 */
package com.example.csmall.Util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用缓存下的一个子目录：有 SD 卡时在外部缓存目录下（相机等其他应用可写入），否则在内部缓存目录下。
 * 目录不会自动创建。
 */
public class FileCache {
	private final File mCacheDir;

	public FileCache(Context context, String dirName) {
		File root = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = context.getExternalCacheDir();
		}
		if (root == null) {
			root = context.getCacheDir();
		}
		mCacheDir = new File(root, dirName);
	}

	public File getFileCache() {
		return mCacheDir;
	}
}
