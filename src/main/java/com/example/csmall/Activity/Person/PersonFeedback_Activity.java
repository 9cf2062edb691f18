/*
 * Feedback screen. The user types content and a contact, and the right top-bar text "发送" triggers
 * postFeed. postFeed first starts an asynchronous mail through MailHelper, then POSTs the same two
 * fields with xUtils while a loading dialog is shown. A success reply makes the result dialog's
 * only button close the screen, while a failed operation leaves the screen open. toDBC and
 * StringFilter are static text helpers that normalise full-width characters and punctuation.
 */
package com.example.csmall.Activity.Person;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.PromptDialog;
import com.example.csmall.component.mail.MailData;
import com.example.csmall.component.mail.MailHelper;
import com.example.csmall.model.User;
import com.example.csmall.ui.BaseActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 个人中心-反馈意见
 */
public class PersonFeedback_Activity extends BaseActivity implements View.OnClickListener {

	private ImageView topBar_leftIv;
	private TextView topBar_titleTv, top_bar_right_text;
	private EditText edit_feedback_content, edit_feedback_link;
	private HttpUtils httpUtils;
	private Dialog Notifdialog = null;
	/**
	 * Read once in initView from the application and used in postFeed for the token; if it is
	 * null, postFeed throws before the request is sent.
	 */
	private User.data user;
	private String contentStr;
	private PromptDialog Messdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_feedback);
		initView();
		// xUtils client with a 5000 ms timeout; a cache expiry of 0 stops repeated POSTs from
		// being answered from cache.
		httpUtils = new HttpUtils(5000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		Messdialog = new PromptDialog(this);
	}

	private void initView() {
		topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
		topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
		top_bar_right_text = (TextView) findViewById(R.id.top_bar_right_text);
		edit_feedback_content = (EditText) findViewById(R.id.edit_feedback_content);
		edit_feedback_link = (EditText) findViewById(R.id.edit_feedback_link);
		topBar_leftIv.setVisibility(View.VISIBLE);
		topBar_leftIv.setImageResource(R.drawable.btn_back);
		top_bar_right_text.setVisibility(View.VISIBLE);
		topBar_titleTv.setText("反馈意见");
		top_bar_right_text.setText("发送");
		topBar_leftIv.setOnClickListener(this);
		top_bar_right_text.setOnClickListener(this);
		user = ((MyApplication) getApplication()).getUser_2();
	}
	
	/**
	 * Works character by character on a copy of the input. 12288 becomes 32 (a space). Any char
	 * strictly between 65280 and 65375 drops by 65248, so 65281 becomes 33 and 65374 becomes 126,
	 * which maps the Unicode full-width forms onto printable ASCII. All other chars pass through.
	 * A null input throws.
	 */
	public static String toDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i< c.length; i++) {
             if (c[i] == 12288) { 
            	c[i] = (char) 32;
            	continue;
            } 
            if (c[i]> 65280&& c[i]< 65375)
            	c[i] = (char) (c[i] - 65248);
          }

      return new String(c);
	}
	
	/**
	 * Converts 【 】 ！ to [ ] !, deletes 『 and 』, then trims. For example, " 【好】『x』！ " becomes
	 * "[好]x!".
	 */
	public static String StringFilter(String str) throws PatternSyntaxException
	{
		str=str.replaceAll("【","[").replaceAll("】","]").replaceAll("！","!");//替换中文标号
		String regEx="[『』]"; //清除掉特殊字符  
		Pattern p=Pattern.compile(regEx);
		Matcher m=p.matcher(str);
		return m.replaceAll("").trim();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_img:
			finish();
			break;
		case R.id.top_bar_right_text:
			postFeed();
			break;
		default:
			break;
		}
	}
	private void email() {
		MailData mailData = new MailData();
		mailData.mailTitle = MailData.TITLE_FEEDBACK;
		mailData.mailContent =  edit_feedback_content.getText().toString().trim()+"\n联系方式："+edit_feedback_link.getText().toString().trim();
		// The title ends up as TITLE_FEEDBACK followed by the whole body, contact line included.
		mailData.mailTitle += mailData.mailContent;
		MailHelper.sendFeedbackAsync(mailData);
	}

	private void postFeed() {
		// The mail is sent asynchronously before the HTTP request and does not depend on the
		// request's outcome.
		email();
		String url = "http://app.shop.example/user/feedback?uid=" + user.getToken();
		Notifdialog = FunctionUtil.createLoadingDialog(this,"提交中..");
		Notifdialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", edit_feedback_content.getText().toString().trim());
		params.addBodyParameter("contact", edit_feedback_link.getText().toString().trim());
		try {
			httpUtils.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>(){
	
				@Override
				public void onFailure(HttpException error, String msg) {
					// A network failure only closes the loading dialog; the user sees no message
					// and the typed text stays in place.
					Notifdialog.dismiss();

				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					Notifdialog.dismiss();
					String msg = FunctionUtil.getConnnectHttpMsg(response.result);
					// The dialog has to be shown before its views are set; the OK button is hidden
					// so that the cancel button, relabelled "确定", is the only way out.
					Messdialog.showExitGameAlert();
					Messdialog.setCancelTextView("确定");
					Messdialog.setContentTextView(msg);
					Messdialog.getOkTextView().setVisibility(View.GONE);
					Messdialog.setTitleTextView("提示:");
					if (FunctionUtil.cheakIsOperaSuccess(response.result)) {
						Messdialog.getCancelTextView().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Messdialog.dissDialog();
								finish();
							}
						});
					} else {// 操作失败，则直接取消弹窗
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
			e.printStackTrace();
		}
	}
}
