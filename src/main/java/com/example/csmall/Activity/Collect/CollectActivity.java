/*
 * Shows the signed-in user's favorites as either goods or brands, chosen from a popup under the
 * title. initView binds the screen, inflates the popup layout and registers one click listener for
 * everything. FavoriteGoodsGet fetches the list for the current type and the user's token, then
 * replaces colletModel and the adapter. Choosing goods or brand in the popup changes type and
 * calls FavoriteGoodsGet again, reusing the same list and placeholder views. The edit button
 * rebuilds the adapter from the stored colletModel, so it needs at least one successful load
 * first.
 */
package com.example.csmall.Activity.Collect;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.example.csmall.adapter.Collect.CollectAdapter;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.model.CollectModel;
import com.example.csmall.model.User;
import com.example.csmall.toolers.Popwin.IntegralDetailPopwin;
import com.example.csmall.ui.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class CollectActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView topBar_titleTv, topBar_rightTv;
	private ImageView topBar_leftIv, beacon_down_logo, beacon_up_logo;

	private ListView collectlv;
	private LinearLayout noData_Layout_images, choosLayout, bandLv, goodsLv;
	private Gson gson;
	private Dialog Notifdialog = null;
	private User.data user;
	private CollectAdapter adapter;
	private CollectModel colletModel;
	private IntegralDetailPopwin popwin;
	private LayoutInflater mInflater;

	/**
	 * Starts as "goods"; only the popup entries change it, and each change triggers a fresh load.
	 */
	private String type = "goods";
	private RelativeLayout ReLLayout_person_gift;

	/**
	 * Kept across type switches, because every newly built adapter receives the current value.
	 */
	private int isVisible = 0;// 编辑状态
	private int isOnClick = 0;// 标题点击状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_gift);
		gson = new Gson();
		initView();
		FavoriteGoodsGet();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the most recently created loading dialog is held, so only that one is dismissed
		// when the screen closes.
		if (Notifdialog != null) {
			Notifdialog.dismiss();
		}
	}

	private void initView() {
		topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
		topBar_rightTv = (TextView) findViewById(R.id.top_bar_right_text);
		topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
		beacon_down_logo = (ImageView) findViewById(R.id.beacon_down_logo);
		beacon_up_logo = (ImageView) findViewById(R.id.beacon_up_logo);
		noData_Layout_images = (LinearLayout) findViewById(R.id.noData_Layout_images);
		ReLLayout_person_gift = (RelativeLayout) findViewById(R.id.ReLLayout_person_gift);
		topBar_titleTv.setText("收藏");
		topBar_rightTv.setText("编辑");
		topBar_rightTv.setTextSize(17);
		topBar_rightTv.setVisibility(View.VISIBLE);
		topBar_leftIv.setVisibility(View.VISIBLE);
		beacon_down_logo.setVisibility(View.GONE);
		topBar_leftIv.setImageResource(R.drawable.btn_back);
		collectlv = (ListView) findViewById(R.id.person_gift);
		choosLayout = (LinearLayout) findViewById(R.id.all_chooselv);
		choosLayout.setVisibility(View.GONE);

		/* 初始化弹窗 */
		mInflater = LayoutInflater.from(this);
		// The popup layout is inflated without a parent, so its two entries are found in layView,
		// not in the activity layout.
		View layView = mInflater.inflate(R.layout.popw_item_collect, null);
		popwin = new IntegralDetailPopwin(this, layView, beacon_down_logo,
				beacon_up_logo);
		goodsLv = (LinearLayout) layView.findViewById(R.id.collect_goods);
		bandLv = (LinearLayout) layView.findViewById(R.id.collect_bands);
		/* 添加监听 */
		goodsLv.setOnClickListener(this);
		bandLv.setOnClickListener(this);
		topBar_rightTv.setOnClickListener(this);
		topBar_titleTv.setOnClickListener(this);
		topBar_leftIv.setOnClickListener(this);

	}

	private void FavoriteGoodsGet() {
		user = LoginManager.getInstance(MyApplication.getAppContext())
				.getCurrentUser();
		if (user == null) {
			ToastUtil.show(MyApplication.getAppContext(), "请先登录");
		} else {
			Notifdialog = FunctionUtil.createLoadingDialog(this, "获取数据中..");
			Notifdialog.show();
			// The user's token goes in the uid query parameter, which is why user must be non-null
			// here.
			String url = UrlHelper.FavoriteGoodsGet + type + "?uid="
					+ user.getToken();
			// 不输出用户令牌
			System.out.println("url = " + UrlHelper.FavoriteGoodsGet + type);
			HttpHelper.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(CollectActivity.this, "登录失败,请检测网络",
									Toast.LENGTH_SHORT).show();
							Notifdialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							System.out.println("CollectActivity result = "
									+ responseInfo.result);
							// Dismissed before parsing so a thrown exception cannot leave the
							// dialog on screen.
							Notifdialog.dismiss();
							try {
								FunctionUtil
										.getConnnectHttpMsg(responseInfo.result);
								if (FunctionUtil
										.cheakIsOperaSuccess(responseInfo.result)) {
									colletModel = gson.fromJson(
											responseInfo.result,
											CollectModel.class);
									// Both visibilities are set in each branch because a later
									// load of the other type may need to undo an earlier empty
									// state.
									if (colletModel.total.toString().equals("0")) {
										ReLLayout_person_gift
												.setVisibility(View.GONE);
										noData_Layout_images
												.setVisibility(View.VISIBLE);
									} else {
										ReLLayout_person_gift
												.setVisibility(View.VISIBLE);
										noData_Layout_images
												.setVisibility(View.GONE);
									}
									// A failed or rejected reload keeps the previous colletModel
									// and adapter, so the list still shows the earlier type.
									adapter = new CollectAdapter(
											CollectActivity.this, isVisible,
											type, colletModel);
									collectlv.setAdapter(adapter);
								}
							} catch (Exception e) {
								// Any exception in parsing or reading total ends here with a toast
								// and no view change.
								Toast.makeText(CollectActivity.this, "获取数据失败",
										Toast.LENGTH_SHORT).show();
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
			// The guard checks colletModel rather than adapter, because the adapter is rebuilt
			// from the stored model.
			if (colletModel == null) break;// 数据未加载
			if (isVisible == 0) {
				isVisible = 1;
				topBar_rightTv.setText("完成");
				// The adapter is replaced rather than notified, so the list gets a fresh adapter
				// built with the new isVisible.
				adapter = new CollectAdapter(CollectActivity.this, isVisible,
						type, colletModel);
				collectlv.setAdapter(adapter);
			} else {
				isVisible = 0;
				topBar_rightTv.setText("编辑");
				adapter = new CollectAdapter(CollectActivity.this, isVisible,
						type, colletModel);
				collectlv.setAdapter(adapter);
			}
			break;
		case R.id.top_bar_title:
			// Both branches hide beacon_down_logo and beacon_up_logo and leave isOnClick at 1; the
			// popup, which was given both images in initView, is then shown anchored to the title.
			if (isOnClick == 0) {
				beacon_down_logo.setVisibility(View.GONE);
				beacon_up_logo.setVisibility(View.GONE);
				isOnClick = 1;
			} else if (isOnClick == 1) {
				beacon_up_logo.setVisibility(View.GONE);
				beacon_down_logo.setVisibility(View.GONE);
				isOnClick = 1;
			}
			popwin.showPopupWindow(topBar_titleTv);
			break;
		case R.id.collect_goods:
			// Closes the popup before reloading, and the reload keeps the current edit state
			// through isVisible.
			type = "goods";
			popwin.dismissPopupWindow();
			FavoriteGoodsGet();
			break;
		case R.id.collect_bands:
			type = "brand";
			popwin.dismissPopupWindow();
			FavoriteGoodsGet();
			break;
		}

	}
}
