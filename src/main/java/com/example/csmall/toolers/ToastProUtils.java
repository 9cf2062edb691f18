package com.example.csmall.toolers;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.example.csmall.Util.FunctionUtil;

public class ToastProUtils {
	// 加载进度弹出框
	private static Dialog dialog;
	private static View view;
	public static ToastProUtils instanse = null;
	private TextView tv;

	/**
	 * Builds one shared loading dialog bound to the first Activity passed in. Later calls ignore
	 * their context and reuse that dialog.
	 */
	public synchronized static ToastProUtils getInstanse(Activity context) {
		if (instanse == null) {
			instanse = new ToastProUtils();
			dialog = FunctionUtil.createLoadingDialog(context, "");
		}
		return instanse;
	}

	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}

	/**
	 * Uses cancel rather than dismiss, so a cancel listener on the dialog also fires.
	 */
	public void cancle() {
		if (dialog != null) {
			dialog.cancel();
		}
	}
}
