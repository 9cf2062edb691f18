/*
 * Reads the ANDROID_ID setting through the application's content resolver, so MyApplication's
 * application must already be set.
 */
package com.example.csmall.Util;

import android.provider.Settings;

import com.example.csmall.MyApplication;

/**
 * 设备信息
 */
public class DeviceHelper {

	/**
	 * @return 设备标识（Settings.Secure.ANDROID_ID），没有时为 null
	 */
	public static String getDeviceId() {
		return Settings.Secure.getString(MyApplication.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
