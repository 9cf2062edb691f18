/*
 * Shows or hides the soft keyboard for an EditText through the InputMethodManager of its context.
 */
package com.example.csmall.Util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘
 */
public class InputTools {

	/**
	 * 为输入框弹出软键盘（调用方先让输入框取得焦点）
	 */
	public static void ShowKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by
		// HideKeyboard.
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 收起输入框的软键盘
	 */
	public static void HideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
