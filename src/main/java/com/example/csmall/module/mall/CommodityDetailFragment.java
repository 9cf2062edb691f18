/*
 * Shows one commodity's detail tab, built from a CommodityDetailParam passed in the arguments. It
 * is a pull-to-refresh list whose rows are the description images, whose header is a table of the
 * commodity's extended parameters and whose footer holds the brand and a horizontal list of
 * recommended commodities. onCreateView does all the work: it checks the arguments, builds the
 * header, footer and adapters, then fires one GET for the recommendations, and that request's
 * callback sets the footer list's adapter. Pulling down hands control to the host through
 * onFragmentUp, and tapping the brand or a recommendation starts another activity.
 */
package com.example.csmall.module.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.csmall.Activity.CommodityListActivity;
import com.example.csmall.LogHelper;
import com.example.csmall.R;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.dao.mall.CommodityDataHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.business.network.ImageUrlHelper;
import com.example.csmall.model.mall.CommodityModel;
import com.example.csmall.model.mall.RecommendModel;
import com.example.csmall.ui.view.DisplayAllListView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Fragment for commodity images, commodity info, brand info and the recommended commodity list
 */
public class CommodityDetailFragment extends TabFragment {
	private static final String TAG = "CommodityDetailFragment";
	public static final String BUNDLE_KEY_PARAM = "CommodityDetailFragment";
	private CommodityDetailParam mParam;
	private List<String> mListImage;
	private PullToRefreshListView mListView;
	private HorizontalListView hlvSimpleList;
	private RecommendModel recommendModel;
	ImageLoader imageLoader ;
	private String code;                 //根据code進行识别id
	/**
	 * Takes the shared ImageLoader singleton, used for the brand logo, the description images and
	 * the recommendation thumbnails.
	 */
	public CommodityDetailFragment() {
		 imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Rows of the header parameter table, taken from filterEmpty over mParam.extend inside
	 * onCreateView.
	 */
	private List<CommodityModel.CommodityParam> mListCommodityParam;


	/**
	 * Only the footer's brand layout is given this listener; it opens CommodityListActivity with
	 * extra key "b" and the brand id as its value.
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


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A missing bundle, a null param or an empty code each makes the method return null, so no
		// view is shown; the last two also show a toast.
		Bundle bundle = getArguments();
		if(bundle == null) {
			return null;
		} else {
			mParam = bundle.getParcelable(BUNDLE_KEY_PARAM);
			if (mParam == null) {
				ToastUtil.show("产品推荐参数为空");
				return null;
			}
			mListImage = mParam.descImages;
			// The code is needed later to build the recommendation URL, which is why an empty one
			// stops here.
			code = mParam.code;
			if (TextUtils.isEmpty(code)) {
				ToastUtil.show("产品推荐参数为空");
				return null;
			}

		}

		View view = inflater.inflate(R.layout.fragment_commodity_detail, container, false);
		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_commodity_image);
		View listHead = View.inflate(getActivity(), R.layout.layout_commodity_param, null);
		View listFoot = View.inflate(getActivity(), R.layout.layout_commodity_detail_foot, null);
		// Header and footer go on the inner ListView before setAdapter is called, an order that
		// older ListView versions require.
		mListView.getRefreshableView().addHeaderView(listHead);
		mListView.getRefreshableView().addFooterView(listFoot);
		listFoot.findViewById(R.id.layout_brand).setOnClickListener(mClickListener);

		DisplayAllListView lvCommodityInfo = (DisplayAllListView) listHead.findViewById(R.id.lv_commodity_info);

		hlvSimpleList = (HorizontalListView) listFoot.findViewById(R.id.hlv_commodity_history);
		ImageView ivBrand = (ImageView) listFoot.findViewById(R.id.iv_commodity_brand);
		TextView tvBrand = (TextView) listFoot.findViewById(R.id.tv_community_brand);

		// Stores the list in the inherited refresh field so the listener below and its delayed
		// completion act on this list.
		mPullToRefreshBase = mListView;
		// Only pull-down is enabled, and the pull-up callback does nothing.
		mPullToRefreshBase.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshBase
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The pull does not reload anything: it tells the host through
						// onFragmentUp, then ends the refresh spinner after 500 ms.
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


		//brand setting
		if (TextUtils.isEmpty(mParam.brand.logo)) {
			// An empty logo shows the no_pic drawable instead of starting a load.
			ivBrand.setImageResource(R.drawable.no_pic);
		} else {
			String logoUrl = ImageUrlHelper.checkUrl(mParam.brand.logo, 0, 0);
			imageLoader.displayImage(logoUrl, ivBrand);
		}
		tvBrand.setText(mParam.brand.name);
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
				// Rows are recycled: only a null convertView is inflated, and both texts are
				// rewritten on every call.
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
		mListView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return mListImage.size();
			}

			@Override
			public Object getItem(int position) {
				return mListImage.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Each description image is a plain ImageView made in code; full width with
					// wrap height plus adjustViewBounds lets the height follow the image's aspect
					// ratio.
					convertView = new ImageView(getActivity());
				}
				ImageView iv = (ImageView) convertView;
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				iv.setLayoutParams(lp);
				iv.setAdjustViewBounds(true);

				imageLoader.displayImage(mListImage.get(position), iv, DisplayImageOptionsUnits.getIns().displayImageOptions2(), null);

				return convertView;
			}
		});


		// The recommendation URL is sRecommend with the commodity code appended, e.g. code "A1"
		// gives sRecommend + "A1".
		HttpHelper.get(UrlHelper.sRecommend + code, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				Log.i(TAG,responseInfo.result+"-=-=-=----------------------------");
				try {
					// The body is parsed only if cheakIsOperaSuccess accepts it; otherwise
					// recommendModel stays null and the adapter below reports zero items.
					if(FunctionUtil.cheakIsOperaSuccess(responseInfo.result)){
						Gson gson = new Gson();
						recommendModel = gson.fromJson(responseInfo.result,RecommendModel.class);

					}
					// The adapter is set whether or not parsing happened, so the footer list gets
					// an adapter in both cases; any exception thrown while parsing or setting it
					// up is caught and logged.
					hlvSimpleList.setAdapter(new BaseAdapter() {
						@Override
						public int getCount() {
							return recommendModel == null ? 0 : recommendModel.data.size();
						}

						@Override
						public Object getItem(int position) {
							return recommendModel.data.get(position);
						}

						@Override
						public long getItemId(int position) {
							return position;
						}

						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							if (convertView == null) {
								Activity activity = getActivity();
								LayoutInflater inflater = activity.getLayoutInflater();
								convertView = inflater.inflate(R.layout.item_commodity_history, parent, false);
								Log.i(TAG,"-=-=-=-=-=-=-=-=-=-=-=-=-=view成功加载");
							}
							ImageView ivKey = (ImageView) convertView.findViewById(R.id.iv_commodity_history);
							TextView tvValue = (TextView) convertView.findViewById(R.id.tv_history_price);

							// A freshly inflated row has not been laid out yet, so its image width
							// and height are 0 when passed here.
							String url = ImageUrlHelper.checkUrl(recommendModel.data.get(position).imgUrl, ivKey.getWidth(), ivKey.getHeight());

							imageLoader.displayImage(url, ivKey, DisplayImageOptionsUnits.getIns().displayImageOptions2(), null);

							tvValue.setText("￥" + String.valueOf(recommendModel.data.get(position).price));
							// The click listener is set on the whole horizontal list from inside
							// getView, so each bind replaces it; it reads the tapped item from
							// recommendModel by the clicked position.
							hlvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Bundle bundle = new Bundle();
									Intent intent = new Intent();
									intent.setClass(getActivity(), CommodityDetailActivity.class);
									// The tapped item's code travels under the literal key
									// "BUNDLE_KEY_PARAM" to a new CommodityDetailActivity.
									bundle.putString("BUNDLE_KEY_PARAM", recommendModel.data.get(position).code);
									Log.i(TAG,"点了看了又看 code为:" + recommendModel.data.get(position).code);
									intent.putExtras(bundle);
									startActivity(intent);

								}

							});
							return convertView;
						}

					});

				} catch (Exception e) {
					LogHelper.e(TAG, "", e);
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				// A network failure only shows a toast; the footer list then never gets an
				// adapter.
				ToastUtil.show("网络数据获取失败");
			}
		});

		return view;
	}
}
