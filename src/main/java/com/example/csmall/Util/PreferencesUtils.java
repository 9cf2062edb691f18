/*
 * Wraps one private SharedPreferences file for storing strings and booleans, fetching it from the
 * context on every call.
 */
package com.example.csmall.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的偏好设置，全部保存在同一个文件中。
 */
public class PreferencesUtils {
	private static final String PREFERENCE_NAME = "csmall";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		// commit writes synchronously and returns whether the write succeeded, and each put method
		// passes that result back.
		return getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * @return 保存的值，没有该键时返回 null
	 */
	public static String getString(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	public static boolean putBoolean(Context context, String key, Boolean value) {
		// value is unboxed, so it must not be null.
		return getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * 清空整个偏好设置文件
	 */
	public static boolean cleanAll(Context context) {
		return getPreferences(context).edit().clear().commit();
	}
}
