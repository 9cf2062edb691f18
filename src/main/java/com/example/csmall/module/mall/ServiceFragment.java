/*
 * Shows a product's service information in two lists, a short summary and a longer detailed one,
 * both loaded from the network. onCreateView reads a code from the fragment arguments, inflates
 * the layout, sets up pull-to-refresh and starts a GET request to UrlHelper.sProductService with
 * the code appended. A response is used only if it passes the success check and parses into a
 * ServiceModel whose data, summary and verbose are all non-null. In that case the data is stored
 * in mData and setViewByData gives each list an adapter that reads from it. Every failure path
 * only shows a toast and leaves the lists empty.
 */
package com.example.csmall.module.mall;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.csmall.LogHelper;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.StringHelper;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.model.mall.ServiceModel;
import com.example.csmall.ui.view.DisplayAllListView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

public class ServiceFragment extends TabFragment {
	private static final String TAG="ServiceFragment";
	DisplayAllListView dalvShort;
	DisplayAllListView dalvLong;
	private String summary_title,summary_content,verbose_title,verbose_content;
	private String jsonSuccess,msg;
	/**
	 * Assigned only after a parsed response passes the null checks, so both adapters can index
	 * summary and verbose without null checks of their own; setViewByData must never run before
	 * this is set.
	 */
	private	ServiceModel.Data mData;
	private List<ItemCommodityInfo> mListShort,mListLong;
	private List<ServiceModel.Data> data;



	/**
	 * Argument key for the product code; its value is appended as-is to the service URL.
	 */
	public static final String BUNDLE_KEY_PARAM = "BUNDLE_KEY_PARAM";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// When the arguments are missing, null is returned, so the fragment shows no view and the
		// toast is the only feedback.
		View v = null;
		Bundle bundle = getArguments();
		if(bundle == null){
			ToastUtil.show("服务页参数为空");
			return v;
		}
        String code = bundle.getString(BUNDLE_KEY_PARAM);

        // TextUtils.isEmpty treats both null and a zero-length code as missing.
        if(TextUtils.isEmpty(code)){
            ToastUtil.show("服务页参数为空");
            return v;
        }
		
		v=inflater.inflate(R.layout.fragment_commodity_service, 
				container,false);
		mPullToRefreshBase=(PullToRefreshBase<ScrollView>) v.findViewById(R.id.sv_main);
		
		// Only pulling from the start is enabled, which is why the pull-up callback below can stay
		// empty.
		mPullToRefreshBase.setMode(Mode.PULL_FROM_START);
		
		mPullToRefreshBase.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				mActivity.onFragmentUp();
				// Nothing is reloaded here, so the refresh indicator is simply closed after 500
				// ms.
				mPullToRefreshBase.postDelayed(new Runnable() {
	                
	                @Override
	                public void run() {
	                    mPullToRefreshBase.onRefreshComplete();
	                }
	            }, 500);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
							

			}

		});
		
		dalvShort=(DisplayAllListView) v.findViewById(R.id.dalv_commodity_service_short);
		dalvLong=(DisplayAllListView) v.findViewById(R.id.dalv_commodity_service_long);

		// A new request is sent every time the view is created, including when it is recreated.
		HttpHelper.get(UrlHelper.sProductService + code,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					// The body is parsed only when the helper reports success. Otherwise a toast
					// is shown, as on the network-failure path.
					if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
						Gson gson = new Gson();
						ServiceModel obj = gson.fromJson(
								responseInfo.result, ServiceModel.class);
						// Any missing level of the model counts as a failed load, so setViewByData
						// can dereference summary and verbose directly.
						if (obj == null || obj.data == null || obj.data.summary == null
								|| obj.data.verbose == null) {
							ToastUtil.show("网络数据获取失败");
							return;
						}
                        ServiceFragment.this.mData = obj.data;
                        setViewByData();

					} else {
						ToastUtil.show("网络数据获取失败");
					}
				} catch (Exception e) {
					// Parsing errors and exceptions thrown while the adapters are set up both end
					// here: they are logged and the same toast is shown as for a network failure.
					LogHelper.e(TAG, "", e);
					ToastUtil.show("网络数据获取失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

                ToastUtil.show("网络数据获取失败");
			}
		});

		return v;
	}

    /**
     * Installs one adapter per list, each backed by a list inside mData; getCount reads the
     * current size, so both lists depend on mData staying non-null.
     */
    private void setViewByData(){
        dalvShort.setAdapter(new BaseAdapter(){

            @Override
            public int getCount() {
                return mData.summary.size();
            }

            @Override
            public Object getItem(int position) {
                return mData.summary.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                // Recycled rows are reused, and only their two text fields are overwritten.
                if(convertView==null){
                    Activity context=getActivity();
                    convertView=context.getLayoutInflater().inflate
                            (R.layout.item_commodity_info,parent, false);
                }
                TextView tvKey=(TextView) convertView.findViewById(R.id.tv_item_commodity_key);
                TextView tvValue=(TextView) convertView.findViewById(R.id.tv_item_commodity_value);
                tvKey.setText(mData.summary.get(position).title);
                // The summary entry's content is joined into a single line, using "、" as the
                // separator.
                tvValue.setText(StringHelper.contentToString(mData.summary.get(position).content,"、"));

                return convertView;
            }

        });

        dalvLong.setAdapter(new BaseAdapter(){

            @Override
            public int getCount() {
                return mData.verbose.size();
            }

            @Override
            public Object getItem(int position) {
                return mData.verbose.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {

                if(convertView==null){
                    Activity context=getActivity();
                    convertView=context.getLayoutInflater().inflate
                            (R.layout.item_service_info, parent,false);
                }
                TextView tvKey=(TextView) convertView.findViewById(R.id.tv_item_commodity_key);
                TextView tvValue=(TextView) convertView.findViewById(R.id.tv_item_commodity_value);
                tvKey.setText(mData.verbose.get(position).title);
                // The detailed entry's content is joined into paragraphs separated by a blank line
                // ("\n\n").
                tvValue.setText(StringHelper.contentToParagraph(mData.verbose.get(position).content, "\n\n"));
                return convertView;
            }

        });

    }

}
