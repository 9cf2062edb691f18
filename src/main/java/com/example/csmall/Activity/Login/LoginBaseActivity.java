/*
 * Base screen for login flows: a subclass passes request parameters to postToLogin, which POSTs
 * them to the login endpoint. On a successful reply it parses a User, saves it to preferences and
 * the application, tells LoginManager, and returns the token as the activity result. It then reads
 * the first login event to show a gift dialog, open a web page or finish. A rejected login shows
 * the server message in a prompt dialog. onCreate must run before postToLogin because it creates
 * the dialogs and the Gson instance that the callbacks use.
 */
package com.example.csmall.Activity.Login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.csmall.Activity.Coupon.MyCouponActivity;
import com.example.csmall.Activity.Person.PersonGiftActivity;
import com.example.csmall.Activity.WebView.WebViewActivity;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.PersonMessagePreferencesUtils;
import com.example.csmall.Util.PromptDialog;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.model.User;
import com.example.csmall.ui.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class LoginBaseActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LoginBaseActivity";
	protected Gson gson;
	protected MyApplication application;
	/**
	 * Loading dialog; postToLogin dismisses it on failure and success but never shows it itself.
	 */
	protected Dialog Notifdialog = null;
	protected PromptDialog Messdialog;
	protected User info;
	/**
	 * Type and value of the first login event, set by choiceEventType and read later by onClick to
	 * pick the destination screen.
	 */
	protected String giftType,giftValue;
	protected Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Notifdialog=FunctionUtil.createLoadingDialog(this,getResources().getString(R.string.dynamic_login_ing));
		application=(MyApplication) getApplication();
		Messdialog=new PromptDialog(this);
		 gson = new Gson();
	}
	
	protected void postToLogin(RequestParams param)
	{
		HttpHelper.send(HttpRequest.HttpMethod.POST, UrlHelper.LoginPost, param, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0,
					String arg1) {
				
				Toast.makeText(LoginBaseActivity.this, getResources().getString(R.string.dynamic_login_fail), Toast.LENGTH_SHORT).show();
				//进度框消失
				Notifdialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Dismissed before parsing, so the loading dialog closes even if parsing below
				// throws.
				Notifdialog.dismiss();
				try {
					String msg = FunctionUtil.getConnnectHttpMsg(arg0.result);
					Log.d(TAG, "arg0.result = " + arg0.result);
					Log.d(TAG, "boolean  = " + FunctionUtil.cheakIsOperaSuccess(arg0.result));
					// Only a reply that the helper reports as successful is parsed into a User;
					// any other reply shows msg in the prompt dialog and leaves this screen open.
					if(FunctionUtil.cheakIsOperaSuccess(arg0.result)){
						User info = gson.fromJson(arg0.result, User.class);
						PersonMessagePreferencesUtils.storeInfo(LoginBaseActivity.this, info);
						application.setUser(info.data);
						LoginManager.getInstance(MyApplication.getAppContext()).onLogin();
						// The result is set before event handling, so the token is returned
						// whichever branch later finishes the activity.
						setResult(RESULT_OK, new Intent().putExtra("data", info.data.getToken()));// 网页游戏等待登录结果
						List<User.UserEvents> list = info.data.events;
						// Only the first event is used. With no events, or with a null type or
						// value, the activity finishes at once.
						if(list.size()>0){
							String type = list.get(0).type;
							String value = list.get(0).value;
							Log.d(TAG, "info.data.events value = " + list.get(0).value);
							if(type !=null && value != null){
								choiceEventType(type, value);
							}else{
								finish();
							}
						}else{
							finish();
						}
					}else{
						Messdialog.showExitGameAlert();
						Messdialog.setCancelTextView(getResources().getString(R.string.is_true));
						Messdialog.setContentTextView(msg);
						Messdialog.getOkTextView().setVisibility(View.GONE);	
						Messdialog.setTitleTextView(getResources().getString(R.string.dynamic_login_news));
						Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								Messdialog.dissDialog();
							}
						});
					}
					} catch (Exception e) {
						// Any exception in the block, such as unparsable JSON or a null data or
						// events field, ends here with a toast and the screen stays open.
						Toast.makeText(LoginBaseActivity.this, getResources().getString(R.string.dynamic_login_error), Toast.LENGTH_SHORT).show();
				}
	
			}
		});
	}
	
	protected static final String WEB_URL = "webUrl";
	/**
	 * "getGifts" and "getCoupons" show the gift dialog; "html" opens the web view with value as
	 * the URL under WEB_URL; any other type does nothing. In the html and unknown cases this
	 * activity is not finished.
	 */
	protected void choiceEventType(String type,String value){
		Log.d(TAG, "type = " +type);
		giftType = type;
		giftValue = value;
		if(type.equals("getGifts") || type.equals("getCoupons")){
			showGiftDialog();
		}else if(type.equals("html")){
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra(WEB_URL, value);
			startActivity(intent);
		}
	}
	
	private void showGiftDialog() {
		View view = View.inflate(this, R.layout.dynamic_gift_dialog, null);
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.show();
		// The custom layout replaces the dialog's window content after show(); the ok and close
		// buttons are routed to onClick below.
		mDialog.getWindow().setContentView(view);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Dismissing the dialog with back also finishes the screen, so every way out of
				// the dialog ends the activity.
				finish();
			}
		});
		Button okBtn = (Button) view.findViewById(R.id.ok);
		ImageView closeImg = (ImageView) view.findViewById(R.id.close_img);
		closeImg.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The ok button opens the gift list or the coupon list, depending on giftType; then the
		// dialog closes and the activity finishes for any type.
		case R.id.ok:
			if(giftType != null){
				if(giftType.equals("getGifts")){
					Intent intent = new Intent(this, PersonGiftActivity.class);
					startActivity(intent);
				}else if(giftType.equals("getCoupons")){
					Intent intent = new Intent(this, MyCouponActivity.class);
					startActivity(intent);
				}
			}
			if (mDialog != null) {
				mDialog.dismiss();
			}
			finish();
			break;
			
		// The close icon ends the activity without opening any screen.
		case R.id.close_img:
			if (mDialog != null
					&& mDialog.isShowing()) {
				mDialog.dismiss();
			}
			finish();
			break;
		default:
			break;
		}
	}
	
}
