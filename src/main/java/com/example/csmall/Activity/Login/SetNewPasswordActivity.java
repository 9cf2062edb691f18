/*
 * Lets the user set a new password after verification, using the "phone" and "code" extras from
 * the launching Intent. Listeners on the two password fields toggle whether the confirm button is
 * clickable and show a PromptDialog for empty or mismatched input. onClick checks again that the
 * two fields are equal and then POSTs mobile, code and the trimmed password. When the server
 * reports success, the screen finishes and opens LoginActivity; when it reports failure, its
 * message stays in the dialog.
 */
package com.example.csmall.Activity.Login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.PromptDialog;
import com.example.csmall.ui.BaseActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class SetNewPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private HttpUtils httpUtils;
	private Button setTrue_button;
	private EditText setting_newpassWord, setting_truepassWord;
	private ImageView find_button_back;
	private PromptDialog Messdialog;
	private Dialog Notifdialog = null;
	private String mobile, code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingnewpassword);
		// The 5 * 1000 = 5000 ms value is the request timeout, and a cache expiry of 0 makes each
		// reset request go to the network instead of reusing a cached response.
		httpUtils = new HttpUtils(5 * 1000);
		httpUtils.configCurrentHttpCacheExpiry(0L);
		Messdialog = new PromptDialog(this);
		initView();
		// initView must run before this thread starts, because getOnFocus dereferences both
		// EditText fields and would throw a NullPointerException if they were still null.
		mThread = new Thread(runnable);
		mThread.start();
		Intent intent = this.getIntent();
		// getStringExtra returns null when an extra is absent; postSetPwd passes these values on
		// unchanged.
		mobile = intent.getStringExtra("phone");
		code = intent.getStringExtra("code");
	}

	private Thread mThread;

	// 在子线程中注册输入框监听
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			getOnFocus();
		}
	};

	/**
	 * Registers two validators that set the confirm button's clickability: one runs when the
	 * new-password field loses focus, the other runs after each edit of the confirmation field.
	 */
	private void getOnFocus() {
		setting_newpassWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// This reads the field's own focus state instead of the hasFocus argument; the two
				// agree because this listener is only attached to this field.
				if (!setting_newpassWord.hasFocus()) {
					// An empty field shows the "input cannot be empty" dialog and disables the
					// button; any non-empty text enables it again.
					if (setting_newpassWord.getText().toString().isEmpty()) {
						Messdialog.showExitGameAlert();
						Messdialog.setCancelTextView("确定");
						Messdialog.setContentTextView("输入不能为空");
						Messdialog.getOkTextView().setVisibility(View.GONE);
						Messdialog.setTitleTextView("提示信息");
						Messdialog.getCancelTextView().setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Messdialog.dissDialog();
									}
								});
						setTrue_button.setClickable(false);
					} else {
						setTrue_button.setClickable(true);
					}
				}
			}
		});
		setting_truepassWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The comparison runs only when the two lengths are equal. For example, with
				// "abc123" (6 chars), typing "abc" in the confirmation does nothing; at "abc123"
				// the button becomes clickable; "abc124" shows the mismatch dialog and disables
				// it. Shorter or longer confirmations leave clickability as it was.
				String perString2 = setting_newpassWord.getText().toString();
				if (perString2.length() == setting_truepassWord
						.getText().toString().length()) {
					if (perString2.toString().equals(
							setting_truepassWord.getText().toString())) {
						setTrue_button.setClickable(true);
					} else {
						Messdialog.showExitGameAlert();
						Messdialog.setCancelTextView("确定");
						Messdialog.setContentTextView("二次输入的密码不一致");
						Messdialog.getOkTextView().setVisibility(View.GONE);
						Messdialog.setTitleTextView("提示信息");
						Messdialog.getCancelTextView().setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Messdialog.dissDialog();
									}
								});
						setTrue_button.setClickable(false);
					}
				}
			}
		});

	}

	private void initView() {
		setTrue_button = (Button) findViewById(R.id.setTrue_button);
		setting_newpassWord = (EditText) findViewById(R.id.setting_newpassWord);
		setting_truepassWord = (EditText) findViewById(R.id.setting_truepassWord);
		find_button_back = (ImageView) findViewById(R.id.find_button_back);
		find_button_back.setVisibility(View.VISIBLE);
		find_button_back.setImageResource(R.drawable.btn_back);
		setTrue_button.setOnClickListener(SetNewPasswordActivity.this);
		find_button_back.setOnClickListener(SetNewPasswordActivity.this);
	}

	/**
	 * Shows a loading dialog, sends the three values as POST body parameters, and dismisses the
	 * dialog in both callbacks before handling the result.
	 */
	private void postSetPwd(String mobile, String code, String password) {
		String url = "https://app.shopfront.example/user/password/bycode/reset";
		Notifdialog = FunctionUtil.createLoadingDialog(this, "请稍候..");
		Notifdialog.show();
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("mobile", mobile);
		rp.addBodyParameter("code", code);
		rp.addBodyParameter("password", password);
		try {
			httpUtils.send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String message) {
					Notifdialog.dismiss();
					Toast.makeText(SetNewPasswordActivity.this, "操作失败,请检测网络", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Notifdialog.dismiss();
					// The server message is loaded into the dialog first. If the result counts as
					// success, the dialog is dismissed at once and replaced by a toast, then the
					// screen moves on to LoginActivity.
					String msg = FunctionUtil.getConnnectHttpMsg(responseInfo.result);
					Messdialog.showExitGameAlert();
					Messdialog.setCancelTextView("确定");
					Messdialog.setContentTextView(msg);
					Messdialog.getOkTextView().setVisibility(View.GONE);
					Messdialog.setTitleTextView("个人信息");
					if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
						Messdialog.dissDialog();
						Toast.makeText(SetNewPasswordActivity.this,"修改密码成功", Toast.LENGTH_SHORT).show();
						finish();
						Intent intent = new Intent(SetNewPasswordActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						// On a reported failure the dialog stays open with the server's message
						// until its cancel text is tapped.
						Messdialog.getCancelTextView().setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Messdialog.dissDialog();
									}
								});
					}
				}
			});
		} catch (Exception e) {
			// Reached only if send throws synchronously. Network errors arrive in onFailure, which
			// dismisses the loading dialog and shows the same toast.
			Toast.makeText(SetNewPasswordActivity.this, "操作失败,请检测网络", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setTrue_button:
			// The equality check uses the untrimmed text while the trimmed text is posted, so "
			// abc" typed in both fields passes and "abc" is sent.
			if (!setting_newpassWord.getText().toString().equals(setting_truepassWord.getText().toString())) {
				Toast.makeText(SetNewPasswordActivity.this, "二次输入的密码不一致", Toast.LENGTH_SHORT).show();
				break;
			}
			postSetPwd(mobile, code, setting_newpassWord.getText().toString().trim());
			break;
		// This case has no break and falls through to default, which only breaks.
		case R.id.find_button_back:
			finish();
		default:
			break;

		}
	}
}
