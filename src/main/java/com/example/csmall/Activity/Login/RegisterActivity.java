/*
 * Registration screen: the user enters a phone number, requests an SMS code and submits a password
 * with that code. Requesting a code starts a one-second Timer that counts the shared field time
 * down on a background thread. Each tick posts to a main-thread Handler, which relabels the code
 * button and unlocks it when the count reaches zero. Submitting validates the fields and POSTs
 * them; a success dialog leads back to LoginActivity. onDestroy stops the timer and drops pending
 * messages so that no tick reaches the views after teardown.
 */
package com.example.csmall.Activity.Login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.LogHelper;
import com.example.csmall.R;
import com.example.csmall.Util.EditTextCheakUtil;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.PromptDialog;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.ui.BaseActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "RegisterActivity";
	private TextView goLoginTv;   //注册页面的登录按钮
	private Button securityCodebt;   //获取验证码
	private Button sureButton;    //确定按钮
	private EditText phoneEditText;    //设置手机号码
	private EditText codEditText;    //设置验证码
	private EditText setPsdEditText;   //设置密码
	private EditText comfirmEditText;    //确认密码
	private ImageView regit_button_back;
	
	private Timer timer;
	/**
	 * Seconds left before a new code may be requested; MytTmerTask decrements it off the main
	 * thread and the handler reads it.
	 */
	private int time = 60;
	private MytTmerTask timerTask;
	
	/**
	 * Loading dialog, created anew for each submission in postRegister.
	 */
	private Dialog Notifdialog = null;
	private PromptDialog Messdialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		Messdialog=new PromptDialog(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		// Clears ticks already queued by the timer, which cancel() alone would not remove.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		goLoginTv = (TextView) findViewById(R.id.register_gologin);
		securityCodebt = (Button) findViewById(R.id.register_security_code);
		sureButton = (Button) findViewById(R.id.register_okbt);
		phoneEditText = (EditText) findViewById(R.id.register_edittext_phone_num);
		codEditText = (EditText) findViewById(R.id.register_code);
		setPsdEditText = (EditText) findViewById(R.id.register_setpassword);
		comfirmEditText = (EditText) findViewById(R.id.register_confirmpassword);
		regit_button_back=(ImageView) findViewById(R.id.regit_button_back);

		goLoginTv.setOnClickListener(this);
		securityCodebt.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		regit_button_back.setOnClickListener(this);
	}
	
	/**
	 * 点击获取验证码后，判断手机号码是否正确
	 */
	private void clickGetCode(){
		if(FunctionUtil.checkPhone(this,phoneEditText.getText().toString()))
		{
			// The length check runs only after checkPhone accepts the text, so its toast appears
			// only when an accepted number is empty.
			if(phoneEditText.getText().toString().length()>0)
			{
				time = 60;
				// The count is reset, and any earlier timer is cancelled, so that two timers never
				// decrement the same counter.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				timerTask = new MytTmerTask();
				// With delay 0 the first tick runs at once: 60 becomes 59 immediately, and the
				// tick at about 59 seconds brings time to 0, which restores the button.
				timer.schedule(timerTask, 0, 1000);
				getCode(phoneEditText.getText().toString().trim()); 
				// The button stays locked until the countdown ends, whether or not getCode
				// succeeds.
				securityCodebt.setClickable(false);
			}
			else
			{
				Toast.makeText(RegisterActivity.this, "请输入正确手机号码", Toast.LENGTH_LONG).show();
			}
		}		
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. At zero it stops both timer objects and overwrites the countdown label
	 * it just set.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			securityCodebt.setText(time + "秒后重新获取");

			if (time <= 0) {
				if (timerTask != null) {
					timerTask.cancel();
				}
				if (timer != null) {
					timer.cancel();
				}
				securityCodebt.setText("获取验证码");
				securityCodebt.setClickable(true);
			}
		};
	};   
	
	/**
	 * Runs on the Timer's thread and touches no views; it only decrements the count and sends an
	 * empty message to the handler.
	 */
	class MytTmerTask extends TimerTask {
		@Override
		public void run() {
			time--;
			handler.obtainMessage().sendToTarget();
		}

	};
	
	/**
	 * 获取验证码
	 * @param phonenum
	 */
	private void getCode(String phonenum)
	{
		// The trimmed phone number is appended as the mobile query parameter.
		String url = "http://app.storefront.example/user/reg_verification_code?"+"mobile="+phonenum;
		HttpHelper.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(
					HttpException arg0, String arg1) {
				Toast.makeText(RegisterActivity.this, "获取验证码失败,请检测网络", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The server message is shown for any reply, with no check of the success flag.
				String msg = FunctionUtil.getConnnectHttpMsg(arg0.result);
				Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 请求注册最终结果
	 * @param mobile 手机号码
	 * @param password 设置密码
	 * @param verificationCode 验证码
	 */
	private void postRegister(String mobile,String password,String verificationCode){
		Notifdialog=FunctionUtil.createLoadingDialog(this,"注册申请中..");
		// Dismissed in both onSuccess and onFailure.
		Notifdialog.show();
		RequestParams params=new RequestParams();
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("password", password);
		params.addBodyParameter("verificationCode", verificationCode);
		HttpHelper.send(HttpRequest.HttpMethod.POST, UrlHelper.RegisterPost, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Notifdialog.dismiss();
				String msg = FunctionUtil.getConnnectHttpMsg(arg0.result);
				LogHelper.i(TAG, msg);
				try {  
					// On success, the confirm button closes this screen and opens LoginActivity;
					// on rejection, it only closes the dialog so the user can correct the input.
					if(FunctionUtil.cheakIsOperaSuccess(arg0.result)){					
						Messdialog.showExitGameAlert();
						Messdialog.setCancelTextView("确定");
						Messdialog.setContentTextView("注册成功");
						Messdialog.getOkTextView().setVisibility(View.GONE);
						Messdialog.setTitleTextView("注册消息");
						Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Messdialog.dissDialog();
								RegisterActivity.this.finish();
								Intent intent=new Intent(RegisterActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						});						
					}else{
						Messdialog.showExitGameAlert();
						Messdialog.setCancelTextView("确定");
						Messdialog.setContentTextView(msg);
						Messdialog.getOkTextView().setVisibility(View.GONE);
						Messdialog.setTitleTextView("注册消息");
						Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Messdialog.dissDialog();
							}
						});
					}
					
					} catch (Exception e) {
						// An exception while building the dialogs is reported with the same
						// network-failure toast as onFailure.
						Toast.makeText(RegisterActivity.this, "注册失败,请检测网络", Toast.LENGTH_SHORT).show();
					}
				
			}
			
			@Override
			public void onFailure(HttpException arg0,
					String arg1) {
				LogHelper.e(TAG, "onFailure:"+arg1);
				Toast.makeText(RegisterActivity.this, "注册失败,请检测网络", Toast.LENGTH_SHORT).show();
				Notifdialog.dismiss();
			}
		});
	}
	/**
	 * 判断输入编辑框的内容
	 */
	private void cheakHaveValue()
	{
		String phoneNum=phoneEditText.getText().toString().trim();
		String setPsd=setPsdEditText.getText().toString().trim();
		String comfirmPsd=comfirmEditText.getText().toString().trim();
		String code=codEditText.getText().toString().trim();
		// All four checks must pass before the passwords are compared. Because they must match,
		// sending comfirmPsd is the same as sending setPsd.
		if(FunctionUtil.checkPhone(this,phoneNum)&&EditTextCheakUtil.isPassword(this,setPsd)
				&&EditTextCheakUtil.isPassword(this,comfirmPsd)&&!code.isEmpty())
		{
			if(setPsd.equals(comfirmPsd))
			{
				postRegister(phoneNum,comfirmPsd,code);
			}
			else
			{
				Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			// This method itself reports only a missing code; when other checks fail and a code is
			// present, it shows nothing here.
			if(code.isEmpty())
			{
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regit_button_back: 
			// Both the back icon and the login link finish this screen and start a new
			// LoginActivity.
			finish();
			Intent intent=new Intent(RegisterActivity.this,LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.register_security_code: 
			clickGetCode();
			break;
		case R.id.register_okbt: 
			cheakHaveValue();
			
			break;
		case R.id.register_gologin: 
			finish();
			Intent intent1=new Intent(RegisterActivity.this,LoginActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

}
