/*
 * Turns a time given as a seconds timestamp or as date text into display strings: getTimes formats
 * the date, and diffTime gives a relative age. Both trim the input and share parse, which tries an
 * all-digit string as seconds first, then the full date-time pattern, then the date-only pattern.
 * When nothing matches, both return the untrimmed input.
 */
package com.example.csmall.Util;

import android.text.TextUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示工具。时间可以是秒级时间戳字符串（如 "1533340800"），
 * 也可以是日期文本（如 "2018-08-04"、"2018-09-20 09:30:49"）。
 */
public class DateUtil {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 显示用的日期 "yyyy-MM-dd"（设备时区）。空值返回 ""，无法识别的文本原样返回。
	 */
	public static String getTimes(String time) {
		if (TextUtils.isEmpty(time) || TextUtils.isEmpty(time.trim())) {
			return "";
		}
		Date date = parse(time.trim());
		if (date == null) {
			return time;
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
	}

	/**
	 * 距现在的相对时间：刚刚、N分钟前、N小时前、N天前；30天及以上显示日期 "yyyy-MM-dd"。
	 * 空值返回 ""，无法识别的文本原样返回。
	 */
	public static String diffTime(String time) {
		if (TextUtils.isEmpty(time) || TextUtils.isEmpty(time.trim())) {
			return "";
		}
		Date date = parse(time.trim());
		if (date == null) {
			return time;
		}
		// Example: 90 minutes is 5,400,000 ms, which is not below HOUR, so integer division gives
		// "1小时前". A time in the future makes diff negative, which is below MINUTE and shows "刚刚".
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
	}

	/**
	 * 秒级时间戳，或 "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd" 开头的文本；都不是时返回 null。
	 */
	private static Date parse(String time) {
		if (time.matches("\\d+")) {
			try {
				// Seconds are scaled to milliseconds, so "1533340800" becomes 1533340800000; a
				// digit string too long for a long makes parseLong throw, which yields null.
				return new Date(Long.parseLong(time) * 1000);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		Date date = parse(time, "yyyy-MM-dd HH:mm:ss");
		if (date == null) {
			date = parse(time, "yyyy-MM-dd");
		}
		return date;
	}

	private static Date parse(String time, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		format.setLenient(false);
		// Non-lenient parsing rejects fields out of range, such as month 13. The ParsePosition
		// form returns null instead of throwing and ignores characters after a match, so
		// "2018-08-04 09:30" fails the full pattern but passes the date-only one.
		return format.parse(time, new ParsePosition(0));
	}
}
