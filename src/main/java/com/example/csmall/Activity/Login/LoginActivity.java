/*
 * Provides the login screen: password login, and QQ Zone or WeChat login through ShareSDK, plus
 * links to the register, password recovery and dynamic login screens. Password login validates the
 * inputs and builds account/password body parameters, which are sent by the inherited postToLogin.
 * Third-party login authorizes through the platform and requests the user profile. When the
 * profile arrives, ShareSDK's callback stores the platform and posts message 1 to a main-thread
 * Handler, which posts the platform user id as openid to UrlHelper.ThirdLoginPost. Leaving the
 * screen records isFirstIn = false in the first_pref preferences.
 */
package com.example.csmall.Activity.Login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.EditTextCheakUtil;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.PromptDialog;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.model.User;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

public class LoginActivity extends LoginBaseActivity implements
		android.view.View.OnClickListener, PlatformActionListener {


	private TextView registerTv, findPassWord;
	private EditText phoneEditText, psdEditText;
	private Button loginButton, mGoDynamicBtn;
	private ImageView qq, weixin; // QQ 登陆 微信登陆
	private ImageView login_goBack;
	private User info;
	private ProgressDialog progDialog;

	private Gson gson;
	private Platform platform;
	private MyApplication application;

	/**
	 * Read from the toMall_Fragment intent extra; when greater than 0, the back button also sets a
	 * result before finishing.
	 */
	private int Mall_Fragment = 0;

	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	/**
	 * true means the pending authorization is QQ Zone, false means WeChat; the Handler uses it to
	 * pick which argument of checkBindingAccount gets the user id.
	 */
	private boolean checkQQorWechat = true;

	boolean isFirstIn = false;
	private SharedPreferences sp;

	private static final String TAG = "LoginActivity";
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ShareSDK.initSDK(this);
		sp = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		isFirstIn = sp.getBoolean("isFirstIn", true);
		Messdialog = new PromptDialog(this);
		application = (MyApplication) getApplication();

		Mall_Fragment = getIntent().getIntExtra("toMall_Fragment", 0);


		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is written on every destroy, however the screen was left.
		setGuided();
		if (Notifdialog != null) {
			Notifdialog.dismiss();
		}
	}


	@Override
	public void finish() {
		super.finish();
		// Overrides every finish path, including register, dynamic login and back, to use no enter
		// animation and slide_out_right as the exit animation.
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	private void initView() {
		registerTv = (TextView) findViewById(R.id.login_register);
		findPassWord = (TextView) findViewById(R.id.Login_findPassWord);
		phoneEditText = (EditText) findViewById(R.id.login_phone);
		psdEditText = (EditText) findViewById(R.id.login_psd);
		loginButton = (Button) findViewById(R.id.login_login);
		login_goBack = (ImageView) findViewById(R.id.login_goBack);
		mGoDynamicBtn = (Button) findViewById(R.id.go_dynamic);
		//两个登录图标
		qq = (ImageView) findViewById(R.id.login_qq);
		weixin = (ImageView) findViewById(R.id.login_weixin);

		// 设置点击事件
		mGoDynamicBtn.setOnClickListener(LoginActivity.this);
		registerTv.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		login_goBack.setOnClickListener(this);
		findPassWord.setOnClickListener(this);
		qq.setOnClickListener(this);
		weixin.setOnClickListener(this);
	}


	// 判断字符是否合法
	private void cheakHaveValue() {
		String phoneNum = phoneEditText.getText().toString().trim();
		String psdNum = psdEditText.getText().toString().trim();
		// Values are trimmed first, and the request is sent only when both the phone and password
		// checks pass.
		if (FunctionUtil.checkPhone(this, phoneNum) && EditTextCheakUtil.isPassword(this,psdNum)) {
			postLogin(phoneNum, psdNum);
		}
	}

	private void postLogin(String account, String password) {
		// Notifdialog is shown before the request; postToLogin, inherited from the base class,
		// receives the parameters and sends them.
		Notifdialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("account", account);
		params.addBodyParameter("password", password);

		postToLogin(params);

	}

	/***
	 * 检查是否绑定账号
	 * @param qq_openid	qq_openid
	 * @param wechat_openid	wechat_openid
	 */
	private void checkBindingAccount(String qq_openid, String wechat_openid) {
		Toast.makeText(this, "checkBindingAccount微信第三方登录", 0).show();
		RequestParams params = new RequestParams();
		// Callers pass exactly one non-null id; if both were set, two openid body parameters would
		// be added.
		if ( qq_openid != null)
			params.addBodyParameter("openid",qq_openid);
		if(wechat_openid != null)
			params.addBodyParameter("openid",wechat_openid);

		HttpHelper.send(HttpRequest.HttpMethod.POST,
				UrlHelper.ThirdLoginPost, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
                        // The progress dialog from showProgressDialog is closed on both failure
                        // and success, ending the "正在关联" state.
                        dissmissProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dissmissProgressDialog();
						try {
							System.out.println("checkBindingAccount = " + responseInfo.result);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_goBack:
			// The result code 0 with an empty intent is set only when opened with toMall_Fragment
			// > 0; the activity finishes in every case.
			if(Mall_Fragment > 0){
				Intent intent = new Intent();
				setResult(0,intent);
				finish();
			}
			finish();
			break;
		case R.id.login_login:
			cheakHaveValue();
			break;
		case R.id.Login_findPassWord:
			Intent intent = new Intent(this, FindPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.login_register:
			finish();
			Intent intent1 = new Intent(this, RegisterActivity.class);
			startActivity(intent1);
			break;

		/**
		 * 动态登录
		 */
		case R.id.go_dynamic:
			Intent toDynamic = new Intent(LoginActivity.this, DynamicLoginActivity.class);
			startActivity(toDynamic);
			finish();
			break;


		/** 第三方登录授权 */
		case R.id.login_qq:
			checkQQorWechat = true;
			Platform qq = ShareSDK.getPlatform(QZone.NAME);
			showProgressDialog("正在关联···");
			// The QQ and WeChat branches differ only in the platform and the checkQQorWechat flag,
			// which must be set before authorize because the callback reads it later.
			authorize(qq);
			break;
		case R.id.login_weixin:
			checkQQorWechat = false;
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			showProgressDialog("正在关联···");
			authorize(wechat);
			Toast.makeText(this, "正在关联微信第三方登录", 0).show();
			break;
		default:
			break;
		}
	}

/*************************************第三方登录************************************************************************/
	
	private void authorize(Platform plat) {
		plat.setPlatformActionListener(this);
		// true不使用SSO授权，false使用SSO授权
		plat.SSOSetting(true);
		// 获取用户资料
		plat.showUser(null);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		dissmissProgressDialog();
		showToastOnUiThread("关联失败");
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> arg2) {
		// 8: 获取用户资料完成
		if (action == 8) {
			// The platform is stored before the message is sent, so the Handler can read its user
			// id on the main thread.
			this.platform = platform;
			handler.sendEmptyMessage(1);

		}
		// Runs for every completed action, not only action 8.
		showToastOnUiThread("微信第三方登录");
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		showToastOnUiThread("关联失败");
		dissmissProgressDialog();
	}

	/** ShareSDK calls the three callbacks above on its own thread, where no Toast can be made. */
	private void showToastOnUiThread(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, text, 0).show();
			}
		});
	}

	/**
	 * Handles message 1 from onComplete on the main thread; platform must already be set.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:

				String userId;
				if (checkQQorWechat) {
					// Both branches read the same user id from the platform's local store; only
					// the argument position passed to checkBindingAccount differs.
					userId = platform.getDb().getUserId();
					checkBindingAccount(userId, null);


				} else {
					userId = platform.getDb().getUserId(); //获取微信openid
					checkBindingAccount(null, userId);
					Toast.makeText(LoginActivity.this, "handler微信第三方登录", 0).show();
				}
				break;

			default:
				break;
			}
		};
	};

	private void showProgressDialog(String message) {
		// The dialog is created once and reused; style, cancel behaviour and message are reapplied
		// on each call.
		if (progDialog == null) {
			// When the intent carries weidian or home set to true, the parent activity is used as
			// the dialog's context instead of this one.
			if (getIntent().getBooleanExtra("weidian", false)
					|| getIntent().getBooleanExtra("home", false)) {
				progDialog = new ProgressDialog(getParent());
			} else {
				progDialog = new ProgressDialog(this);
			}
		}
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);

		progDialog.setCancelable(true);
		progDialog.setCanceledOnTouchOutside(false);

		progDialog.setMessage(message);

		progDialog.show();

	}

	/**
	 * The isShowing check makes repeated calls from the several callbacks harmless.
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
		}
	}

	private void setGuided() {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isFirstIn", false);
		// commit() writes synchronously, so the flag is on disk before onDestroy returns.
		editor.commit();
	}

}
