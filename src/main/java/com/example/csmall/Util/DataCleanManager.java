/*
 * Empties the app's internal and external cache directories and any extra directories given,
 * keeping each listed directory itself, and deletes a plain file path outright.
 */
package com.example.csmall.Util;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存：内部缓存目录、外部缓存目录以及传入的目录中的所有文件（目录本身保留）。
 */
public class DataCleanManager {

	/**
	 * @param filePaths 另外要清空的目录（或要删除的文件）的路径
	 */
	public static void cleanApplicationData(Context context, String... filePaths) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
		if (filePaths != null) {
			for (String filePath : filePaths) {
				if (filePath != null) {
					File file = new File(filePath);
					if (file.isDirectory()) {
						deleteContents(file);
					} else {
						file.delete();
					}
				}
			}
		}
	}

	private static void deleteContents(File dir) {
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			// Children are emptied before the delete because File.delete fails on a non-empty
			// directory; the result of each delete is ignored.
			file.delete();
		}
	}
}
