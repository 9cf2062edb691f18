/*
 * Login screen that uses a phone number and a one-time password requested from the server. The
 * get-code button validates the phone, starts a 60-second countdown on a Timer and requests the
 * code. The login button validates the phone and password and posts them with passwordType
 * "dynamic" through postToLogin. Each Timer tick runs off the UI thread, so it only decrements
 * time and posts a message. The Handler then updates the button text on the main thread and
 * restores the button when the count reaches 0. The timer and any queued messages are cancelled on
 * login and in onDestroy.
 */
package com.example.csmall.Activity.Login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.EditTextCheakUtil;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.business.network.HttpHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 类名称：DynamicLoginActivity
 * 
 * 类描述：动态登录界面
 * 
 */
public class DynamicLoginActivity extends LoginBaseActivity implements
		View.OnClickListener {

	public static final String TAG = "DynamicLoginActivity";
	// view
	private ImageView mGoBack;
	private TextView mGetDynamicBtn;
	private Button mLoginBtn;
	private EditText mPhoneNumber;
	private EditText mPassWord;
	private Timer timer;
	private MytTmerTask timerTask;
	/**
	 * Seconds left in the countdown; reset to 60 each time a code is requested.
	 */
	private int time = 60;
	// request
	private static final String PASSWORD_PARAMETER = "password";
	private static final String PHONE_NUMBER_PARAMETER = "account";
	private static final String PASSWORD_TYPE_PARAMETER = "passwordType";
	/**
	 * The phone number is appended directly as the mobile query value.
	 */
	private static final String DYNAMIC_LOGIN_GET_PASSWORD = "http://app.storefront.example/user/dynamic_password?mobile="; // url

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_login_layout);
		initView();
	}

	// 初始化视图
	private void initView() {
		application = (MyApplication) getApplication();
		mPhoneNumber = (EditText) findViewById(R.id.login_phone);
		mPassWord = (EditText) findViewById(R.id.login_psd);
		mGetDynamicBtn = (TextView) findViewById(R.id.getDynamicBtn);
		mLoginBtn = (Button) findViewById(R.id.login_login);
		mGoBack = (ImageView) findViewById(R.id.login_goBack);
		mGoBack.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mGetDynamicBtn.setOnClickListener(this);
	}

	// 注册点击事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_goBack:
			finish();
			break; 
		case R.id.getDynamicBtn:
			// Cancels any running countdown first, so only one timer decrements time at once.
			cancelTimer();
			// 判断是否为正确的号码
			if (FunctionUtil.checkPhone(this, mPhoneNumber.getText()
					.toString()) == true) {
				// 倒计时
				mGetDynamicBtn.setClickable(false);
				time = 60;
				timer = new Timer();
				timerTask = new MytTmerTask();
				// With delay 0 the first tick fires immediately: time goes from 60 to 59, so the
				// button shows 59 at once and reaches 0 after 60 ticks.
				timer.schedule(timerTask, 0, 1000);
				getCode(mPhoneNumber.getText().toString().trim());
			} else {
				// A duration of 1 equals Toast.LENGTH_LONG.
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.dynamic_write_true_number),
						1).show();
			}
			break;
		case R.id.login_login:
			// Login stops the countdown, drops queued tick messages and re-enables the get-code
			// button before validating input.
			cancelTimer();
			handler.removeCallbacksAndMessages(null);
			mGetDynamicBtn.setText(getResources().getString(
					R.string.dynamic_get_dynamic_pas));
			mGetDynamicBtn.setClickable(true);
			String phoneName = mPhoneNumber.getText().toString().trim();
			String password = mPassWord.getText().toString().trim();
			cheakHaveValue();
			break;
		}
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
		if (timerTask != null) {
			timerTask.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		cancelTimer();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Runs on the Timer's background thread and touches no views; it only changes time and sends
	 * an empty message to handler.
	 */
	class MytTmerTask extends TimerTask {
		@Override
		public void run() {
			time--;
			handler.obtainMessage().sendToTarget();
		}
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there. It
	 * shows the remaining count, and once time is 0 or less it stops the timer and restores the
	 * original label.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mGetDynamicBtn.setText(time
					+ getResources().getString(R.string.dynamic_time));
			if (time <= 0) {
				cancelTimer();
				mGetDynamicBtn.setText(getResources().getString(
						R.string.dynamic_get_dynamic_pas));
				mGetDynamicBtn.setClickable(true);
			}
		}
	};

	private void getCode(String phone) {
		String url = DYNAMIC_LOGIN_GET_PASSWORD + phone;
		HttpHelper.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
		Toast.makeText(
						DynamicLoginActivity.this,
						getResources().getString(
								R.string.dynamic_get_dynamic_error) , Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The message FunctionUtil.getConnnectHttpMsg extracts from the response body is
				// shown as-is.
				String msg = FunctionUtil.getConnnectHttpMsg(arg0.result);
				Toast.makeText(DynamicLoginActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 
	 * 方法名：postLogin 方法描述：调用登陆方法
	 * 
	 * @param phoneNum
	 * @param psdNum
	 * 
	 */
	private void postLogin(String phoneNum, String psdNum) {
		// The loading dialog is shown before the three body parameters are handed to postToLogin.
		Notifdialog.show();

		Log.d(TAG, "account = " + phoneNum);
		// 准备请求数据
		// 创建请求参数集合
		RequestParams params = new RequestParams();
		params.addBodyParameter(PHONE_NUMBER_PARAMETER, phoneNum);
		params.addBodyParameter(PASSWORD_PARAMETER, psdNum);
		// Marks the password field as the one-time code rather than a regular password.
		params.addBodyParameter(PASSWORD_TYPE_PARAMETER, "dynamic");
		postToLogin(params);
	}

	/**
	 * 
	 * 方法名：cheakHaveValue 方法描述：判断请求的参数看是否符合要求
	 * 
	 */
	private void cheakHaveValue() {
		// 编辑输入框是否有值
		String phoneNum = mPhoneNumber.getText().toString().trim();
		String psdNum = mPassWord.getText().toString().trim();
		// 检查电话号码
		if (FunctionUtil.checkPhone(this, phoneNum) != true) {
			// The phone is checked first; any failed check returns before a request is built.
			return;
		}
		// 检查密码
		if (EditTextCheakUtil.isPassword(this, psdNum) != true) {
			return;
		}
		postLogin(phoneNum, psdNum);
	}
}
