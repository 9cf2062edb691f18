/*
 * Fetches the pre-sale list once, with no page parameter, and shows it in the plain ListView held
 * by the pull-to-refresh widget. Only a successful response builds the adapter. A failure is
 * ignored and the list stays empty.
 */
package com.example.csmall.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.csmall.PreSaleAdapter;
import com.example.csmall.R;
import com.example.csmall.Util.JSONUtils;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.model.mall.PreSaleModel;
import com.example.csmall.ui.TopBarLoadActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class PreSaleActivity extends TopBarLoadActivity {
	
	private PreSaleModel mPreSaleModel;
	private PreSaleAdapter mPreSaleAdapter;
	private ListView mPresalListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_presal);
		lvLoad.setVisibility(View.GONE);
		initView();
		initData();
	}

	private void initView() {
		// getRefreshableView returns the inner ListView. The adapter is set on it directly, and no
		// refresh listener is attached.
		mPresalListView = ((PullToRefreshListView) findViewById(R.id.presal_list)).getRefreshableView();
	}

	private void initData() {
		HttpHelper.get(UrlHelper.preSales, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mPreSaleModel = JSONUtils.changeGsonToBean(responseInfo.result, PreSaleModel.class);
				// A null or unsuccessful model leaves the view without an adapter.
				if (mPreSaleModel != null && mPreSaleModel.success) {
					mPreSaleAdapter = new PreSaleAdapter(PreSaleActivity.this, mPreSaleModel.data);
					mPresalListView.setAdapter(mPreSaleAdapter);
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
			
		});
	}

}
