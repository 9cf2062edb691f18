/*
 * A commodity tab fragment that checks its CommodityDetailParam argument in onCreate and, if the
 * check passed, sets up pull-down handling and the extended-parameter table in onViewCreated.
 * onCreate records any problem in the inherited mIsError flag. onViewCreated, which the fragment
 * lifecycle runs afterwards, skips all setup when that flag is set.
 */
package com.example.csmall.module.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.csmall.Activity.CommodityListActivity;
import com.example.csmall.R;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.business.dao.mall.CommodityDataHelper;
import com.example.csmall.model.mall.CommodityModel;
import com.example.csmall.ui.view.DisplayAllListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommodityFragment extends TabFragment {
	/**
	 * Same key string as CommodityDetailFragment.BUNDLE_KEY_PARAM, so one arguments bundle serves
	 * either fragment.
	 */
	public static final String BUNDLE_KEY_PARAM = "CommodityDetailFragment";
	private static final String TAG = "CommodityDetailFragment";


	ImageLoader imageLoader = ImageLoader.getInstance();
	private CommodityDetailParam mParam;
	private String code;                 //根据code進行识别id
	private List<CommodityModel.CommodityParam> mListCommodityParam;


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing bundle, a null param or an empty code each set mIsError; the last two also
		// show a toast.
		Bundle bundle = getArguments();
		if(bundle == null) {
			mIsError = true;
		} else {
			mParam = bundle.getParcelable(BUNDLE_KEY_PARAM);
			if (mParam == null) {
				ToastUtil.show("产品推荐参数为空");
				mIsError = true;
			} else {
				code = mParam.code;
				if (TextUtils.isEmpty(code)) {
					ToastUtil.show("产品推荐参数为空");
					mIsError = true;
				}
			}
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


		// Everything below reads mParam, so it runs only when onCreate found a usable one.
		if(!mIsError) {
			mPullToRefreshBase.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mPullToRefreshBase
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ScrollView> refreshView) {
							// The pull does not reload anything: it calls the host's onFragmentUp
							// and ends the refresh state 500 ms later.
							mActivity.onFragmentUp();
							mPullToRefreshBase.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshBase.onRefreshComplete();
								}
							}, 500);
						}

						@Override
						public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
							//do nothing
						}

					});

			// Rows come from filterEmpty over mParam.extend, each shown as a name and value pair.
			mListCommodityParam = CommodityDataHelper.filterEmpty(mParam.extend);
			lvCommodityInfo.setAdapter(new BaseAdapter() {

				@Override
				public int getCount() {
					return mListCommodityParam.size();
				}

				@Override
				public Object getItem(int position) {
					return mListCommodityParam.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Recycled rows skip inflation; the two texts are rewritten on every call.
					if (convertView == null) {
						Activity activity = getActivity();
						LayoutInflater inflater = activity.getLayoutInflater();
						convertView = inflater.inflate(R.layout.item_commodity_info, parent, false);
					}
					TextView tvKey = (TextView) convertView.findViewById(R.id.tv_item_commodity_key);
					TextView tvValue = (TextView) convertView.findViewById(R.id.tv_item_commodity_value);
					tvKey.setText(mListCommodityParam.get(position).name);
					tvValue.setText(mListCommodityParam.get(position).value);
					return convertView;
				}
			});
		}
	}


	/**
	 * Header table filled by the adapter set in onViewCreated; it is dereferenced there, so it
	 * must be assigned before that method runs.
	 */
	DisplayAllListView lvCommodityInfo;


	/**
	 * Opens CommodityListActivity with extra key "b" and the brand id as its value.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.layout_brand:
					Intent intent =  new Intent(getActivity(), CommodityListActivity.class);
					intent.putExtra("key", "b");
					intent.putExtra("value", mParam.brand.id);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};
}
