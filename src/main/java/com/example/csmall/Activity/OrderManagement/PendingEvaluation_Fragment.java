/*
 * Lists the orders returned by the uncomment order endpoint for the application's current user,
 * ten per page, in a pull-to-refresh, load-more XListView. onCreateView reads the user, builds a
 * client with a 5000 ms timeout and no response caching, then initView wires the list to this
 * fragment and requests page 1. OrderGet's callback builds a new OrderGoodsAdapter for page 1 or
 * appends later pages, then advances timerPage. Both list gestures wait two seconds on mHandler
 * before calling OrderGet, and timerPage is the shared state that decides which reply is accepted.
 */
package com.example.csmall.Activity.OrderManagement;

import android.app.Dialog;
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
import com.example.csmall.model.OrderPay;
import com.example.csmall.model.User;
import com.example.csmall.toolers.XListView.XListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class PendingEvaluation_Fragment extends Fragment implements XListView.IXListViewListener{
	private HttpUtils httpUtils;
	private Gson gson;
	private User.data user ;
	private XListView listView;
	/**
	 * Created with the fragment, so the delayed runnables run on the looper of the thread that
	 * constructed it.
	 */
	private Handler mHandler = new Handler();
	private LinearLayout noData_Layout_images ;
	private Dialog Notifdialog= null;

	private OrderGoodsAdapter adapter ;
	private OrderPay pay_data ;
	/**
	 * Next page to request. Each page that returns items increments it, and a value of 1 means the
	 * next accepted reply rebuilds the adapter.
	 */
	private int timerPage = 1 ;
	
	public static Fragment newInstance() {
		return new PendingEvaluation_Fragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.fragment_order, container, false);
		
		// Must be set before OrderGet, which puts the user's token into the uid query parameter.
		user =  ((MyApplication) getActivity().getApplication()).getUser_2();
		httpUtils = new HttpUtils( 5000);
		// A cache expiry of 0 keeps repeated GETs for the same page from being answered out of the
		// xUtils cache.
		httpUtils.configCurrentHttpCacheExpiry( 0);
		gson = new Gson() ;
		initView(v) ;
		return v;
	}
	
	private void initView(View v){
		listView = (XListView) v
				.findViewById(R.id.order_managerment_listview);
		noData_Layout_images = (LinearLayout) v.findViewById(R.id.noData_Layout_images);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// timerPage is still 1 here, so this reply passes the page check and creates the adapter.
		OrderGet("1") ;
	}
	
	private void OrderGet(final String page) {
		final String url = UrlHelper.OrderGet + "/uncomment"+"?uid=" + user.getToken() + "&page="+page+"&length=10";
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", "1");
		params.addBodyParameter("length", "10");
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						onLoad();
						Toast.makeText(MyApplication.getApplication(),"获取网络数据失败",Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Drops a reply for a page that is no longer current. For example, two
						// load-mores both request "2". The first success moves timerPage to 3, so
						// the second reply compares "2" with "3" and is ignored. The indicators
						// are not stopped on this path.
						if (!String.valueOf(timerPage).equals(page)) {
							return;
						}
						onLoad();
						try {
							// When this check fails, the screen stays as it was and no toast is
							// shown.
							boolean flag = FunctionUtil.cheakIsOperaSuccess(responseInfo.result) ;
							if(flag){
								
								// If data is missing, the size call throws and the catch below
								// shows the failure toast.
								pay_data = gson.fromJson(responseInfo.result,OrderPay.class) ;
								if(pay_data.data.size()>0){
									listView.setVisibility(View.VISIBLE);
									noData_Layout_images.setVisibility(View.GONE);
									if(timerPage==1){
										// Page 1 replaces the adapter, so a refresh discards every
										// page appended before it.
										adapter = new OrderGoodsAdapter(getActivity(),pay_data);
										listView.setAdapter(adapter);
										timerPage++ ;
									}else{
										// adapter is non-null here, because timerPage only goes
										// above 1 after the page-1 branch has run.
										adapter.add_new_Item(pay_data.data);
										adapter.notifyDataSetChanged() ;
										timerPage++ ;
									}
								}else{
									// An empty page shows the placeholder when nothing was ever
									// loaded or when page 1 comes back empty. An empty later page keeps the list and leaves
									// timerPage unchanged, so the next load-more asks for the same
									// page again.
									if(adapter==null || timerPage==1){
										listView.setVisibility(View.GONE);
										noData_Layout_images.setVisibility(View.VISIBLE);
									}
									
								}
							
							}  								
						} catch (Exception e) {
							// Parse errors and other runtime failures land here. timerPage has not
							// moved, so the same page is requested again.
							Toast.makeText(MyApplication.getApplication(),"获取网络数据失败",Toast.LENGTH_SHORT).show();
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
			// After 2000 ms, timerPage is reset so that only the page-1 reply is accepted, and
			// that reply rebuilds the list.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					timerPage=1;
				
					OrderGet("1") ;
				}
			}, 2000);
		}

		@Override
		public void onLoadMore() {
				mHandler.postDelayed(new Runnable() {
	
					@Override
					public void run() {
						// Reads timerPage when the runnable runs, not when the gesture started.
						OrderGet(String.valueOf(timerPage)) ;	
					}
				}, 2000);
		}
}
