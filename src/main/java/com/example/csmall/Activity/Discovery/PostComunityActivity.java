/*
 * Lets the user add up to 80 characters of text to an image chosen before this screen opened, then
 * posts both to the community endpoint. onCreate reads the image's display path and upload path
 * from the intent extras and the current user from the application, then initView sets up the top
 * bar, shows the image and caps the text length. Tapping the right top-bar text runs CheackValue,
 * which calls PosCommunityPost only when the trimmed text is non-empty. PosCommunityPost shows a
 * loading dialog, sends token, text and image file as a POST, and closes the screen when the
 * reply's msg equals "success".
 */
package com.example.csmall.Activity.Discovery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.model.User;
import com.example.csmall.ui.BaseActivity;
import com.example.csmall.ui.util.ViewUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

/**
 * 发布社区
 * @ClassName: PostComunityActivity
 */
public class PostComunityActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView topBar_leftIv;
	private TextView topBar_titleTv;
	private TextView topBar_rightTv;
	private ImageView photoIv;
	private TextView contentnumTv;
	private EditText contentEvEv;
	private ScrollView scrollView;
	private String bitmapString;
	private String bitmapPath;

	private User.data user;
	/**
	 * Maximum text length. afterTextChanged uses it both for the remaining-count label and to trim
	 * input that goes past it.
	 */
	private int num = 80;

	private Dialog Notifdialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_community);
		CommunityActivity.isResum = true;

		// bitmapString is only displayed, and bitmapPath is only uploaded as img1. A null path
		// makes new File(null) throw a NullPointerException when the post is built.
		bitmapString = getIntent().getStringExtra("bitmap");
		bitmapPath = getIntent().getStringExtra("path");
		Log.d("CommunityActivity", "bitmapString = " + bitmapString + "   bitmapPath = "
				+ bitmapPath);
		// PosCommunityPost reads this user's token, so it must be non-null by the time the user
		// taps post.
		user = ((MyApplication) getApplication()).getUser_2();
		initView();
	}

	private void initView() {
		topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
		topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
		topBar_titleTv.setText("猫窝");
		topBar_leftIv.setVisibility(View.VISIBLE);
		topBar_leftIv.setImageResource(R.drawable.btn_back);

		topBar_rightTv = (TextView) findViewById(R.id.top_bar_right_text);
		topBar_rightTv.setVisibility(View.VISIBLE);
		topBar_rightTv.setText("发布");

		topBar_leftIv.setOnClickListener(this);
		topBar_rightTv.setOnClickListener(this);

		photoIv = (ImageView) findViewById(R.id.community_postiv);
		contentnumTv = (TextView) findViewById(R.id.community_posttv);
		contentEvEv = (EditText) findViewById(R.id.community_postev);
		scrollView = (ScrollView) findViewById(R.id.community_postScorll);

		ViewUtil.modifyMatchView(photoIv);
		ImageLoader.getInstance().displayImage("file://" + bitmapString,
				photoIv);

		contentEvEv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// On every touch this forces the soft keyboard open, and if the request is
				// accepted it scrolls to the bottom so the edit box sits above the keyboard.
				// Returning true consumes the event, so the EditText's own touch handling does not
				// run.
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean bool = inputmanger.showSoftInput(contentEvEv,
						InputMethodManager.SHOW_FORCED);
				if (bool) {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);

				}
				return true;
			}
		});
		contentEvEv.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the latest text so afterTextChanged can compare its length against num.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// For example, with 75 characters typed the label shows 5.
				int number = num - s.length();
				contentnumTv.setText("  您还能输入" + number + "个文字");
				selectionStart = contentEvEv.getSelectionStart();
				selectionEnd = contentEvEv.getSelectionEnd();
				// When the text is longer than num, the character just before the cursor is
				// removed, the text is set back and the cursor is restored. setText runs this
				// watcher again on the shortened text.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					contentEvEv.setText(s);
					contentEvEv.setSelection(tempSelection);
				}
			}
		});
	}

	private void PosCommunityPost() {
		// The dialog is kept in a field so that either network callback can dismiss it.
		Notifdialog = FunctionUtil.createLoadingDialog(this, "发布中..");
		Notifdialog.show();
		RequestParams params = new RequestParams();
		// The userid field carries the user's token, and the title is always "1". Adding a File
		// body makes xUtils send the request as multipart.
		params.addBodyParameter("userid", user.getToken());
		params.addBodyParameter("title", "1");
		params.addBodyParameter("text", contentEvEv.getText().toString().trim());
		params.addBodyParameter("img1", new File(bitmapPath));

		HttpHelper.send(HttpRequest.HttpMethod.POST, UrlHelper.PosCommunityPost,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Notifdialog.dismiss();
						Toast.makeText(PostComunityActivity.this, "网络错误", 0)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Notifdialog.dismiss();
						System.out.println("PosCommunityPost = "
								+ responseInfo.result);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// The reply must be JSON with a msg field. Any other msg, a missing
							// field or a body that cannot be parsed shows the failure toast and
							// leaves the screen open so the user can post again.
							if (json.getString("msg").equals("success")) {
								finish();
							} else {
								Toast.makeText(PostComunityActivity.this, "发布失败",
										0).show();
							}
						} catch (Exception e) {
							Toast.makeText(PostComunityActivity.this, "发布失败", 0)
									.show();
						}

					}
				});
	}

	private void CheackValue() {
		if (contentEvEv.getText().toString().trim().length() > 0) {
			PosCommunityPost();
		} else if (contentEvEv.getText().toString().trim().isEmpty()  ) {
			Toast.makeText(this, "请输入内容", 0).show();
		}
	}

	@Override
	public void onClick(View v) {
		// The left image closes without posting, and the right text validates and then posts.
		switch (v.getId()) {
		case R.id.top_bar_left_img:
			finish();
			break;
		case R.id.top_bar_right_text:
			CheackValue();
			break;
		default:
			break;
		}
	}
}
