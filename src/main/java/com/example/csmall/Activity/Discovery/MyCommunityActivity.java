/*
 * Fetches one user's community posts and shows them in a GridView under a header. onCreate reads
 * the intent extras, builds one HttpUtils with caching turned off, and calls initView. initView
 * fills the header from the extras and then calls MyCommunityGet. MyCommunityGet shows a loading
 * dialog, GETs UrlHelper.MyCommunityGet with the token appended, and on a successful reply binds a
 * CommunityOfMyselfAdapter. The signature line is taken from the application's current user rather
 * than from the extras.
 */
package com.example.csmall.Activity.Discovery;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.toolers.CircleImageView;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.adapter.CommunityOfMyselfAdapter;
import com.example.csmall.model.MyCommunityModel;
import com.example.csmall.model.User;
import com.example.csmall.ui.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one user's posts in a grid, fetched by the "token" extra. The header picture and name come
 * from the "titlePic" and "name" extras.
 */
public class MyCommunityActivity extends BaseActivity {
	private HttpUtils httpUtils;
	private Gson gson;
	public MyCommunityModel model;
	private GridView mGridView;

	private CommunityOfMyselfAdapter adapter;
	private CircleImageView personIv;
	private TextView personName;
	/**
	 * CommunityDetailActivity fills this from the post author's pt_article_userid; it is appended
	 * directly to the request URL.
	 */
	private String token;
	private String Imagurl;
	private String nameString;
	private User.data user;
	private Dialog Notifdialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycommunity);
		user = ((MyApplication) getApplication()).getUser_2();
		this.httpUtils = new HttpUtils(5000);
		// Cache expiry 0 makes each visit fetch the list again instead of reusing a cached
		// response.
		httpUtils.configCurrentHttpCacheExpiry(0);
		gson = new Gson();
		token = getIntent().getStringExtra("token");
		Imagurl=getIntent().getStringExtra("titlePic");

		nameString=getIntent().getStringExtra("name");
		initView();

	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.mycommunity_gridview);
		personIv = (CircleImageView) findViewById(R.id.mycommunity_personiv);
		personName = (TextView) findViewById(R.id.mycommunity_name);
		ImageLoader.getInstance().displayImage(Imagurl, personIv, DisplayImageOptionsUnits.getIns().displayImageOptions() , null);
		personName.setText(nameString);
		// The signature view is set only when there is a current user with a non-empty signature;
		// otherwise it keeps whatever the layout gives it.
		if (user != null && !TextUtils.isEmpty(user.getSignature())) {
			TextView tvSignature = (TextView)findViewById(R.id.tv_mycommunity_signature);
			tvSignature.setText(user.getSignature());
		}
		MyCommunityGet();

	}

	private void MyCommunityGet() {
		this.Notifdialog = FunctionUtil.createLoadingDialog(this, "数据加载中..");
		Notifdialog.show();
		String url = UrlHelper.MyCommunityGet+ token;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("Community  = " + responseInfo.result);
				// Dismissed before parsing so the dialog closes even when parsing throws.
				MyCommunityActivity.this.Notifdialog.dismiss();
				try {
					// When the reply does not report success the grid is left without an adapter
					// and no message is shown.
					if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
						model = gson.fromJson(responseInfo.result,
								MyCommunityModel.class);
						// An empty list leaves the grid without an adapter and shows a toast
						// inviting the user to post.
						if (model.data.size() > 0) {
							adapter = new CommunityOfMyselfAdapter(MyCommunityActivity.this, model);
							mGridView.setAdapter(adapter);
						} else {
							Toast.makeText(MyCommunityActivity.this, "要去发布一条社区？",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					// Any exception while parsing or binding, for example a reply with no data
					// list, shows the no-data toast.
					Toast.makeText(MyCommunityActivity.this, "暂无数据",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyCommunityActivity.this, "获取网络数据失败",
						Toast.LENGTH_SHORT).show();
				// The failure path dismisses the dialog as well, so it closes whether the request
				// succeeds or fails.
				MyCommunityActivity.this.Notifdialog.dismiss();
			}
		});
	}
}
