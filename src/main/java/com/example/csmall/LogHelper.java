/*
 * Writes every message both to logcat and to a darks Logger file log under the same tag.
 * initAfterConfig points the file output at DirManager's log directory. Messages go through
 * String.valueOf, so a null message is logged as "null".
 */
package com.example.csmall;

import android.util.Log;

import com.example.csmall.business.DirManager;

import darks.log.Logger;

/**
 * 日志帮助类：每条日志写到 logcat (android.util.Log)，同时经 darks Logger 写入日志文件。
 */
public class LogHelper {
	private static final String TAG = "LogHelper";

	/**
	 * 配置完成后调用：日志文件写到 DirManager 的日志目录。
	 */
	public static void initAfterConfig() {
		Logger.Android.setLogDir(DirManager.getDirLog());
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		String text = String.valueOf(msg);
		Log.d(tag, text);
		Logger.getLogger(tag).debug(text);
	}

	public static void i(String tag, String msg) {
		String text = String.valueOf(msg);
		Log.i(tag, text);
		Logger.getLogger(tag).info(text);
	}

	public static void e(String tag, String msg) {
		String text = String.valueOf(msg);
		Log.e(tag, text);
		Logger.getLogger(tag).error(text);
	}

	public static void e(String tag, Throwable tr) {
		// The message is tr's toString, or "null" when tr is null.
		e(tag, String.valueOf(tr), tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		String text = String.valueOf(msg);
		Log.e(tag, text, tr);
		Logger.getLogger(tag).error(text, tr);
	}
}
