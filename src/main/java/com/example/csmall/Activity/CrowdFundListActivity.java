/*
 * Shows a paged crowdfunding list from the preSales endpoint, requesting pages by pageIndex.
 * initData loads the current page, builds the adapter and starts a one-second Timer that feeds an
 * elapsed-second count to the adapter. Pulling up from the list end appends the next page until
 * the total is reached, and then pulling is turned off. The page counter is shared by both
 * requests and rolled back on any failure, so the next pull asks for the same page again.
 * onDestroy stops the timer, and mDestroyed stops a late response from starting a new one.
 */
package com.example.csmall.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.example.csmall.CrowdFundListAdapter;
import com.example.csmall.R;
import com.example.csmall.Util.JSONUtils;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.model.mall.CrowdFundModel;
import com.example.csmall.ui.TopBarLoadActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CrowdFundListActivity extends TopBarLoadActivity {

	private static final String TAG = CrowdFundListActivity.class.getSimpleName();
	private CrowdFundModel mPreSaleModel;
	private CrowdFundListAdapter mPreSaleAdapter;
	private PullToRefreshListView mPresalListView;
	/**
	 * Seconds counted by the timer and passed to the adapter on each tick; it is never reset, so
	 * after a reload it keeps counting from its old value.
	 */
	private long spTime;
	private Timer mTimer;
	private boolean mDestroyed;
	private int page=1;//页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		page=1;//页码
		setContentView(R.layout.activity_presal);
		// Hides the inherited loading view; this list gives feedback through its own
		// pull-to-refresh state instead.
		lvLoad.setVisibility(View.GONE);
		initView();
		initData();
	}

	private void initView() {
		mPresalListView = (PullToRefreshListView) findViewById(R.id.presal_list);
		//添加上拉刷新监听
		mPresalListView.setMode(Mode.PULL_FROM_END);

		mPresalListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is only incremented once an adapter exists, so here it is still 1 and
				// initData retries the first page.
				if (mPreSaleAdapter == null) {// 第一页还没有加载成功，重新加载第一页
					initData();
					return;
				}
				page++;
				HttpHelper.get(UrlHelper.preSales+"?pageIndex="+page, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d(TAG, "result "+responseInfo.result);
						if (mPresalListView != null) {
							mPresalListView.onRefreshComplete();
						}
						try {
							// A parse exception is turned into null so that bad JSON is handled
							// the same way as an unsuccessful response.
							mPreSaleModel = JSONUtils.changeGsonToBean(responseInfo.result, CrowdFundModel.class);
						} catch (Exception e) {
							mPreSaleModel = null;
						}
						if (mPreSaleModel != null && mPreSaleModel.success) {
							// The list returned by addList is checked against totalLength. For
							// example, with totalLength 25 and pages of 10, the third page gives
							// 30 >= 25, so the mode is set to DISABLED.
							List<CrowdFundModel.DataList> list = mPreSaleAdapter.addList(mPreSaleModel.data.list);
							//更新数据
							mPreSaleAdapter.notifyDataSetChanged();
							//已加载全部，不再刷新
							if (list.size()>=mPreSaleModel.data.totalLength) {
								mPresalListView.setMode(Mode.DISABLED);
							}
						} else {
							// Undo the increment so the next pull requests this page again; for
							// example, a failed page 3 sets page back to 2, and the next pull asks
							// for 3.
							page--;
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mPresalListView != null) {
							mPresalListView.onRefreshComplete();
						}
						page--;
					}
				});
			}
		});
	}

	private void initData() {

		HttpHelper.get(UrlHelper.preSales+"?pageIndex="+page, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (mPresalListView != null) {
					mPresalListView.onRefreshComplete();
				}
				try {
					mPreSaleModel = JSONUtils.changeGsonToBean(responseInfo.result, CrowdFundModel.class);
				} catch (Exception e) {
					mPreSaleModel = null;
				}
				if (mPreSaleModel != null && mPreSaleModel.success) {
					mPreSaleAdapter = new CrowdFundListAdapter(CrowdFundListActivity.this, mPreSaleModel.data.list);
					mPresalListView.setAdapter(mPreSaleAdapter);
					//已加载全部，不再刷新
					if ((mPresalListView != null && mPreSaleModel.data.totalLength<=mPreSaleModel.data.list.size())) {
						mPresalListView.setMode(Mode.DISABLED);
					}
					//开始记时
					TimerTask tk = new TimerTask(){

						@Override
						public void run() {
							// TimerTask runs on the Timer's background thread, so the counter
							// update and the adapter refresh are posted to the UI thread.
							runOnUiThread(new Runnable(){

								@Override
								public void run() {
									spTime += 1;
									mPreSaleAdapter.setNowSec(spTime);
									mPreSaleAdapter.notifyDataSetChanged();
								}

							});
						}

					};
					// Cancel any earlier timer so that a reloaded first page does not leave two
					// timers ticking, which would count two seconds per second.
					if (mTimer != null) {
						mTimer.cancel();
					}
					// The response can arrive after onDestroy; returning here keeps a new timer
					// from outliving the activity.
					if (mDestroyed) {
						return;
					}
					mTimer = new Timer();
					//开始计时。
					mTimer.schedule(tk, 0, 1000);
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (mPresalListView != null) {
					mPresalListView.onRefreshComplete();
				}
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Read by the first-page callback so it does not schedule a timer once the activity is
		// gone.
		mDestroyed = true;
		//取消计时器
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

}
