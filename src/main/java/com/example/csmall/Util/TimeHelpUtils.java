package com.example.csmall.Util;

import android.util.Log;

/**
 * The time help util.
 */
public class TimeHelpUtils {
	private static final String TAG = TimeHelpUtils.class.getSimpleName();
	/**
	 * 计算两个时间的差值，返回 天 时 分 秒
	 *
	 * @param endDate 结束时间
	 * @param nowDate 开始时间
	 * @return 时间差
     */
	public static String getDatePoor(long endDate,long nowDate) {
		// The gap is absolute, so argument order does not matter; 90061000 ms gives "1天1小时1分钟 1秒".
		long nd = 1000 * 24 * 60 * 60;
		long nh = 1000 * 60 * 60;
		long nm = 1000 * 60;
		long ns = 1000;
		// 获得两个时间的毫秒时间差异
		long diff = Math.abs(endDate - nowDate);
		Log.d(TAG, "diff = " +diff);
		// 计算差多少天
		long day = diff / nd;
		// 计算差多少小时
		long hour = diff % nd / nh;
		// 计算差多少分钟
		long min = diff % nd % nh / nm;
		// 计算差多少秒//输出结果
		long sec = diff % nd % nh % nm / ns;
		return day + "天" + hour + "小时" + min + "分钟 " + sec + "秒";
	}
}
