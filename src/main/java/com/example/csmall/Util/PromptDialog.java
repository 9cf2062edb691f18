/*
 * Shows a prompt built from the dialog_notifi layout inside a separate AlertDialog, not in the
 * Dialog this class extends. It exposes the prompt's title, content, ok and cancel text views so
 * callers can change them. showExitGameAlert must run first, because it creates and shows the
 * AlertDialog and fills the fields that the setters, getters and dissDialog use.
 */
package com.example.csmall.Util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.example.csmall.R;

public class PromptDialog extends Dialog {
	private Context context;
	AlertDialog dlg;
	public TextView contentTv,titleTv,cancelTv,okTv;
	
	public PromptDialog(Context context) {
		super(context);
		this.context = context;

	}

	public void showExitGameAlert() {
		// Each call builds a new AlertDialog and overwrites dlg and the view fields, so dissDialog
		// dismisses only the most recent one.
		dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_notifi);
		titleTv=(TextView) window.findViewById(R.id.alert_main_title);
		contentTv = (TextView) window.findViewById(R.id.alert_main_content);
		okTv=(TextView) window.findViewById(R.id.alert_main_btnok);
		cancelTv=(TextView) window.findViewById(R.id.alert_main_btncancel);
	}
	public void dissDialog() {
		dlg.dismiss();
	}

	public void setTitleTextView(String text) {
		titleTv.setText(text);
	}

	public void setContentTextView(String text) {
		contentTv.setText(text);
	}
	
	public void setOkTextView(String text){
		okTv.setText(text);
	}
	public void setCancelTextView(String text){
		cancelTv.setText(text);
	}

	public TextView getTitleTextView() {
		return titleTv;
	}

	public TextView getContentTextView() {
		return contentTv;
	}
	
	public TextView getOkTextView(){
		return okTv;
	}
	
	public TextView getCancelTextView(){
		return cancelTv;
	}
}
