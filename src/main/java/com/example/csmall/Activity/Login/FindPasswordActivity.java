/*
 * Runs the "find password" screen: the user enters a phone number, asks the server to send a
 * verification code, then submits the code to be checked. Asking for a code starts a
 * java.util.Timer that ticks once a second on a background thread. Each tick posts message 1 to a
 * main-thread Handler, which updates the button text and re-enables the button once the countdown
 * reaches zero. Both server calls are GET requests through one shared HttpUtils instance. A
 * confirmed code opens SetNewPasswordActivity with the phone and code as extras.
 */
package com.example.csmall.Activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Button securityCodebt;// 获取验证码
    private Button sureButton;// 确认
    private EditText phoneEditText, codEditText;// 电话，验证码
    private ImageView find_button_back;//返回
    private HttpUtils httpUtils;
    private Timer timer;
    /**
     * Seconds left in the resend countdown; the timer thread decrements it and the Handler reads
     * it on the main thread.
     */
    private int time = 60;
    private MytTmerTask timerTask; // 倒计时请求
    private PromptDialog Messdialog;
    /**
     * Set to true by the first tap on the get-code button, before the phone number is validated;
     * getTest only proceeds to code checks when it is true.
     */
    private boolean isChick = false;

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and may
     * touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    securityCodebt.setText(time + "秒后重新获取");
                    // The timer's first tick runs immediately, so the button first shows 59; after
                    // 60 ticks time is 0, both timer objects are cancelled and the button becomes
                    // clickable again.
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
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword);

        //创建请求工具类
        httpUtils = new HttpUtils(5 * 1000);
        //不缓存请求结果
        httpUtils.configCurrentHttpCacheExpiry(0);
        Messdialog =new PromptDialog(this);
        //初始化控件
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the background ticks and drops queued messages, so the Handler never updates
        // securityCodebt after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 初始化相关控件
     */
    private void initView() {
        securityCodebt = (Button) findViewById(R.id.button_findcode);
        sureButton = (Button) findViewById(R.id.button_findok);
        phoneEditText = (EditText) findViewById(R.id.ed_findPhone);
        codEditText = (EditText) findViewById(R.id.ed_findcode);
        find_button_back = (ImageView) findViewById(R.id.find_button_back);
        //按钮设置监听事件
        securityCodebt.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        find_button_back.setOnClickListener(this);
    }

    /**
     * 获取验证码
     */
    private void clickGetCode() {
        // When FunctionUtil.checkPhone returns false, nothing else happens here and no countdown
        // starts.
        if (!FunctionUtil.checkPhone(this, phoneEditText.getText().toString())) {
        } else {
            if (phoneEditText.getText().toString().length() > 0) {
                // Resets the countdown and creates a new Timer for each request, because a
                // cancelled Timer cannot be scheduled again.
                time = 60;
                timer = new Timer();
                timerTask = new MytTmerTask();
                timer.schedule(timerTask, 0, 1000);
                getCode(phoneEditText.getText().toString().trim());
                // Disables the button until the Handler re-enables it at time <= 0, which blocks
                // repeat requests during the countdown.
                securityCodebt.setClickable(false);
            } else {
                Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * 用来倒计时的计时器
     */
    class MytTmerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so the view update is handed to the Handler as message 1
            // instead of being done here.
            time--;
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    // 获取验证码get请求数据
    private void getCode(String phone) {

        String url = "https://app.shop.example/user/password/mobile/validate?mobile=" + phone;

        try {
            httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Forces the countdown to end: the next tick makes time -1, and the Handler's
                    // <= 0 branch then restores the button at once.
                    time = 0;
                    Toast.makeText(FindPasswordActivity.this, "操作失败,请检测网络", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The message text from the response is used in both branches: as a toast on
                    // success, or as the body of the error dialog otherwise.
                    String msg = FunctionUtil.getConnnectHttpMsg(responseInfo.result);


                    if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                        Toast.makeText(FindPasswordActivity.this, msg, Toast.LENGTH_LONG).show();
                    } else {

                        // Builds a one-button error dialog: the OK view is hidden and the cancel
                        // view, labelled 确定, only dismisses it.
                        Messdialog.showExitGameAlert();
                        Messdialog.setCancelTextView("确定");
                        Messdialog.setContentTextView(msg);
                        Messdialog.getOkTextView().setVisibility(View.GONE);
                        Messdialog.setTitleTextView("错误信息");

                        Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Messdialog.dissDialog();
                            }
                        });
                    }

                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "操作失败,请检测网络", 0).show();

        }
    }


    /**
     * Sends the phone and code, both URL-encoded as UTF-8, to the validation endpoint. All input
     * checks on the code happen only after the response arrives, in this order: code already
     * requested, code non-empty, code at least 4 characters, server reports success. The first
     * check that fails shows its own error dialog.
     */
    private void getTest() {
        try {
            String url = "https://app.shop.example/user/password/validate/result?mobile="
                    + URLEncoder.encode(phoneEditText.getText().toString().trim(), "UTF-8")
                    + "&code=" + URLEncoder.encode(codEditText.getText().toString().trim(), "UTF-8");

            httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(FindPasswordActivity.this, "操作失败,请检测网络", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (isChick) {
                        String ng = FunctionUtil.getConnnectHttpMsg(responseInfo.result);

                        if (codEditText.getText().toString().isEmpty()) {
                            Messdialog.showExitGameAlert();
                            Messdialog.setCancelTextView("确定");
                            Messdialog.setContentTextView("验证码不能为空");
                            Messdialog.getOkTextView().setVisibility(View.GONE);
                            Messdialog.setTitleTextView("错误信息");

                            Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Messdialog.dissDialog();
                                }
                            });
                        } else if (codEditText.getText().toString().length() < 4) {
                            Messdialog.showExitGameAlert();
                            Messdialog.setCancelTextView("确定");
                            Messdialog.setContentTextView("验证码格式错误");
                            Messdialog.getOkTextView().setVisibility(View.GONE);
                            Messdialog.setTitleTextView("错误信息");

                            Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Messdialog.dissDialog();
                                }
                            });
                        } else if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                            // finish() is called before the next screen starts, so back navigation
                            // from SetNewPasswordActivity does not return here.
                            finish();
                            Intent intent = new Intent();
                            intent.putExtra("code", codEditText.getText().toString().trim());
                            intent.putExtra("phone", phoneEditText.getText().toString().trim());

                            intent.setClass(FindPasswordActivity.this, SetNewPasswordActivity.class);
                            startActivity(intent);
                        } else {
                            Messdialog.showExitGameAlert();
                            Messdialog.setCancelTextView("确定");
                            Messdialog.setContentTextView(ng);
                            Messdialog.getOkTextView().setVisibility(View.GONE);
                            Messdialog.setTitleTextView("错误信息");

                            Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Messdialog.dissDialog();
                                }
                            });
                        }
                    } else {
                        Messdialog.showExitGameAlert();
                        Messdialog.setCancelTextView("确定");
                        Messdialog.setContentTextView("请先获取验证码");
                        Messdialog.getOkTextView().setVisibility(View.GONE);
                        Messdialog.setTitleTextView("错误信息");

                        Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Messdialog.dissDialog();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions from URL encoding or sending are only printed; the user gets no feedback.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_findcode:
                isChick = true;
                clickGetCode();
                break;
            case R.id.button_findok:
                getTest();
                break;
            case R.id.find_button_back:
                // Back closes this screen and explicitly opens LoginActivity again rather than
                // relying on the back stack.
                finish();
                Intent intent2 = new Intent(this, LoginActivity.class);
                startActivity(intent2);
                break;
        }
    }
}
