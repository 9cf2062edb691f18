/*
 * Reports whether the installed app carries the debuggable flag, answering false while
 * MyApplication has no application object.
 */
package com.example.csmall.Util;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.example.csmall.MyApplication;

/**
 * 调试包判断
 */
public class DebugHelper {

	/**
	 * @return 应用是可调试包（ApplicationInfo.FLAG_DEBUGGABLE）时为 true
	 */
	public static boolean isDebuggable() {
		Application application = MyApplication.getApplication();
		if (application == null) {
			return false;
		}
		return (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
