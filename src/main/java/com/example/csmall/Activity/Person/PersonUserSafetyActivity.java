/*
 * Lets a logged-in user change the account password. onCreate binds the views and reads the
 * current user from the application object, sets up an HTTP client and a dialog, and then posts a
 * runnable. That runnable shows the nickname and attaches the field listeners in getOnFocus. Those
 * listeners recolour the submit button and toggle whether it can be clicked, through
 * enableSetButton and checkPwd, as fields lose focus or change. Pressing the button runs
 * putIntent, which rechecks the passwords, sends a PUT request and shows the reply in the shared
 * PromptDialog; on success, closing that dialog finishes the screen.
 */
package com.example.csmall.Activity.Person;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.PromptDialog;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.model.User;
import com.example.csmall.ui.BaseActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.regex.Pattern;

/**
 * 
 * @Description: 个人信息-账户安全
 * 
 */
public class PersonUserSafetyActivity extends BaseActivity implements View.OnClickListener {

    private PromptDialog Messdialog;
    /**
     * Loading dialog created anew on each submission in putIntent and dismissed in both the
     * failure and success callbacks.
     */
    private Dialog Notifdialog = null;
    // 顶部标题栏变量
    private ImageView topBar_leftIv;
    private TextView topBar_titleTv;

    private TextView person_userName;
    private EditText person_oldPassword;
    private EditText person_newPassword;
    private EditText person_truePassword;
    private Button person_SetButton;

    private String oldPassword;
    private String newPassword;
    private String truePassword;

    private HttpUtils httpUtils;

