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
	private static Activity owner;
	private TextView tv;

	/**
	 * Builds one shared loading dialog bound to the Activity passed in. A call with a different
	 * Activity rebuilds the dialog for that Activity.
	 */
	public synchronized static ToastProUtils getInstanse(Activity context) {
		if (instanse == null) {
			instanse = new ToastProUtils();
		}
		if (dialog == null || owner != context) {
			if (dialog != null && dialog.isShowing() && owner != null && !owner.isFinishing()) {
				dialog.dismiss();
			}
			dialog = FunctionUtil.createLoadingDialog(context, "");
			owner = context;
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
