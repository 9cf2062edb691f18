/*
 * Scans a directory's direct entries, skipping subdirectories, and returns the absolute path of
 * the one with the latest modification time; on a tie, the first one listed wins.
 */
package com.example.csmall.Util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * @return 目录中最后修改的文件的路径；目录不存在或没有文件时返回 null
	 */
	public static String lastFile(File dir) {
		if (dir == null) {
			return null;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		File last = null;
		for (File file : files) {
			if (file.isFile() && (last == null || file.lastModified() > last.lastModified())) {
				last = file;
			}
		}
		return last == null ? null : last.getAbsolutePath();
	}
}