    /**
     * Current user taken from the application in initView; its nickname is displayed and its token
     * is sent as the uid query parameter.
     */
    private User.data user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_setsafe);
        initView();
        httpUtils = new HttpUtils(5000);
        // Sets the cache expiry for this client's requests to zero, so each password change goes
        // to the network.
        httpUtils.configCurrentHttpCacheExpiry(0L);
        Messdialog = new PromptDialog(this);
        // run() dereferences user, which initView sets, so initView must finish before it runs; it
        // sets a view's text, so it runs on the UI thread.
        runOnUiThread(runnable);
    }

    /**
     * Built when the activity object is constructed, before onCreate, but it touches views and the
     * user, so it may only run after initView.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            person_userName.setText(user.nickname);
            getOnFocus();
        }
    };

    /**
     * Attaches two focus listeners, on the old and new fields, and two text watchers, on the new
     * and confirm fields. Because both kinds of listener write the button state, the last event to
     * fire decides whether the button is enabled.
     */
    private void getOnFocus() {
        person_oldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The listener fires on both gaining and losing focus; it acts only when focus
                // leaves the field, checked through the field itself rather than the hasFocus
                // argument.
                if (!person_oldPassword.hasFocus()) {
                    if (person_oldPassword.getText().toString().isEmpty()) {
                        Toast.makeText(PersonUserSafetyActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                    }
                    // The button is enabled when old and new are non-empty and the confirm field
                    // has at least two characters, e.g. old "a", new "abcdef", confirm "ab"
                    // enables it even though confirm differs from new.
                    if (person_oldPassword.getText().toString().isEmpty() || person_newPassword.getText().toString().isEmpty() || !(person_truePassword.getText().toString().length() >= 2)) {
                        enableSetButton(false);
                        person_SetButton.setClickable(false);
                    } else {
                        enableSetButton(true);
                        person_SetButton.setClickable(true);
                    }
                }
            }
        });
        person_newPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!person_newPassword.hasFocus()) {
                    if (person_newPassword.getText().toString().isEmpty()) {
                        Toast.makeText(PersonUserSafetyActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                    }
                    // Pattern.matches must match the whole string, and the class accepts any
                    // character, so this only checks length: "abc12" (5 chars) gives the toast,
                    // "abc123" passes. The toast alone does not disable the button.
                    if (!Pattern.matches("^[\\s|\\S]{6,20}", person_newPassword.getText().toString())) {
                        Toast.makeText(PersonUserSafetyActivity.this, "新密码格式错误", Toast.LENGTH_SHORT).show();
                    }
                    // Same enabling rule as the old-password listener, so losing focus on either
                    // field leaves the button in the same state for the same input.
                    if (person_oldPassword.getText().toString().isEmpty() || person_newPassword.getText().toString().isEmpty() || !(person_truePassword.getText().toString().length() >= 2)) {
                        enableSetButton(false);
                        person_SetButton.setClickable(false);
                    } else {
                        enableSetButton(true);
                        person_SetButton.setClickable(true);
                    }
                }
            }
        });
        // Runs checkPwd after every edit of the new field, so changing it can grey out a button
        // the focus listeners had enabled.
        person_newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkPwd();
            }
        });

        person_truePassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkPwd();
            }
        });
    }

    /**
     * Enables the button only when the confirm text equals the new one. When the lengths differ,
     * the button is greyed silently, so typing confirm one character at a time gives no toast. For
     * example, new "abc123" with confirm "abc12" is greyed silently, while confirm "abc124" shows
     * the mismatch toast.
     */
    private void checkPwd() {
        String perString2 = person_truePassword.getText().toString();
        if (perString2.length() == person_newPassword.getText().toString().length()) {
            if (perString2.toString().equals(person_newPassword.getText().toString())) {
                // setBackground exists from API 16; older releases use the deprecated
                // setBackgroundDrawable with the same drawable.
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    person_SetButton.setBackground(getResources().getDrawable(R.drawable.ok_button));
                } else {
                    person_SetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ok_button));
                }
                person_SetButton.setClickable(true);
            } else {
                Toast.makeText(this, "输入的密码不一致", Toast.LENGTH_SHORT).show();
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    person_SetButton.setBackground(getResources().getDrawable(R.drawable.gray_ok_button));
                } else {
                    person_SetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_ok_button));
                }
                person_SetButton.setClickable(false);
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                person_SetButton.setBackground(getResources().getDrawable(R.drawable.gray_ok_button));
            } else {
                person_SetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_ok_button));
            }
            person_SetButton.setClickable(false);
        }
    }

    private void initView() {
        person_userName = (TextView) findViewById(R.id.per_userName);
        person_oldPassword = (EditText) findViewById(R.id.per_oldPassword);
        person_newPassword = (EditText) findViewById(R.id.per_newPassword);
        person_truePassword = (EditText) findViewById(R.id.per_truePassword);
        person_SetButton = (Button) findViewById(R.id.per_SetButton);

        topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
        topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
        topBar_titleTv.setText("账号安全");
        topBar_leftIv.setVisibility(View.VISIBLE);
        topBar_leftIv.setImageResource(R.drawable.btn_back);

        // These three edit fields fall to the default branch of onClick and so do nothing when
        // clicked.
        person_oldPassword.setOnClickListener(this);
        person_newPassword.setOnClickListener(this);
        person_truePassword.setOnClickListener(this);
        person_SetButton.setOnClickListener(this);
        topBar_leftIv.setOnClickListener(this);

        // The user is read last in initView; the runnable posted from onCreate reads its nickname,
        // and putIntent reads its token.
        user = ((MyApplication) getApplication()).getUser_2();

    }

    /**
     * Checks run in order: confirm must equal new, then new must differ from old; only if both
     * pass is the request sent. Empty fields are not rechecked here.
     */
    private void putIntent() {
        if (!person_newPassword.getText().toString().equals(person_truePassword.getText().toString())) {
            Toast.makeText(this, "新密码与确认密码不一致", Toast.LENGTH_SHORT).show();
        } else if (person_oldPassword.getText().toString().equals(person_newPassword.getText().toString())) {
            Toast.makeText(this, "新密码与原密码一致，请重新输入", Toast.LENGTH_SHORT).show();
        } else {
            Notifdialog = FunctionUtil.createLoadingDialog(this, "提交修改中..");
            Notifdialog.show();
            RequestParams params = new RequestParams();
            params.addBodyParameter("oldPassword", person_oldPassword.getText().toString());
            // Sends the confirm field as the new password; after the first check it equals the new
            // field.
            params.addBodyParameter("password", person_truePassword.getText().toString());
            String url = UrlHelper.ChangePasswordPut + "?uid=" + user.getToken();
            httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    // The loading dialog is dismissed on both failure and success; on failure
                    // a short message tells the user the change did not go through.
                    Notifdialog.dismiss();
                    Toast.makeText(PersonUserSafetyActivity.this, "操作失败,请检测网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    Notifdialog.dismiss();
                    // The server's message is shown whatever the outcome. The OK view is hidden,
                    // so the cancel view, relabelled with the confirm text, is the only way to
                    // close the dialog.
                    String msg = FunctionUtil.getConnnectHttpMsg(arg0.result);
                    Messdialog.showExitGameAlert();
                    Messdialog.setCancelTextView("确定");
                    Messdialog.setContentTextView(msg);
                    Messdialog.getOkTextView().setVisibility(View.GONE);
                    Messdialog.setTitleTextView("个人信息");
                    try {
                        // The success flag decides what closing the dialog does: on success it
                        // also finishes the screen; otherwise the user stays to try again. If the
                        // check throws, the stack trace is printed.
                        boolean flag = FunctionUtil.cheakIsOperaSuccess(arg0.result);
                        if (flag) {
                            Toast.makeText(PersonUserSafetyActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                            Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Messdialog.dissDialog();
                                    finish();
                                }
                            });
                        } else {
                            Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Messdialog.dissDialog();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow and the submit button have branches here; every other registered
        // view falls to default.
        switch (v.getId()) {
            case R.id.top_bar_left_img:
                finish();
                break;
            case R.id.per_SetButton:
                putIntent();
                break;
            default:
                break;
        }
    }

    /**
     * Changes only the background; callers pair it with setClickable, so colour and clickability
     * must be set together to stay in step.
     */
    private void enableSetButton(boolean enable) {
        if (enable) {
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                person_SetButton.setBackground(getResources().getDrawable(R.drawable.ok_button));
            } else {
                person_SetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ok_button));
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                person_SetButton.setBackground(getResources().getDrawable(R.drawable.gray_ok_button));
            } else {
                person_SetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_ok_button));
            }
        }
    }
}
