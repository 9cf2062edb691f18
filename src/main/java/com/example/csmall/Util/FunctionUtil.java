/*
 * Groups static helpers used across the app: reading fields from JSON response strings, checking
 * user input with toast feedback, reformatting "yyyy-MM-dd HH:mm:ss" strings, building countdown
 * text, converting between dp and px, drawing random lottery numbers, blocking rapid repeat clicks
 * and testing values for emptiness. The JSON readers catch JSONException and return null or false
 * instead of throwing. The date helpers return "" rather than failing on missing or unparsable
 * input. The only shared state is the static last-click timestamp that isFastDoubleClick reads and
 * writes.
 */
package com.example.csmall.Util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionUtil {
	/** 最后一次点击时间 */
	private static long lastClickTime = 0;

	/**
	 * Inflates the progress layout and shows msg in its tip text. It then puts the layout's inner
	 * progress_linear container in a dialog with the loading_dialog style. The dialog is returned
	 * without being shown, so the caller must call show() and later dismiss() it.
	 */
	@SuppressLint("InlinedApi")
	public static Dialog createLoadingDialog(Activity context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.progress_layout, null);
		v.setBackgroundResource(R.drawable.bg_loading_dialog);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.progress_linear);
		ProgressBar bar = (ProgressBar) v.findViewById(R.id.progress_image);
		TextView tipTextView = (TextView) v.findViewById(R.id.progress_tiptext);
		tipTextView.setVisibility(View.VISIBLE);
		tipTextView.setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setContentView(layout);
		return loadingDialog;
	}

	/**
	 * 获取个人中心上传图片返回的参数
	 *
	 * @param result
	 */
	public static String getPersonImageChange(String result) {
		String img = null;
		try {
			// The "data" value is read as text and parsed a second time, so it must hold a JSON
			// object with an "img" key. A missing key or bad JSON at either step leaves img null.
			String sdString = new JSONObject(result).getString("data");
			img = new JSONObject(sdString).getString("img");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return img;
	}

	/**
	 * 检测操作是否成功 用于提示用户
	 */
	public static boolean cheakIsOperaSuccess(String result) {
		boolean flag = false;
		try {
			// getString turns a JSON boolean true into "true", so both true and "true" count as
			// success. A missing "success" key or bad JSON gives false.
			if (new JSONObject(result).getString("success").equals("true"))
				flag = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 获取网络异常后需要提示用户的文字
	 */
	public static String getConnnectHttpMsg(String result) {
		String msg = null;

		try {
			// Returns null when the body is not JSON or has no "msg" key.
			msg = new JSONObject(result).getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return msg;
	}

	public static boolean checkPhone(Context context, String phone) {
		boolean b = false;
		// Null, empty and whitespace-only input gets its own prompt and returns false before any
		// format check.
		if (phone == null || ("").equals(phone) || ("").equals(phone.trim())) {
			toastMessage(context, "请输入手机号码");
			b = false;
			return b;
		}
		// Only the length and the leading "1" are checked, on the untrimmed text. Any 11-character
		// string starting with "1" passes, even one with letters.
		if (phone.length() != 11 || !phone.startsWith("1")) {
			b = false;
			toastMessage(context, "手机号码格式不对");
		} else {
			b = true;
		}
		return b;
	}

	public static boolean containInvalidChars(String str) {

		String SPECIAL_STR = "#~!@%^&*();'\"?><[]{}\\|,:/=+—“”‘.`$；，。！@#￥%……&*（）——+？";

		// Null or empty input counts as having no invalid characters. Otherwise the loop returns
		// true at the first character that appears anywhere in SPECIAL_STR.
		if (str != null && !("").equals(str)) {
			for (int i = 0; i < str.length(); i++) {
				if (SPECIAL_STR.indexOf(str.charAt(i)) != -1) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isNumer(String str) {
		// The pattern allows zero digits, so an empty string matches and returns true.
		Pattern pattern = Pattern.compile("[0-9]*"); // 判断是否是数字
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	public static boolean isEmail(String email) {
		// The whole string must match. It needs a local part of letters, digits, "_", "-" or ".",
		// then "@". After that comes either a bracketed prefix of three dot-ended numeric groups
		// or one or more dot-ended domain labels. It ends with 2 to 4 letters or 1 to 3 digits,
		// plus an optional "]".
		Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/** 提示用户的Toast **/
	public static void toastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void sysMessage(String message) {
	}

	/** 获得系统日期和时间 **/
	public static String getTime() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return s.format(c.getTime());
	}

	/** 获得系统日期和时间 **/
	public static String getTime2() {
		Calendar c = Calendar.getInstance();
		// Same as getTime but without the year and seconds.
		SimpleDateFormat s = new SimpleDateFormat("MM-dd HH:mm");
		return s.format(c.getTime());
	}

	/** 删除日期的秒数 **/
	public static String deleteSecond(String time) {
		String s;
		// The literal text "null" is treated like null and empty input, giving "".
		if (time == null || "null".equals(time) || "".equals(time)) {
			s = "";
		} else {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dDate = null;
			try {
				// Text not in "yyyy-MM-dd HH:mm:ss" form leaves dDate null, so the method returns
				// "" instead of throwing. The other date helpers below follow the same pattern.
				dDate = format.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			s = dDate == null ? "" : format1.format(dDate);
		}
		return s;
	}

	/** 删除日期的秒数和年份 **/
	public static String deleteNM(String time) {

		String s;
		if (time == null || "null".equals(time) || "".equals(time)) {
			s = "";
		} else {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dDate = null;
			try {
				dDate = format.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			DateFormat format1 = new SimpleDateFormat("MM-dd HH:mm");
			s = dDate == null ? "" : format1.format(dDate);
		}
		return s;
	}

	/** 删除日期的时分秒 **/
	public static String deleteHHMMSS(String time) {
		String s;
		if (time == null || "null".equals(time) || "".equals(time)) {
			s = "";
		} else {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dDate = null;
			try {
				dDate = format.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
			s = dDate == null ? "" : format1.format(dDate);
		}
		return s;

	}

	public static String getMonthAndDate(String time) {
		String s;
		// Unlike the delete* methods, strNotNull also rejects whitespace-only input here.
		if (!strNotNull(time)) {
			s = "";
		} else {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dDate = null;
			try {
				dDate = format.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			DateFormat format1 = new SimpleDateFormat("MM-dd");
			s = dDate == null ? "" : format1.format(dDate);
		}
		return s;
	}

	public static String getHourAndMinute(String time) {
		String s;
		if (!strNotNull(time)) {
			s = "";
		} else {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dDate = null;
			try {
				dDate = format.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			DateFormat format1 = new SimpleDateFormat("HH:mm");
			s = dDate == null ? "" : format1.format(dDate);
		}
		return s;
	}

	public static String getShowTime(long days, long diff, long hours, long minutes, long seconds) {
		// Splits diff, in milliseconds, into whole days, hours, minutes and seconds by subtracting
		// the larger units already taken. For example, diff 90061000 gives 1, 1, 1, 1 and
		// "1天1时1分1秒".
		long day = diff / (24 * 60 * 60 * 1000);
		long hour = (diff / (60 * 60 * 1000) - day * 24);
		long minute = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long second = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60);
		String showTime;
		// With days, all four units are shown. Without days or hours but with minutes, e.g. diff
		// 65000, the text is "1分5秒". Under a minute, only seconds are shown. Otherwise hours,
		// minutes and seconds are shown.
		if (day > 0) {
			showTime = day + "天" + hour + "时" + minute + "分" + second + "秒";
		} else {
			if (hour <= 0 && minute > 0) {
				showTime = minute + "分" + second + "秒";
			} else {
				if (hour <= 0 && minute <= 0) {
					showTime = second + "秒";
				} else {
					showTime = hour + "时" + minute + "分" + second + "秒";
				}
			}
		}

		return showTime;
	}

	/** 获取string字符串的后3位 */
	public static String captureString(String str) {
		// Needs more than four characters. For example, "12345" gives "345", but "1234" gives "".
		if (strNotNull(str) && str.length() > 4) {
			return str.substring(str.length() - 3);
		} else {
			return "";
		}

	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest integer. For
		// example, density 1.5 and 3dp give 4.5 + 0.5, which is 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction. For example, 5px at density 1.5 gives 3.33 + 0.5,
		// which is cast to 3dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 *
	 * @return 双色球号码 array[0]-array[5]代表红球 array[6]代表蓝球
	 */
	public static int[] randomSSQ() {
		List<Integer> list = new ArrayList<Integer>();
		int array[] = new int[7];
		Random random = new Random();
		// Each red number is redrawn until it is not already in list, so the six values in 1 to 33
		// are distinct.
		for (int i = 0; i < 6; i++) {
			int number = random.nextInt(33) + 1;
			while (list.contains(number)) {
				number = random.nextInt(33) + 1;
			}
			list.add(number);
			array[i] = number;
		}
		// Only the first six slots are sorted. The blue number in slot 6 is drawn on its own from
		// 1 to 16 and may equal a red one.
		Arrays.sort(array, 0, 6);
		array[6] = random.nextInt(16) + 1;

		return array;
	}

	/**
	 *
	 * @return 大乐透号码 array[0]-array[4]代表红球 array[5]和array[6]代表蓝球
	 */
	public static int[] randomDLT() {
		List<Integer> list = new ArrayList<Integer>();
		int array[] = new int[7];
		Random random = new Random();
		// Draws five distinct values in 1 to 35 with the same redraw loop, then sorts them.
		for (int i = 0; i < 5; i++) {
			int number = random.nextInt(35) + 1;
			while (list.contains(number)) {
				number = random.nextInt(35) + 1;
			}
			list.add(number);
			array[i] = number;
		}
		Arrays.sort(array, 0, 5);

		array[5] = random.nextInt(12) + 1;
		int temp = random.nextInt(12) + 1;
		// The second back number is redrawn until it differs from the first. Slots 5 and 6 are
		// then sorted so the pair is in ascending order.
		while (temp == array[5]) {
			temp = random.nextInt(12) + 1;
		}
		array[6] = temp;
		Arrays.sort(array, 5, 7);
		return array;
	}

	/**
	 *
	 * @param playType 玩法类型
	 * @return
	 */
	public static int[] randomK3(String playType) {
		List<Integer> list = new ArrayList<>();
		int array[] = new int[3];
		Random random = new Random();
		// "501" draws three independent values in 1 to 6, so repeats are allowed.
		if ("501".equals(playType)) {// 三同号通选
			for (int i = 0; i < array.length; i++) {
				int number = random.nextInt(6) + 1;
				array[i] = number;

			}
		} else if ("506".equals(playType)) {// 二不同号复式
			// "506" draws three distinct values in 1 to 6.
			for (int i = 0; i < array.length; i++) {
				int number = random.nextInt(6) + 1;
				while (list.contains(number)) {
					number = random.nextInt(6) + 1;
				}
				list.add(number);
				array[i] = number;

			}
		} else if ("503".equals(playType)) {// 三同号单选
			// "503" draws one value and copies it into all three slots.
			int number = random.nextInt(6) + 1;
			for (int i = 0; i < array.length; i++) {
				array[i] = number;
			}
		} else if ("507".equals(playType)) {// 二同号单选
			// "507" returns only two values. The first is added to list before the loop, which
			// forces the second to differ from it.
			array = new int[2];
			int number = random.nextInt(6) + 1;
			array[0] = number;
			list.add(number);
			while (list.contains(number)) {
				number = random.nextInt(6) + 1;
			}
			array[1] = number;

		}

		// Any other playType leaves three zeros. Sorting puts every branch's result in ascending
		// order.
		Arrays.sort(array);
		return array;
	}

	/**
	 *
	 * @param play_type 11选5玩法类型，任选二到任选八
	 * @return
	 */
	public static int[] random11choose5(String play_type) {
		// Unknown or null play types fall back to eight numbers.
		int numberLenth = 8;

		if ("208".equals(play_type)) {// 任选八
			numberLenth = 8;
		} else if ("207".equals(play_type)) {// 任选七
			numberLenth = 7;
		} else if ("206".equals(play_type)) {// 任选六
			numberLenth = 6;
		} else if ("205".equals(play_type)) {// 任选五
			numberLenth = 5;
		} else if ("204".equals(play_type)) {// 任选四
			numberLenth = 4;
		} else if ("203".equals(play_type)) {// 任选三
			numberLenth = 3;
		} else if ("202".equals(play_type)) {// 任选二
			numberLenth = 2;
		}

		List<Integer> list = new ArrayList<>();
		int array[] = new int[numberLenth];
		Random random = new Random();
		// Draws numberLenth distinct values in 1 to 11 by redrawing repeats. At most 8 of the 11
		// values are needed, so a free value always exists.
		for (int i = 0; i < array.length; i++) {
			int number = random.nextInt(11) + 1;
			while (list.contains(number)) {
				number = random.nextInt(11) + 1;
			}
			list.add(number);
			array[i] = number;

		}

		Arrays.sort(array);
		return array;
	}

	/**
	 * Shares the static lastClickTime across all callers. The first call only records the time. A
	 * later call within 800 ms of the last accepted click returns true without moving the
	 * timestamp, so a burst of clicks stays blocked until 800 ms after the first one. A zero or
	 * negative gap, or a gap of 800 ms or more, is accepted and resets the timestamp.
	 */
	public static boolean isFastDoubleClick() {
		boolean flag;
		if (lastClickTime == 0) {
			lastClickTime = System.currentTimeMillis();
			flag = false;
		} else {
			long time = System.currentTimeMillis();
			long timeDistanse = time - lastClickTime;
			if (0 < timeDistanse && timeDistanse < 800) {
				flag = true;
			} else {
				lastClickTime = time;
				flag = false;
			}

		}

		return flag;
	}

	public static Boolean strNotNull(String str) {
		Boolean b;
		// Treats null, the text "null" and whitespace-only strings as empty. The result is a boxed
		// Boolean.
		if (str == null || "null".equals(str) || "".equals(str.trim())) {
			b = false;
		} else {
			b = true;
		}
		return b;// 是否非空
	}

	/**
	 * Takes List<Object>, and Java generics are invariant, so a List<String> cannot be passed
	 * here; listStringNotNull below does the same check for string lists.
	 */
	public static Boolean listNotNull(List<Object> list) {
		Boolean b;
		if (list == null || list.size() == 0) {
			b = false;
		} else {
			b = true;
		}
		return b;// 是否非空
	}

	public static Boolean listStringNotNull(List<String> list) {
		Boolean b;
		if (list == null || list.size() == 0) {
			b = false;
		} else {
			b = true;
		}
		return b;// 是否非空
	}

	public static Boolean arrayNotNull(Object[] array) {
		Boolean b;
		if (array == null || array.length == 0) {
			b = false;
		} else {
			b = true;
		}
		return b;// 是否非空
	}

	public static Boolean mapNotNull(Map map) {
		Boolean b;
		if (map == null || map.size() == 0) {
			b = false;
		} else {
			b = true;
		}
		return b;// 是否非空
	}

	/**
	 * Changes and returns the same list: nulls and entries without digits become "0", other entries lose all non-digit
	 * characters, then entries are sorted by value, e.g. ["12号", "3"] gives ["3", "12"].
	 */
	public static ArrayList<String> sortArray(ArrayList<String> code) {

		// 先去掉数字以外的字符
		for (int i = 0; i < code.size(); i++) {
			// Null entries and entries with no digits become "0", so the numeric comparison below
			// never sees an empty string.
			if (code.get(i) == null || code.get(i).replaceAll("\\D+", "").isEmpty()) {
				code.set(i, "0");
			} else {
				code.set(i, code.get(i).replaceAll("\\D+", ""));
			}

		}

		// Compares each position with every later one and swaps when the earlier value is larger,
		// which leaves ascending numeric order. A digit run beyond the int range makes
		// Integer.valueOf throw NumberFormatException.
		for (int i = 0; i < code.size(); i++) {
			for (int j = i; j < code.size(); j++) { // 数组前小后大
				if (Integer.valueOf(code.get(i)) > Integer.valueOf(code.get(j))) {
					String tmp = code.get(j);
					code.set(j, code.get(i));
					code.set(i, tmp);
				}
			}
		}

		return code;
	}

}
