/*
 * Loads the signed-in user's followed brands from the server and shows them in a list with an edit
 * toggle. onCreate binds the views in initView and then calls FavoriteGoodsGet, which shows a
 * loading dialog and sends one GET request. The success callback parses the reply into an
 * ActtionBandModel and hands it to a new AttentionBandAdapter. onClick either closes the screen or
 * flips isVisible and pushes the new value into that adapter, so the toggle works only once a load
 * has succeeded.
 */
package com.example.csmall.Activity.Collect;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.adapter.Collect.AttentionBandAdapter;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.model.ActtionBandModel;
import com.example.csmall.model.User;
import com.example.csmall.ui.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 显示关注品牌
 */
public class AttentionBandActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "AttentionBandActivity";
	private TextView topBar_titleTv, topBar_rightTv;
	private ImageView topBar_leftIv;

	private ListView collectlv;
	private LinearLayout noData_Layout_images, choosLayout;
	private Gson gson;
	private Dialog Notifdialog = null;
	private User.data user;
	private AttentionBandAdapter adapter;
	private ActtionBandModel acttionBandModel;

	/**
	 * Never reassigned in this class, so every request asks for the "brand" list, and the adapter
	 * receives the same value.
	 */
	private String type = "brand";
	private RelativeLayout ReLLayout_person_gift;

	/**
	 * 0 means normal rows and 1 means edit mode; the adapter gets it when built and again through
	 * setIsVisible.
	 */
	private int isVisible = 0;// 编辑状态
	private int isOnClick = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_gift);
		gson = new Gson();
		initView();
		// initView must run first because the request callbacks write to collectlv and the two
		// layouts it binds.
		FavoriteGoodsGet();
	}

	private void initView() {
		topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
		topBar_rightTv = (TextView) findViewById(R.id.top_bar_right_text);
		topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
		noData_Layout_images = (LinearLayout) findViewById(R.id.noData_Layout_images);
		ReLLayout_person_gift = (RelativeLayout) findViewById(R.id.ReLLayout_person_gift);
		topBar_titleTv.setText("关注品牌");
		topBar_rightTv.setText("编辑");
		topBar_rightTv.setTextSize(17);
		topBar_rightTv.setVisibility(View.VISIBLE);
		topBar_leftIv.setVisibility(View.VISIBLE);
		topBar_leftIv.setImageResource(R.drawable.btn_back);
		collectlv = (ListView) findViewById(R.id.person_gift);
		choosLayout = (LinearLayout) findViewById(R.id.all_chooselv);
		choosLayout.setVisibility(View.GONE);
		topBar_rightTv.setOnClickListener(this);
		topBar_leftIv.setOnClickListener(this);

	}

	private void FavoriteGoodsGet() {
		user = LoginManager.getInstance(MyApplication.getAppContext())
				.getCurrentUser();
		// With no user, no request is sent and adapter stays null, so the edit button below does
		// nothing.
		if (user == null) {
			ToastUtil.show(MyApplication.getAppContext(), "请先登录");
		} else {
			Notifdialog = FunctionUtil.createLoadingDialog(this, "获取数据中..");
			Notifdialog.show();
			// The URL is the base path plus type only, with no user parameter.
			String url = UrlHelper.FavoriteGoodsGet + type;
			HttpHelper.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(AttentionBandActivity.this,
									"登录失败,请检测网络", Toast.LENGTH_SHORT).show();
							Notifdialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.d(TAG, "CollectActivity result = "
									+ responseInfo.result);
							// The dialog is dismissed before parsing, so it closes even when the
							// code below throws.
							Notifdialog.dismiss();
							try {
								FunctionUtil
										.getConnnectHttpMsg(responseInfo.result);
								// A reply the server marks as failed leaves the screen unchanged
								// and creates no adapter.
								if (FunctionUtil
										.cheakIsOperaSuccess(responseInfo.result)) {
									acttionBandModel = gson.fromJson(
											responseInfo.result,
											ActtionBandModel.class);
									// When total's string form is "0", the list area is hidden and
									// the empty placeholder is shown, but an adapter is still set.
									if (acttionBandModel.total.toString()
											.equals("0")) {
										ReLLayout_person_gift
												.setVisibility(View.GONE);
										noData_Layout_images
												.setVisibility(View.VISIBLE);
									}
									// Built with the current isVisible, which is 0 on the first
									// load.
									adapter = new AttentionBandAdapter(
											AttentionBandActivity.this,
											isVisible, type, acttionBandModel);
									collectlv.setAdapter(adapter);
								}
							} catch (Exception e) {
								// Any exception in the block, such as malformed JSON or a missing
								// total, ends here and only shows a toast.
								Toast.makeText(AttentionBandActivity.this,
										"暂无数据", Toast.LENGTH_SHORT).show();
							}
						}
					});

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_img:
			finish();
			break;

		case R.id.top_bar_right_text:
			// Before a successful load there is no adapter to update, so the tap is ignored.
			if (adapter == null) break;// 数据未加载
			// Each tap flips between 0 ("编辑") and 1 ("完成"), and notifyDataSetChanged redraws the
			// rows in the new mode.
			if (isVisible == 0) {
				isVisible = 1;
				topBar_rightTv.setText("完成");
				adapter.setIsVisible(isVisible);
				adapter.notifyDataSetChanged();
			} else {
				isVisible = 0;
				topBar_rightTv.setText("编辑");
				adapter.setIsVisible(isVisible);
				adapter.notifyDataSetChanged();
			}
			break;
		}

	}
}
