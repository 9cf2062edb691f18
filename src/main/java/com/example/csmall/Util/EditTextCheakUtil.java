/*
 * Checks password input by length only and shows a toast with the reason when the check fails.
 */
package com.example.csmall.Util;

import android.content.Context;
import android.text.TextUtils;

/**
 * 输入内容检查
 */
public class EditTextCheakUtil {
	private static final int PASSWORD_MIN = 6;
	private static final int PASSWORD_MAX = 20;

	/**
	 * 密码为 6-20 个任意字符（与修改密码的规则相同）；不合格时提示原因。
	 */
	public static boolean isPassword(Context context, String password) {
		if (TextUtils.isEmpty(password)) {
			FunctionUtil.toastMessage(context, "请输入密码");
			return false;
		}
		// Length counts chars, so "12345" fails, while any 6 to 20 characters pass, spaces
		// included.
		if (password.length() < PASSWORD_MIN || password.length() > PASSWORD_MAX) {
			FunctionUtil.toastMessage(context, "密码长度为6-20位");
			return false;
		}
		return true;
	}
}
