/*
 * Shows a paged list of site messages with pull-to-refresh and load-more through XListView.
 * NoticeListGet asks for page startnum, 10 rows per page, using the user's token. xlistviewLoadNum
 * holds the next page to request and starts at 1. Page 1 installs a new adapter, later pages
 * append to it, and the counter moves forward only when a page returns rows. Refresh and load-more
 * both wait 2 seconds on mHandler before requesting, and tapping a row opens
 * StationLetterDetailActiviy.
 */
package com.example.csmall.Activity.StationLetter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.adapter.StationLetterListAdapter;
import com.example.csmall.model.StationLetterListModel;
import com.example.csmall.model.User;
import com.example.csmall.toolers.XListView.XListView;
import com.example.csmall.ui.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 站内信列表(stationLetter)页面
 */
public class StationLetterListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	// topbar
	private TextView topBar_titleTv;
	private ImageView topBar_leftIv;
	// topbar--end

	private XListView listView;
	private StationLetterListAdapter adapter;

	private User.data user;

	private Gson gson;
	private HttpUtils httpUtils;

	private StationLetterListModel stationLetterListModel;

	private Handler mHandler = new Handler();
	private int xlistviewLoadNum = 1;

	private Dialog Notifdialog = null;
	private LinearLayout noData_Layout_images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the integral-details layout; initView looks up its list and empty-state views by
		// id.
		setContentView(R.layout.activity_integral_details);

		user = ((MyApplication) getApplication()).getUser_2();
		httpUtils = new HttpUtils(5 * 1000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		gson = new Gson();

		initView();
		if (user != null) {
			NoticeListGet("1");
		}
	}

	/**
	 * 初始化视图
	 * */
	private void initView() {
		listView = (XListView) findViewById(R.id.integral_details_all_lv);
		noData_Layout_images = (LinearLayout) findViewById(R.id.noData_Layout_images);
		// adapter is still null here; the real adapter is set once the first page arrives.
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// 区域
		topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
		topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
		// 处理视图
		// topbar内容修改
		topBar_titleTv.setText("消息");
		topBar_leftIv.setImageResource(R.drawable.btn_back);
		topBar_leftIv.setVisibility(View.VISIBLE);
		// topbar内容--end
		listView.setOnItemClickListener(this);
		topBar_titleTv.setOnClickListener(this);
		topBar_leftIv.setOnClickListener(this);
	}

	/**
	 * 获取站内信列表
	 * startnum  列表第几页偏移几页  每页10行
	 * */
	private void NoticeListGet(final String startnum) {
		// Without a user, only the header and footer spinners are stopped, so the list does not
		// stay in its loading state.
		if (user == null) {
			onLoad();
			return;
		}
		final Dialog dialog = FunctionUtil.createLoadingDialog(this,
				"获取数据中..");
		Notifdialog = dialog;
		dialog.show();
		// page is 1-based; after two pages have loaded, load-more asks for page=3&length=10.
		String url = UrlHelper.NoticeListGet + "?uid=" + user.getToken()
				+ "&page=" + startnum + "&length=10";
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				onLoad();
				Toast.makeText(StationLetterListActivity.this,
						"数据获取失败,请检测网络", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

			@Override   
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.dismiss();
				// Spinners stop before parsing, so they stop even if parsing throws.
				onLoad();
				try {
					if (FunctionUtil.cheakIsOperaSuccess(arg0.result)) {
						stationLetterListModel = gson.fromJson(arg0.result,
								StationLetterListModel.class);
						
						// An empty first page hides the list and shows the no-data layout;
						// an empty later page keeps the list. xlistviewLoadNum is not advanced.
						if (stationLetterListModel.data.size() == 0 && xlistviewLoadNum == 1) {
							listView.setVisibility(View.GONE);
							noData_Layout_images.setVisibility(View.VISIBLE);
						}
						
						if (stationLetterListModel.data.size() > 0) {
							// Page 1, whether the first load or a reset from refresh, builds a new
							// adapter and drops the old rows.
							if (xlistviewLoadNum == 1) {
								adapter = new StationLetterListAdapter(
										StationLetterListActivity.this,
										stationLetterListModel);
								listView.setAdapter(adapter);
								xlistviewLoadNum++;
							} else {
								// Later pages append to the existing adapter instead of replacing
								// it.
								adapter.addNewItem(stationLetterListModel.data);
								adapter.notifyDataSetChanged();
								xlistviewLoadNum++;
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(StationLetterListActivity.this, "获取网络数据失败",
							Toast.LENGTH_SHORT).show();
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

	/*********** ListView点击监听 *******/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter index is position - 1.
		StationLetterListModel.data date = adapter.getItem(position - 1);
		// The detail screen reads the row's id as its "id" extra.
		Intent intent = new Intent(StationLetterListActivity.this,
				StationLetterDetailActiviy.class);
		intent.putExtra("id", date.id);
		startActivity(intent);
		
		// This changes the flag on the tapped row's entry, then the list is redrawn.
		date.setIsShow("0");
		adapter.notifyDataSetChanged();
	}
	
	/** 界面编程xlistview停止 **/
	private void onLoad() {
		
		// Stops both the header and footer animations whichever one started the load, and stamps
		// the refresh-time label.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	/**
	 * 界面编程xlistview刷新监听
	 * */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Reset inside the delayed runnable so this request takes the page-1 path and
				// rebuilds the adapter.
				xlistviewLoadNum = 1;
				 // 获取站内信列表
				NoticeListGet("1");
			}
		}, 2000);

	}

	/**
	 * 界面编程xlistview加载更多监听
	 * */
	@Override
	public void onLoadMore() {
		// Requests whatever page xlistviewLoadNum holds when the runnable runs; after an empty
		// page the same number is asked again.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 获取站内信列表
				NoticeListGet(String.valueOf(xlistviewLoadNum));
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		// Drops pending delayed requests so none starts after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
