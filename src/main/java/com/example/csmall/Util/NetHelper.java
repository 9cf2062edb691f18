/*
 * Asks the application's ConnectivityManager for the active network and answers true only when one
 * exists and is connected; a missing service also gives false.
 */
package com.example.csmall.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.csmall.MyApplication;

/**
 * 网络状态
 */
public class NetHelper {

	/**
	 * @return 当前有已连接的网络时为 true
	 */
	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
