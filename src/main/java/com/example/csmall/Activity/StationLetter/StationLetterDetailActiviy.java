/*
 * Shows one site message. onCreate reads its id from the "id" extra, and NoticeGet runs only if
 * the application holds a user. NoticeGet fetches the message with a GET request, using the id in
 * the path and the user token as uid. A loading dialog covers the request and is dismissed on both
 * outcomes. A response that passes FunctionUtil.cheakIsOperaSuccess is parsed by Gson into
 * StationLetterModel, which fills the greeting, the HTML body, the time and the top-bar title.
 */
package com.example.csmall.Activity.StationLetter;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.adapter.StationLetterListAdapter;
import com.example.csmall.model.StationLetterModel;
import com.example.csmall.model.User;
import com.example.csmall.ui.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 消息通知(stationLetter)页面
 */
public class StationLetterDetailActiviy extends BaseActivity implements
		View.OnClickListener {
	// topbar
	private ImageView topBar_leftIv;
	private TextView topBar_titleTv;

	private TextView nameTv;
	private TextView contentTv;
	private TextView timeTv;

	private User.data user;

	private Gson gson;
	private HttpUtils httpUtils;

	private StationLetterModel stationLetterModel;

	private String stationLetterid;
	private Dialog Notifdialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stationletter_detail);
		user = ((MyApplication) getApplication()).getUser_2();
		// 5-second timeout and a cache expiry of 0, so the response is not reused from the HTTP
		// cache.
		httpUtils = new HttpUtils(5 * 1000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		gson = new Gson();
		// Read before initView and the request, because the id forms the URL path.
		stationLetterid = getIntent().getStringExtra("id");
		initView();
		if (user != null) {
			NoticeGet();
		}
	}

	/**
	 * 初始化视图
	 * */
	private void initView() {
		topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
		topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);

		// The title later holds the message title, cut to one line with a trailing ellipsis.
		topBar_titleTv.setSingleLine();
		topBar_titleTv.setEllipsize(TextUtils.TruncateAt.END);
		topBar_leftIv.setImageResource(R.drawable.btn_back);

		topBar_leftIv.setVisibility(View.VISIBLE);

		nameTv = (TextView) findViewById(R.id.stationletter_name);
		contentTv = (TextView) findViewById(R.id.stationletter_content);
		timeTv = (TextView) findViewById(R.id.stationletter_time);

		topBar_leftIv.setOnClickListener(this);
	}

	private void NoticeGet() {
		Notifdialog = FunctionUtil.createLoadingDialog(
				StationLetterDetailActiviy.this, "获取数据中..");
		Notifdialog.show();
		String url = UrlHelper.NoticeGet + "/" + stationLetterid + "?uid="
				+ user.getToken();
		RequestParams params = new RequestParams();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(StationLetterDetailActiviy.this,
								"数据获取失败,请检测网络", Toast.LENGTH_SHORT).show();
						Notifdialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Notifdialog.dismiss();
						System.out.println("NoticeGet=" + arg0.result);
						// Any exception while parsing or binding ends in a toast; a response that
						// fails the success check leaves the views blank with no message.
						try {
							if (FunctionUtil.cheakIsOperaSuccess(arg0.result)) {
								stationLetterModel = gson.fromJson(arg0.result, StationLetterModel.class);
								// The greeting uses the logged-in user's nickname, not a field of
								// the message.
								nameTv.setText("亲爱的   "+ user.getNickname());
								contentTv.setText(Html.fromHtml(stationLetterModel.data.text.trim()));
								// Formatted with the list adapter's static getTimes, so the detail
								// and list screens show time the same way.
								timeTv.setText(StationLetterListAdapter.getTimes(stationLetterModel.data.time.trim()));
								topBar_titleTv.setText(stationLetterModel.data.title);
							}
						} catch (Exception e) {
							Toast.makeText(StationLetterDetailActiviy.this,
									"获取网络数据失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_img:// 返回
			finish();
			break;
		default:
			break;
		}
	}
}
