/*
 * Shows the logged-in user's points history in a pull-to-refresh list that can be filtered to all,
 * earned or spent entries. Loads start on resume, on a filter choice in the title popup, and from
 * the list's refresh and load-more callbacks, and each of them ends in fillData. fillData sends a
 * GET for one page of 10 entries, then either replaces the adapter (page 1) or appends to it.
 * xlistviewLoadNum is the shared page cursor: callers reset it to 1 before a fresh load, and each
 * parsed response increments it so the next load-more asks for the following page. mType keeps the
 * current filter so refresh and load-more reuse it.
 */
package com.example.csmall.Activity.Integral;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.adapter.IntegralDetailsAdapter;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.component.ReportManager;
import com.example.csmall.model.IntegralDetailsModel;
import com.example.csmall.toolers.Popwin.IntegralDetailPopwin;
import com.example.csmall.toolers.XListView.XListView;
import com.example.csmall.ui.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class IntegralDetailsActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private static final String TAG = "IntegralDetailsActivity";
	// 标题栏
	private TextView topBar_titleTv;
	/**
	 * Gates IntegralListGet so that loads only start while the activity is in the foreground; it
	 * is set in onResume and cleared in onPause.
	 */
	private boolean mIsResumed;
	private ImageView topBar_leftIv, beacon_up_logo, beacon_down_logo;// 左侧图标

	private LayoutInflater mInflater; // 布局填充器
	private LinearLayout per_All_integral, per_Earn_integral, per_Fl_integral;
	private IntegralDetailPopwin popwin;
	private XListView listView;

	private Handler mHandler = new Handler();
	/**
	 * Next page to request; 1 means the next successful response rebuilds the list. For example,
	 * after page 1 succeeds it becomes 2, so load-more requests page=2.
	 */
	private int xlistviewLoadNum = 1;// 下拉刷新的页数
	private String mType = "all";// 当前筛选：all/get/use

	private Gson gson = new Gson();

	private IntegralDetailsModel integralDetailsModel;
	// 适配器
	private IntegralDetailsAdapter adapter;
	/**
	 * Created in onCreate before any load, so IntegralListGet and the request callbacks can show
	 * and dismiss it.
	 */
	private Dialog Notifdialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Notifdialog = FunctionUtil.createLoadingDialog(this, "获取数据中..");
		setContentView(R.layout.activity_integral_details);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Notifdialog != null)
			Notifdialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsResumed = true;
		// Returning to the screen resets to page 1 and reloads with the current filter, so the
		// list is rebuilt rather than extended.
		xlistviewLoadNum = 1;
		IntegralListGet("1", mType);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsResumed = false;
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.integral_details_all_lv);
		// This runs before any response; the adapter that is actually shown is created and set in
		// onSuccess.
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
		topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
		beacon_down_logo = (ImageView) findViewById(R.id.beacon_down_logo);
		beacon_up_logo = (ImageView) findViewById(R.id.beacon_up_logo);
		topBar_titleTv.setText("积分");
		topBar_leftIv.setVisibility(View.VISIBLE);
		beacon_down_logo.setVisibility(View.VISIBLE);

		topBar_leftIv.setImageResource(R.drawable.btn_back);

		mInflater = mInflater;
		mInflater = LayoutInflater.from(this);
		// The popup content is inflated here so its three filter rows can be found and wired
		// below; the popup also receives both beacon arrow images.
		View view = mInflater.inflate(R.layout.popwin_integraldetail, null);
		popwin = new IntegralDetailPopwin(this, view, beacon_down_logo,
				beacon_up_logo);
		per_All_integral = (LinearLayout) view
				.findViewById(R.id.per_all_integral);
		per_Earn_integral = (LinearLayout) view
				.findViewById(R.id.per_earn_integral);
		per_Fl_integral = (LinearLayout) view.findViewById(R.id.per_fl_integral);
		topBar_titleTv.setOnClickListener(this);
		topBar_leftIv.setOnClickListener(this);
		per_All_integral.setOnClickListener(this);
		per_Earn_integral.setOnClickListener(this);
		per_Fl_integral.setOnClickListener(this);
	}

	// 返回用户积分列表
	private void IntegralListGet(String page, String type) {
		// When the activity is not resumed, nothing is shown and no request is sent.
		if (mIsResumed) {
			Log.w("xxx", page);
			Notifdialog.show();
			fillData(page, type);
		}
	}

	// from 网络
	private void fillData(String page, String type) {
		// mType is stored before the login check, so the chosen filter is remembered even when no
		// request goes out.
		mType = type;
		 if(LoginManager.getInstance().checkLogin()){
		// 判断是否登录成功
		String url = UrlHelper.IntegralListGet + "/" + type + "?page=" + page
				+ "&length=10";
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", page);
		params.addBodyParameter("length", "10");
		HttpHelper.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(IntegralDetailsActivity.this,
								"数据获取失败,请检测网络", Toast.LENGTH_SHORT).show();
						Notifdialog.dismiss();
						// Failure still stops the list's refresh and load-more indicators.
						onLoad();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Notifdialog.dismiss();
						onLoad();
						try {
							Log.w("xxf", arg0.result);
							// Only responses that cheakIsOperaSuccess accepts are parsed;
							// otherwise the list and the page counter stay unchanged.
							if (FunctionUtil.cheakIsOperaSuccess(arg0.result)) {
								integralDetailsModel = gson.fromJson(
										arg0.result, IntegralDetailsModel.class);
								// A page-1 response builds a new adapter from the whole model;
								// later pages append model.data to the existing adapter.
								if (xlistviewLoadNum == 1) {
									adapter = new IntegralDetailsAdapter(
											IntegralDetailsActivity.this,
											integralDetailsModel);
									listView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									xlistviewLoadNum++;
								} else {
									adapter.addNewItem(integralDetailsModel.data);
									adapter.notifyDataSetChanged();
									xlistviewLoadNum++;
								}
							}
						} catch (Exception e) {
							// Parse or adapter errors end here as a toast, and the page counter is
							// not advanced.
							Toast.makeText(IntegralDetailsActivity.this,
									"获取网络数据失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
		 }else{
			// When not logged in, no request is made; the dialog and list indicators are cleared
			// and the failure is reported.
			ToastUtil.show("请重新登录");
			ReportManager.getInstance().reportFail(TAG, "积分页没有登录");
			Notifdialog.dismiss();
			onLoad();
			
		}

	}

	// 停止动态刷新，并且隐藏最顶部的进度提示条
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	// 当滑动到最底部以及最顶部的时候调用的函数
	@Override
	public void onRefresh() {

		// After a 2000 ms delay this calls fillData directly, so it skips the mIsResumed check and
		// does not show the loading dialog.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				xlistviewLoadNum = 1;
				fillData("1", mType);
			}
		}, 2000);
	}

	// 底部刷新监听
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Requests page xlistviewLoadNum with the current filter, after the same 2000 ms
				// delay.
				fillData(String.valueOf(xlistviewLoadNum), mType);
			}
		}, 2000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_img:
			finish();
			break;
		case R.id.per_all_integral:
			popwin.dismissPopupWindow();
			topBar_titleTv.setText("全部");
			// Each filter choice closes the popup, retitles the bar, resets to page 1 and loads;
			// fillData then stores the new type in mType.
			xlistviewLoadNum = 1;
			IntegralListGet("1", "all");
			break;
		case R.id.per_earn_integral:
			popwin.dismissPopupWindow();
			topBar_titleTv.setText("赚积分");
			xlistviewLoadNum = 1;
			IntegralListGet("1", "get");
			break;
		case R.id.per_fl_integral:
			popwin.dismissPopupWindow();
			topBar_titleTv.setText("花积分");
			xlistviewLoadNum = 1;
			IntegralListGet("1", "use");
			break;
		case R.id.top_bar_title:
			// Tapping the title opens the filter popup anchored to it.
			popwin.showPopupWindow(topBar_titleTv);
			break;
		default:
			break;
		}

	}
}
