/*
 * Home tab fragment that shows a paged, pull-to-refresh list of home items plus four shortcut
 * images. onCreateView resets the page to 1 and clears the adapter, then OrderGet asks
 * HomeDataHelper for the current page, passing mDataListener inside a WeakReference. On success, a
 * page-1 result replaces the adapter's data, creating the adapter the first time. A later page is
 * appended instead, and HomePage advances after every non-empty result. Pulling down reloads from
 * page 1. Pulling up loads the next page, or reloads page 1 if the last data came from local
 * cache. The shortcuts open a product list or a DIY web page, or set
 * Integration_Fragment.zhanORhua and switch MainActivity to item 3.
 */
package com.example.csmall.Activity.Fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.csmall.Activity.CommodityListActivity;
import com.example.csmall.Activity.WebView.WebViewActivity;
import com.example.csmall.LogHelper;
import com.example.csmall.MainActivity;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.adapter.HomeImageAdapter;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.dao.HomeDataHelper;
import com.example.csmall.model.HomeFragmentInfo;
import com.example.csmall.ui.util.SpaceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Home_Fragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "Home_Fragment";

	private ImageView changeProductionLv;
	private ImageView diyProductionLv;
	private PullToRefreshListView ptfl_listview;
	private ImageView newProductionLv;
	private ImageView registrationLv;

	/**
	 * The next page to request. After the first successful load it is 2, so a pull-up asks for
	 * page 2. onRefresh and onCreateView reset it to 1.
	 */
	private int HomePage = 1;

	/**
	 * Updated only on non-empty results, so an empty or failed load keeps the previous value.
	 */
	private boolean mIsLocal;// 是否本地缓存数据

	private HomeImageAdapter adapter;
	private List<HomeFragmentInfo.data> listdata = new ArrayList<HomeFragmentInfo.data>();

	public static Fragment newInstance() {
		return new Home_Fragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogHelper.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.activity_home, container, false);
		initView(view);
		// A recreated view has a new list view, so start again from page 1 with a new adapter.
		adapter = null;
		HomePage = 1;
		OrderGet(); // 获取首页数据
		return view;
	}

	private View layoutContainer;

	private void initView(View view) {
		newProductionLv = (ImageView) view.findViewById(R.id.home_newproduct_lv);
		diyProductionLv = (ImageView) view.findViewById(R.id.home_diy_lv);
		changeProductionLv = (ImageView) view.findViewById(R.id.home_forceremony_lv);
		registrationLv = (ImageView) view.findViewById(R.id.home_registration_lv);

		ptfl_listview = (PullToRefreshListView) view
				.findViewById(R.id.home_web_listview);
		// BOTH turns on the pull-down and pull-up callbacks below.
		ptfl_listview.setMode(PullToRefreshBase.Mode.BOTH);

		newProductionLv.setOnClickListener(this);
		diyProductionLv.setOnClickListener(this);
		changeProductionLv.setOnClickListener(this);
		registrationLv.setOnClickListener(this);

		ptfl_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onRefresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (mIsLocal) {
							onRefresh();
						} else {
							onLoadMore();
						}
					}
				});

		layoutContainer = view.findViewById(R.id.layout_main);
		layoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Stores the container's on-screen top Y in SpaceUtil after the first
						// layout pass, when the position is known. The listener then removes
						// itself so this runs once. removeOnGlobalLayoutListener exists only from
						// API 16, and older versions need the deprecated name.
						int[] location = new int[2];
						layoutContainer.getLocationOnScreen(location);
						SpaceUtil.setContainerTop(location[1]);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							layoutContainer.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							layoutContainer.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
					}
				});
	}

	private void OrderGet() {
		LogHelper.i(TAG, "OrderGet:" + HomePage);
		// The fragment holds mDataListener in a field, so the weak reference stays reachable for
		// as long as the fragment does.
		HomeDataHelper.getData(HomePage, new WeakReference<DataListener<List<HomeFragmentInfo.data>>>(
				mDataListener));
	}

	public void onRefresh() {
		HomePage = 1;
		OrderGet();

	}

	public void onLoadMore() {
		OrderGet();
	}

	private DataListener<List<HomeFragmentInfo.data>> mDataListener = new DataListener<List<HomeFragmentInfo.data>>() {

		@Override
		public void onSucess(boolean isLocal, List<HomeFragmentInfo.data> list) {
			// Stops the refresh indicator in every case, including a null list.
			ptfl_listview.onRefreshComplete();
			LogHelper.i(TAG, "onSucess:" + isLocal + " " + list);
			if (list != null) {
				// listdata holds only the page just received, while the adapter holds the
				// accumulated items.
				listdata = list;
				if (listdata.size() > 0) {
					if (HomePage == 1) {
						if (adapter == null) {
							adapter = new HomeImageAdapter(getActivity(), listdata);
							ptfl_listview.setAdapter(adapter);
						} else {
							adapter.setData(listdata);
							adapter.notifyDataSetChanged();
						}
						HomePage++;
					} else {
						// Appending relies on the adapter having been created by an earlier page-1
						// load.
						adapter.addNewItem(listdata);
						adapter.notifyDataSetChanged();
						HomePage++;
					}
					mIsLocal = isLocal;
				} else {
					Toast.makeText(MyApplication.getApplication(), "数据加载完毕", 0)
							.show();
				}
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			ptfl_listview.onRefreshComplete();
			// HomePage is unchanged on failure, so the next pull retries the same page.
			Toast.makeText(MyApplication.getApplication(), "获取网络数据失败", 0).show();
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_newproduct_lv:// 新品推荐
			Intent intent = new Intent(MyApplication.getApplication(),
					CommodityListActivity.class);
			intent.putExtra("key", "o");
			intent.putExtra("value", "createTime_desc");
			startActivity(intent);
			break;
		case R.id.home_registration_lv:// 每日签到
			// The static is set before setChioceItem, so it is already in place when item 3 is
			// shown. It is 1 here and 2 for the redemption shortcut.
			Integration_Fragment.zhanORhua = 1;
			((MainActivity) getActivity()).setChioceItem(3);
			break;
		case R.id.home_forceremony_lv:// 积分兑换
			Integration_Fragment.zhanORhua = 2;
			((MainActivity) getActivity()).setChioceItem(3);
			break;
		case R.id.home_diy_lv:// 订制(diy)
			// Opens the fixed DIY page in WebViewActivity, passing the title and URL as extras.
			intent = new Intent(MyApplication.getApplication(),
					WebViewActivity.class);
			intent.putExtra("titlename", "DIY定制");
			intent.putExtra("webUrl", "http://appshop.mall.example/?p=diy");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
