/*
 * Lists the orders returned by the unpay order endpoint, ten per page, in a pull-to-refresh,
 * load-more XListView. onCreateView only inflates and wires the list. onResume reads the user,
 * creates the Gson, resets timerPage and requests page 1, so the list is rebuilt every time the
 * fragment resumes. OrderGet sends through HttpHelper, and its callback creates an
 * OrderGoodsAdapter for page 1 or appends later pages, advancing timerPage. Refresh and load-more
 * each wait two seconds on mHandler before requesting.
 */
package com.example.csmall.Activity.OrderManagement;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.adapter.OrderManagement.OrderGoodsAdapter;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.model.OrderPay;
import com.example.csmall.model.User;
import com.example.csmall.toolers.XListView.XListView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class PendingPayment_Fragment extends Fragment implements
		XListView.IXListViewListener {

	private Gson gson;
	private User.data user;
	private XListView listView;
	private Handler mHandler = new Handler();
	private LinearLayout noData_Layout_images;

	private OrderGoodsAdapter adapter;
	private OrderPay pay_data;
	/**
	 * Next page to ask for. A successful non-empty page increments it, and replies whose page
	 * differs from it are discarded.
	 */
	private int timerPage = 1;

	public static Fragment newInstance() {
		return new PendingPayment_Fragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_order, container, false);
		initView(v);
		return v;
	}
	
	

	@Override
	public void onResume() {

		// user and gson are first assigned here rather than in onCreateView, so OrderGet depends
		// on onResume having run.
		user = ((MyApplication) getActivity().getApplication()).getUser_2();
		gson = new Gson();
		// Resetting before the request lets the page-1 reply pass the page check. A reply from
		// before the resume, for a later page, is then dropped.
		timerPage = 1 ;
		OrderGet("1");
		super.onResume();
	}



	private void initView(View v) {
		listView = (XListView) v.findViewById(R.id.order_managerment_listview);
		noData_Layout_images = (LinearLayout) v
				.findViewById(R.id.noData_Layout_images);
		listView.setPullLoadEnable(true);
		// The first request is made from onResume rather than from here.
		listView.setXListViewListener(this);
	}

	private void OrderGet(final String page) {
		final String url = UrlHelper.OrderGet + "/unpay" + "?uid="
				+ user.getToken() + "&page=" + page + "&length=10";
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", "1");
		params.addBodyParameter("length", "10");
		HttpHelper.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Stops both indicators even on failure. timerPage does not move, so a
						// retry asks for the same page.
						onLoad();
						Toast.makeText(MyApplication.getApplication(), "获取网络数据失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Example: after page 1 loads, timerPage is 2. A refresh resets it to 1,
						// so a late reply for "2" no longer matches and is ignored.
						if (!page.equals(String.valueOf(timerPage))) {
							return;
						}
						onLoad();
						try {
							boolean flag = FunctionUtil
									.cheakIsOperaSuccess(responseInfo.result);
							if (flag) {
								// A reply without a data list makes the size call below throw,
								// which ends in the failure toast.
								pay_data = gson.fromJson(responseInfo.result,
										OrderPay.class);
								if (pay_data.data.size() > 0
										&& pay_data.data.toString() != "") {
									listView.setVisibility(View.VISIBLE);
									noData_Layout_images.setVisibility(View.GONE);
									if (timerPage == 1) {
										// Page 1 always gets a fresh adapter, dropping any
										// appended pages.
										adapter = new OrderGoodsAdapter(
												getActivity(), pay_data);
										listView.setAdapter(adapter);
										timerPage++;
									} else {
										// adapter exists here, because timerPage only exceeds 1
										// after the page-1 branch has built it.
										adapter.add_new_Item(pay_data.data);
										adapter.notifyDataSetChanged();
										timerPage++;
									}
								} else {
									// The placeholder appears if page 1 is empty. An
									// empty later page leaves the list and timerPage as they are,
									// so load-more repeats the same page.
									if (adapter == null || timerPage == 1) {
										listView.setVisibility(View.GONE);
										noData_Layout_images
												.setVisibility(View.VISIBLE);
									}
								}

							}
						} catch (Exception e) {
							Toast.makeText(MyApplication.getApplication(),
									"获取网络数据失败", Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	// 刷新完成或取消刷新
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// The 2000 ms delay runs before timerPage is reset, so replies arriving during the wait
		// are still judged against the old page.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				timerPage = 1;

				OrderGet("1");
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Requests whatever timerPage holds at run time, for example "3" after two
				// non-empty pages.
				OrderGet(String.valueOf(timerPage));
			}
		}, 2000);
	}
}
