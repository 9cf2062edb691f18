/*
 * Shows a paged grid of commodities fetched from the commodity list endpoint, where every query is
 * a string of "&key=value" fragments added after the page number. The launching intent can supply
 * one key/value pair that becomes the first query. initData always loads page 1 and stores its
 * fragment in mUrlAddress, and onPullUpToRefresh adds that fragment to later page requests. Sort
 * options rewrite the order term of that fragment, while the brand, attribute and price choices
 * made in the screen popup are held in ExpandableListViewaAdapter's maps and turned into a new
 * fragment by getSelectUrl. The screen popup opens only after a successful load has filled
 * mAttrList, and the grid adapter draws images with the BitmapUtils created in initData.
 */
package com.example.csmall.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.DebugHelper;
import com.example.csmall.Util.JSONUtils;
import com.example.csmall.Util.NetHelper;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.Util.Utils;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.model.mall.CommodityListMode;
import com.example.csmall.model.mall.CommodityListMode.AttrNodes;
import com.example.csmall.model.mall.CommodityListMode.DataAttr;
import com.example.csmall.model.mall.CommodityListMode.DataBrand;
import com.example.csmall.model.mall.CommodityListMode.DataList;
import com.example.csmall.module.cart.ShoppingCartActivity;
import com.example.csmall.module.mall.CommodityDetailActivity;
import com.example.csmall.ui.BaseActivity;
import com.example.csmall.ui.util.ViewUtil;
import com.example.csmall.ui.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommodityListActivity extends BaseActivity implements OnClickListener,
		OnRefreshListener2<GridView> {
	/**
	 * Names of the intent extras holding the query key and its value; onCreate joins them into the
	 * first query fragment.
	 */
	public static final String COMODITY_LIST_KEY = "key";
	public static final String COMODITY_LIST_VALUE = "value";
	/**
	 * Query keys used in fragments: getSelectUrl puts attribute ids under this key and the brand
	 * id under KEY_BRAND.
	 */
	public static final String KEY_ATTRIBUTE = "s";
	public static final String KEY_BRAND = "b";
	/**
	 * The order term; onClick strips every existing "&o=..." part before a sort option adds its
	 * own.
	 */
	public static final String KEY_NEW_PRODUCT = "o";
	public static final String KEY_NEW_PRODUCT_CID = "cid";
	public static final String KEY_NEW_PRODUCT_IDS = "pids";
	/**
	 * Search text goes under this key, URL-encoded by encodeSearch.
	 */
	public static final String KEY_SEARCH = "k";
	private static final String TAG = "CommodityListActivity";
	private Context mContext;

	private TextView mSort;
	private TextView mScreen;
	private TextView mTotalSize;
	private ImageView mTopBarLeftBtn;
	private ImageView mTopBarRightBtn;
	private ImageView mSearchBarBtn;
	private EditText mSearchBarEdit;
	private LinearLayout mNoDataLineaar;
	private LinearLayout mPriceHeadViewEdit;
	private LoadingView mLoadingLayout;
	private ExpandableListViewaAdapter expandableListViewaAdapter;
	private CommodityGridViewAdapter mCommodityGridViewAdapter;

	/**
	 * Raw text typed into the price fields, written by initPriceView's watchers; getSelectUrl adds
	 * them as "pe" and "ps" only when they are neither null nor empty.
	 */
	private String mHighPrice;
	private String mLowPrice;
	/**
	 * Last page requested: initData resets it to 1, load-more increments it, and a failed
	 * load-more rolls it back.
	 */
	private int page = 1;
	/**
	 * Current query fragment without the page part; it starts empty, so a launch without extras
	 * lists with no filter.
	 */
	private String mUrlAddress = "";
	private String initUrl;

	/**
	 * Rows backing the brand grid in the screen popup, rebuilt each time that group's child view
	 * is made.
	 */
	private List mBrandList = new ArrayList();

	private View mPriceHeadView;

	private BitmapUtils mBitmapUtils;
	private HttpUtils mHttpUtils;
	private CommodityListMode mCommodityListMode;
	private List<DataAttr> mAttrList;
	private List<DataBrand> mBrandDataList;
	private List<DataList> mDataList;
	private PopupWindow mScreenPopupWindow;
	private PopupWindow mSortPopupWindow;
	private ExpandableListView mExpandableListView;
	private PullToRefreshGridView mGridView;
	private InputMethodManager inputMethodManager;
	/**
	 * Tracks whether the price input row is shown; each tap on the price header flips it.
	 */
	private boolean mInitPriceFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_list);
		inputMethodManager = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent intent = getIntent();
		initUrl = mUrlAddress;
		if (intent != null) {
			String intentKey = getIntent().getStringExtra(COMODITY_LIST_KEY);
			String intentValue = getIntent().getStringExtra(COMODITY_LIST_VALUE);
			if (intentKey != null) {
				if (KEY_SEARCH.equals(intentKey) && intentValue != null) {
					intentValue = encodeSearch(intentValue);
				}
				String url = "&" + intentKey + "=" + intentValue;
				Log.d(TAG, "oncreate url = " + url);
				initUrl = url;
			}
		}
		// Views must exist before initData, because its callbacks write to the grid, the loading
		// view and the no-data view.
		initView();
		if (NetHelper.isConnected()) {
			initData(initUrl);
		} else {
			showLoadLayout(true);
			if (mLoadingLayout != null) {
				mLoadingLayout.onError("网络未连接,请连接网络重试..");
				// Retry re-runs the same first query; onLoad switches the loading view back to its
				// loading state first.
				mLoadingLayout.setErrorClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mLoadingLayout.onLoad();
						initData(initUrl);
					}
				});
			}

		}
	}

	/**
	 * Loads page 1 for the given fragment and replaces the grid adapter on success; on error it
	 * shows a retry that repeats the same fragment.
	 */
	private void initData(final String params) {
		// A new BitmapUtils is made on each load, and CommodityGridViewAdapter draws its images
		// through this field.
		mContext = this;
		mBitmapUtils = new BitmapUtils(mContext);
		// mUrlAddress is replaced by whatever params arrive here, so load-more reuses the last
		// query, sort part included; the sort options replace its sort part.
		mUrlAddress = params;
		// Every new query starts again at the first page.
		page = 1;

		final String url = UrlHelper.commodityList + "?page=" + page + params;
		Log.d(TAG, "UrlHelper.commodityList url = " + url);
		if (mGridView != null) {
			// A previous load-more may have set the grid to DISABLED after reaching the total, so
			// each new query turns pull-up back on.
			mGridView.setMode(Mode.PULL_FROM_END);
		}
		HttpHelper.get(url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (mGridView != null) {
					mGridView.onRefreshComplete();
				}
				mCommodityListMode = JSONUtils.changeGsonToBean(responseInfo.result, CommodityListMode.class);
				// Only a parsed body with success set fills the lists; mCommodityListMode keeps
				// this first page, whose total and msg load-more reads later.
				if (mCommodityListMode != null && mCommodityListMode.success) {
					mAttrList = mCommodityListMode.data.attr;
					mBrandDataList = mCommodityListMode.data.brand;
					mDataList = mCommodityListMode.data.list;
					showLoadLayout(false);
					int size = mCommodityListMode.data.list.size();
					Log.d(TAG, "mCommodityListMode.data.list" + size);
					// Only the first item is checked; it is removed when its name contains the
					// marker and the build is not debuggable.
					if (size > 0) {
						if (mDataList.get(0).name.contains("测试")) {// 如果测试产品数据，则将其下架。
							if (!DebugHelper.isDebuggable()) {
								mDataList.remove(0);
							}
						}
					}
					// mDataList is the same list as data.list, so this size counts after the
					// removal: a page whose only item was removed shows the no-data view.
					if (mCommodityListMode.data.list.size() == 0) {
						mNoDataLineaar.setVisibility(View.VISIBLE);
					}else{
						mNoDataLineaar.setVisibility(View.GONE);
					}
					// The adapter wraps mDataList itself, so load-more can append to that list and
					// just notify.
					mCommodityGridViewAdapter = new CommodityGridViewAdapter(mContext, mDataList);
					mGridView.setAdapter(mCommodityGridViewAdapter);
				} else {
					// When the body does not parse to a model, neither branch runs and the loading
					// view stays as it was.
					if (mCommodityListMode != null) {
						showLoadLayout(true);
						mLoadingLayout.onError(mCommodityListMode.msg);
						mLoadingLayout.setErrorClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								initData(params);
							}
						});
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String s) {
				Log.d(TAG, "error s = " + s);
				if (mGridView != null) {
					mGridView.onRefreshComplete();
				}
				if (mLoadingLayout != null) {
					mLoadingLayout.setVisibility(View.VISIBLE);
					Log.d(TAG, "ON Fail s = " + s);
					mLoadingLayout.onError("网络异常");
					mLoadingLayout.setErrorClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							mLoadingLayout.onLoad();
							initData(params);
						}
					});
				}
			}
		});
	}

	/**
	 * Copies each price field's full text into mLowPrice or mHighPrice and into its label on every
	 * edit; the text is not checked as a number here.
	 */
	private void initPriceView(View view) {
		final EditText lowPrice = (EditText) view.findViewById(R.id.low_price);
		final EditText hightPrice = (EditText) view.findViewById(R.id.high_price);
		final TextView lowPriceText = (TextView) view.findViewById(R.id.low_price_text);
		final TextView highPriceText = (TextView) view.findViewById(R.id.high_price_text);
		lowPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mLowPrice = lowPrice.getText().toString();
				Log.d(TAG, "mLowPrice = " + mLowPrice);
				lowPriceText.setText(mLowPrice);
			}
		});

		hightPrice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mHighPrice = hightPrice.getText().toString();
				highPriceText.setText(mHighPrice);
			}
		});
	}

	/**
	 * Clearing the fields fires the watchers from initPriceView, so after a reset mLowPrice and
	 * mHighPrice end up as empty strings, which getSelectUrl treats like null.
	 */
	private void resetPrice(View view) {
		final EditText lowPriceEdit = (EditText) view.findViewById(R.id.low_price);
		final EditText highPriceEdit = (EditText) view.findViewById(R.id.high_price);
		final TextView lowPriceText = (TextView) view.findViewById(R.id.low_price_text);
		final TextView highPriceText = (TextView) view.findViewById(R.id.high_price_text);
		lowPriceEdit.setText("");
		highPriceEdit.setText("");
		lowPriceText.setText("");
		highPriceText.setText("");
	}

	/**
	 * The price header is inflated once here and later reused as the header of the screen list;
	 * taps on its price row come to onClick.
	 */
	private void initView() {
		mPriceHeadView = View.inflate(this, R.layout.activity_commodity_list_screen_price, null);
		initPriceView(mPriceHeadView);
		mPriceHeadViewEdit = (LinearLayout) mPriceHeadView.findViewById(R.id.price_edit);
		LinearLayout listScreenPrice = (LinearLayout) mPriceHeadView.findViewById(R.id.list_screen_price);
		listScreenPrice.setOnClickListener(this);

		mLoadingLayout = (LoadingView) findViewById(R.id.loading);
		mNoDataLineaar = (LinearLayout) findViewById(R.id.no_data);
		mGridView = (PullToRefreshGridView) findViewById(R.id.commodity_list_grid_view);
		mGridView.setMode(Mode.PULL_FROM_END);
		mGridView.setOnRefreshListener(this);

		mTopBarLeftBtn = (ImageView) findViewById(R.id.top_bar_left_img);
		mTopBarLeftBtn.setImageResource(R.drawable.btn_back);
		mTopBarRightBtn = (ImageView) findViewById(R.id.top_bar_right_img);
		mSearchBarEdit = (EditText) findViewById(R.id.top_bar_searchev);
		// The keyboard's search action runs a search; searchCommodity builds its own fragment and
		// ignores the argument.
		mSearchBarEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent event) {
				boolean isGoIt = false;
				if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
					Log.d(TAG, "onEditorAction");
					searchCommodity("");
					isGoIt = true;
				}
				return isGoIt;
			}
		});
		mSearchBarBtn = (ImageView) findViewById(R.id.top_bar_searchiv);

		mScreen = (TextView) findViewById(R.id.screen);
		mSort = (TextView) findViewById(R.id.sort);

		mScreen.setOnClickListener(this);
		mSort.setOnClickListener(this);
		mTopBarRightBtn.setOnClickListener(this);
		mTopBarLeftBtn.setOnClickListener(this);
		mSearchBarBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		String urlParam = "";
		// Removes every order term, e.g. "&k=tea&o=price_desc" becomes "&k=tea", so sorts do not
		// pile up.
		String baseUrl = mUrlAddress.replaceAll("&" + KEY_NEW_PRODUCT + "=[^&]*", "");
		switch (view.getId()) {
			case R.id.screen:
				showScreenWindow(view);
				break;
			case R.id.sort:
				showSortWindow(view);
				break;
			case R.id.list_screen_price: // 价格输入点击
				if (!mInitPriceFace) {
					mInitPriceFace = true;
					mPriceHeadViewEdit.setVisibility(View.VISIBLE);
				} else {
					mInitPriceFace = false;
					mPriceHeadViewEdit.setVisibility(View.GONE);
				}
				break;
			// The comprehensive sort is just the fragment with no order term.
			case R.id.comprehensive:// 综合排序
				mSort.setText(getResources().getString(R.string.comprehensive));
				showLoadLayout(true);
				urlParam = baseUrl;
				initData(urlParam);
				if (mSortPopupWindow != null && mSortPopupWindow.isShowing()) {
					mSortPopupWindow.dismiss();
				}
				break;
			case R.id.sales:// 销量优先
				mSort.setText(getResources().getString(R.string.sales));
				showLoadLayout(true);
				// Sort options replace the "o" order term of the current query and reload it from
				// page 1.
				urlParam = baseUrl + "&o=salesCount_desc";
				initData(urlParam);
				if (mSortPopupWindow != null && mSortPopupWindow.isShowing()) {
					mSortPopupWindow.dismiss();
				}
				break;
			case R.id.price:// 价格优先 从高到低
				mSort.setText(getResources().getString(R.string.price_high_to_low));
				showLoadLayout(true);
				urlParam = baseUrl + "&o=price_desc";
				initData(urlParam);
				if (mSortPopupWindow != null && mSortPopupWindow.isShowing()) {
					mSortPopupWindow.dismiss();
				}
				break;
			case R.id.price_low_to_high:// 价格优先 从低到高
				mSort.setText(getResources().getString(R.string.price_low_to_high));
				showLoadLayout(true);
				urlParam = baseUrl + "&o=price_asc";
				initData(urlParam);
				if (mSortPopupWindow != null && mSortPopupWindow.isShowing()) {
					mSortPopupWindow.dismiss();
				}
				break;
			case R.id.new_product:// 新品优先
				mSort.setText(getResources().getString(R.string.new_product));
				showLoadLayout(true);
				urlParam = baseUrl + "&o=createTime_desc";
				initData(urlParam);
				if (mSortPopupWindow != null && mSortPopupWindow.isShowing()) {
					mSortPopupWindow.dismiss();
				}
				break;
			// Reset clears the brand and attribute choices and the price fields but does not
			// reload; the grid changes only after OK.
			case R.id.reset:// 重置
				if (expandableListViewaAdapter != null) {
					expandableListViewaAdapter.getSelectMap().clear();
					expandableListViewaAdapter.notifyDataSetChanged();
				}
				mLowPrice = null;
				mHighPrice = null;
				if (mPriceHeadView != null) {
					resetPrice(mPriceHeadView);
				}
				break;
			// getSelectUrl returns a whole new fragment, so a search key or intent key from the
			// earlier query is not carried into it; the sort label goes back to its default.
			case R.id.ok:// 确定
				showLoadLayout(true);
				mSort.setText(getResources().getString(R.string.sort));
				urlParam = getSelectUrl();
				Log.d(TAG, "URL PARAMS = " + urlParam);
				initData(urlParam);
				if (mScreenPopupWindow != null && mScreenPopupWindow.isShowing()) {
					mScreenPopupWindow.dismiss();
				}
				break;
			case R.id.top_bar_left_img:
				finish();
				break;
			case R.id.top_bar_searchiv:
				// urlParam is still empty here; searchCommodity reads the search box itself.
				searchCommodity(urlParam);
				break;
			case R.id.top_bar_right_img:// 跳转到购物车
				Intent intent = new Intent(MyApplication.getApplication(), ShoppingCartActivity.class);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Builds the filter fragment from the adapter's choices: mSelectMap holds the chosen name per
	 * group, and mSelectNameMap turns that name into an id. Example: brand id 7 in group 0,
	 * attribute ids 12 and 30 in groups 1 and 3, prices 10 to 50 give "&b=7&s=12,30,", trimmed to
	 * "&b=7&s=12,30", then "&ps=10&pe=50".
	 */
	private String getSelectUrl() {
		String urlParam = "";
		SparseArray<String> map = expandableListViewaAdapter.getSelectMap();
		if (expandableListViewaAdapter != null && mAttrList != null) {
			int count = 0;
			boolean isBrand = false;
			// mAttrList already holds the brand entry that the adapter added at index 0, so group
			// positions match indices; missing choices give a null name and are skipped.
			for (int i = 0; i < mAttrList.size() + 1; i++) {
				String s = expandableListViewaAdapter.getSelectNameMap().get(map.get(i));
				if (s != null) {
					Log.d(TAG, "map.get(" + i + ") = " + map.get(i));
					count++;
					if (i == 0) {
						isBrand = true;
						urlParam += "&" + KEY_BRAND + "=" + s;
					} else {
						// The "&s=" prefix is written before the first attribute only, which is
						// the second hit when a brand was chosen and the first hit otherwise.
						if ((isBrand && count == 2) || (!isBrand && count == 1)) {
							Log.d(TAG, "isBrand  isBrand" + isBrand);
							urlParam += "&" + KEY_ATTRIBUTE + "=";
						}
						urlParam += s + ",";
						Log.d(TAG, "URLparm + s = " + urlParam);
					}
				}
			}
			// Only a fragment with attributes can end in the comma that the loop leaves after the
			// last attribute id.
			if (urlParam.contains("&" + KEY_ATTRIBUTE)) {
				if (",".equals(urlParam.substring(urlParam.length() - 1))) {
					urlParam = urlParam.substring(0, urlParam.length() - 1);
					Log.d(TAG, ">>> urlParm = " + urlParam);
				}
			}

			if (mLowPrice != null && !mLowPrice.equals("")) {
				urlParam += "&ps=" + mLowPrice;
			}
			if (mHighPrice != null && !mHighPrice.equals("")) {
				urlParam += "&pe=" + mHighPrice;
			}
		}
		return urlParam;
	}

	/**
	 * 设置是否显示loadingLayout
	 * 
	 * @param show
	 */
	private void showLoadLayout(boolean show) {
		// Showing the loading view also hides the no-data view, so the two never show at the same
		// time.
		if (mLoadingLayout != null) {
			if (show) {
				mLoadingLayout.setVisibility(View.VISIBLE);
				mNoDataLineaar.setVisibility(View.GONE);
				mLoadingLayout.onLoad();
			} else {
				mLoadingLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示排序列表
	 */
	private void showSortWindow(View view) {
		// The popup is built once with the anchor's width and then reshown; all five options send
		// their clicks to onClick.
		if (mSortPopupWindow == null) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.activity_commodity_list_sort, null);
			TextView comprehensive = (TextView) contentView.findViewById(R.id.comprehensive);
			TextView price = (TextView) contentView.findViewById(R.id.price);
			TextView priceLowToHigh = (TextView) contentView.findViewById(R.id.price_low_to_high);
			TextView sales = (TextView) contentView.findViewById(R.id.sales);
			TextView newProduct = (TextView) contentView.findViewById(R.id.new_product);
			comprehensive.setOnClickListener(this);
			price.setOnClickListener(this);
			sales.setOnClickListener(this);
			newProduct.setOnClickListener(this);
			priceLowToHigh.setOnClickListener(this);
			mSortPopupWindow = new PopupWindow(contentView, view.getWidth(), LayoutParams.WRAP_CONTENT, true);
			mSortPopupWindow.setTouchable(true);
			mSortPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.commodity_sort_bg));
		}
		mSortPopupWindow.showAsDropDown(view, 0, 0);
	}

	/**
	 * 显示筛选列表
	 */
	private void showScreenWindow(View view) {
		Log.d(TAG, "showScreenWindow ");
		// mAttrList is set only by a successful load, so taps before one are ignored.
		if (mAttrList == null) {// 列表数据还没有加载
			return;
		}
		// The popup and adapter are built once and then reshown; the adapter keeps the lists it
		// receives here, and its constructor inserts the brand entry into mAttrList itself.
		if (mScreenPopupWindow == null) {
			Log.d(TAG, "showScreenWindow ...");
			View contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_commodity_list_screen, null);
			View listBootView = LayoutInflater.from(mContext).inflate(R.layout.activity_commodity_screen_list_boot,
					null);
			mTotalSize = (TextView) listBootView.findViewById(R.id.total_size);
			TextView reset = (TextView) listBootView.findViewById(R.id.reset);
			TextView okBtn = (TextView) listBootView.findViewById(R.id.ok);
			reset.setOnClickListener(this);
			okBtn.setOnClickListener(this);

			mExpandableListView = (ExpandableListView) contentView.findViewById(R.id.screen_expand_list);
			mExpandableListView.addHeaderView(mPriceHeadView);
			mExpandableListView.addFooterView(listBootView);
			expandableListViewaAdapter = new ExpandableListViewaAdapter(this, mAttrList, mBrandDataList);
			mExpandableListView.setAdapter(expandableListViewaAdapter);
			mScreenPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
					true);
			mScreenPopupWindow.setTouchable(true);
			mScreenPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_launcher));
		}
		mScreenPopupWindow.showAsDropDown(view, 0, 0);
	}

	/** The search text as a query value; left as typed if UTF-8 is missing. */
	private static String encodeSearch(String text) {
		try {
			// URLEncoder turns spaces into "+" and other non-ASCII text into percent-escapes.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Spaces are removed before encoding, e.g. "red tea" becomes "&k=redtea"; this replaces the
	 * whole fragment, dropping filters and sort, which is why the sort label is reset.
	 */
	private void searchCommodity(String urlParam) {
		mSort.setText(getResources().getString(R.string.sort));
		showLoadLayout(true);
		inputMethodManager.hideSoftInputFromWindow(mSearchBarEdit.getWindowToken(), 0);
		String searchString = mSearchBarEdit.getText().toString().replaceAll(" ", "");
		Log.d(TAG, "searchString = " + searchString);
		urlParam = "&" + KEY_SEARCH + "=" + encodeSearch(searchString);
		page = 1;
		initData(urlParam);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// The grid is set to PULL_FROM_END, so only pull-up reaches this class.
		Log.d(TAG, "onPullDownToRefresh ...");

	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		Log.d(TAG, "onPullUpToRefresh ...");
		// 如果是请求了全部数据
		if (mDataList.size() == mCommodityListMode.data.total) {
			if (mGridView != null) {
				mGridView.onRefreshComplete();
			}
			ToastUtil.show("全部数据已加载完...");
		} else {
			page++;
			// The captured page lets a failure roll back only its own increment: if initData has
			// since reset page to 1, page no longer equals requestedPage, which is always at least
			// 2, and is left alone.
			final int requestedPage = page;
			String url = UrlHelper.commodityList + "?page=" + page + mUrlAddress;
			Log.d(TAG, "UrlHelper.commodityList url = " + url);
			HttpHelper.get(url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (mGridView != null) {
						mGridView.onRefreshComplete();
					}
					CommodityListMode jsonData = JSONUtils.changeGsonToBean(responseInfo.result,
							CommodityListMode.class);
					if (jsonData != null && jsonData.success) {
						List<DataList> updateList = jsonData.data.list;
						mDataList.addAll(updateList);
						// Once the loaded count reaches or passes the first page's total, pull-up
						// is turned off until initData turns it back on.
						if (mDataList.size() >= mCommodityListMode.data.total) {
							mGridView.setMode(Mode.DISABLED);
						}
						mCommodityGridViewAdapter.setDataList(mDataList);
						mCommodityGridViewAdapter.notifyDataSetChanged();
					} else {
						// An unsuccessful page shows the first page's message, not the message of
						// this response.
						ToastUtil.show(mCommodityListMode.msg);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					if (mGridView != null) {
						mGridView.onRefreshComplete();
					}
					if (page == requestedPage) {
						page--;
					}
				}
			});
		}
	}

	/**
	 * Filter list for the screen popup: group 0 is brands, every later group is one attribute, and
	 * each group has a single child that holds a grid of options. mSelectMap maps a group position
	 * to the chosen display name. mSelectNameMap maps a display name to its id for both brands and
	 * attribute nodes. Names are the keys, so two options sharing a name keep the id stored last.
	 */
	class ExpandableListViewaAdapter extends BaseExpandableListAdapter {
		private SparseArray<String> mSelectMap = new SparseArray<String>();
		private HashMap<String, String> mSelectNameMap = new HashMap<String, String>();
		private HashMap<String, String> mBranchNameMap = new HashMap<String, String>();

		private List<DataAttr> mList;
		private List<DataBrand> mBDList;
		private Context mContext;

		/**
		 * A blank DataAttr is inserted at index 0 of the caller's own list to stand for the brand
		 * group; with no attributes nothing is inserted, so no brand group appears.
		 */
		public ExpandableListViewaAdapter(Context context, List<DataAttr> list, List<DataBrand> brandList) {
			this.mContext = context;
			DataAttr da = new CommodityListMode().new DataAttr();
			if (list.size() > 0) {
				list.add(0, da);
			}
			mBDList = brandList;
			mList = list;
		}

		public void setAttrList(List<DataAttr> attrList) {
			mList = attrList;
		}

		public void setBrandList(List<DataBrand> brandList) {
			mBDList = brandList;
		}

		public SparseArray<String> getSelectMap() {
			return mSelectMap;
		}

		public Map<String, String> getSelectNameMap() {
			return mSelectNameMap;
		}

		public Map<String, String> getBrandNameMap() {
			return mBranchNameMap;
		}

		@Override
		public int getGroupCount() {
			return mList.size();
		}

		@Override
		public int getChildrenCount(int arg0) {
			return 1;
		}

		@Override
		public Object getGroup(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public Object getChild(int arg0, int arg1) {
			return arg0;
		}

		@Override
		public long getGroupId(int arg0) {
			return arg0;
		}

		@Override
		public long getChildId(int arg0, int arg1) {
			return arg0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View groupView = View
					.inflate(this.mContext, R.layout.activity_commodity_list_selection_group, null);
			TextView groupText = (TextView) groupView.findViewById(R.id.select_group);
			if (groupPosition == 0) {
				groupText.setText("品牌");
				TextView text = (TextView) groupView.findViewById(R.id.screen_select_text);
				String s = mSelectMap.get(groupPosition);
				text.setText(s);
			} else {
				groupText.setText(mList.get(groupPosition).name);
				TextView text = (TextView) groupView.findViewById(R.id.screen_select_text);
				String s = mSelectMap.get(groupPosition);
				text.setText(s);
			}
			return groupView;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View view = null;
			if (groupPosition == 0) {
				view = LayoutInflater.from(mContext)
						.inflate(R.layout.layout_commoditi_list_screen_brand_list, null);
				GridView gridView = (GridView) view.findViewById(R.id.grid_view);

				// 防止list数据装载position0和非0位置List数据过多。
				int size = mBDList.size();
				// The shared brand rows are cleared only when there are brands to refill them
				// with.
				if (size > 0) {
					mBrandList.clear();
				}
				for (int j = 0; j < mBDList.size(); j++) {
					DataBrand da = mBDList.get(j);
					Map<String, String> map = new HashMap<String, String>();
					map.put("text", da.name);
					mSelectNameMap.put(da.name, da.id);
					mBrandList.add(map);
				}
				String[] from = { "text" };
				int[] to = { R.id.select_text };
				SimpleAdapter sim_adapter = new SimpleAdapter(this.mContext, mBrandList,
						R.layout.activity_commodity_list_selection_group_item_text, from, to);
				gridView.setAdapter(sim_adapter);
				gridView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (view instanceof TextView) {
							TextView textView = (TextView) view;
							String brandName = textView.getText().toString();
							Log.d(TAG, "onclick brand = " + brandName);
							// A brand tap replaces any earlier brand; the group header is
							// refreshed and the result count is fetched again.
							mSelectMap.put(0, brandName);
							expandableListViewaAdapter.notifyDataSetChanged();
							getTotalData();
						}
					}
				});
			} else {
				List<Map<String, String>> childListData = new ArrayList<Map<String, String>>();
				view = View
						.inflate(this.mContext, R.layout.activity_commodity_list_selection_group_item, null);
				GridView gridview = (GridView) view.findViewById(R.id.grid_view);
				for (int j = 0; j < mList.get(groupPosition).nodes.size(); j++) {
					AttrNodes a = mList.get(groupPosition).nodes.get(j);
					Map<String, String> map = new HashMap<String, String>();
					map.put("text", a.name);
					mSelectNameMap.put(a.name, a.id);
					childListData.add(map);
				}
				String[] from = { "text" };
				int[] to = { R.id.select_text };
				SimpleAdapter sim_adapter = new SimpleAdapter(this.mContext, childListData,
						R.layout.activity_commodity_list_selection_group_item_text, from, to);
				gridview.setAdapter(sim_adapter);
				gridview.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (view instanceof TextView) {
							TextView textView = (TextView) view;
							textView.setTextColor(Color.RED);
							// Empty cells are ignored; otherwise the choice replaces the earlier
							// one for this group.
							if (!textView.getText().toString().equals("")) {
								mSelectMap.put(groupPosition, textView.getText().toString());
								expandableListViewaAdapter.notifyDataSetChanged();
								getTotalData();
							}
						}
					}
				});
			}
			return view;
		}

		/**
		 * Requests the current filter only to read its total and show it in the popup footer; it
		 * uses the current page value, and failures leave the old count in place.
		 */
		private void getTotalData() {
			String url = UrlHelper.commodityList + "?page=" + page + getSelectUrl();
			HttpHelper.get(url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					CommodityListMode commodityMode = JSONUtils.changeGsonToBean(responseInfo.result,
							CommodityListMode.class);
					if (commodityMode != null && commodityMode.success) {
						long total = commodityMode.data.total;
						if (mTotalSize != null) {
							mTotalSize.setText(total + "个结果");
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return false;
		}
	}

	/**
	 * Grid adapter over the commodity list that initData creates and load-more appends to.
	 */
	public class CommodityGridViewAdapter extends BaseAdapter {
		private List<DataList> mList;
		private Context mContext;
		private String yuan = MyApplication.getApplication().getResources().getString(R.string.price_yuan);

		CommodityGridViewAdapter(Context context, List<DataList> dataList) {
			mContext = context;
			mList = dataList;
		}

		public void setDataList(List<DataList> dataList) {
			mList = dataList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataList dataList = mList.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.activity_commodity_list_grid_view_item, null);
				viewHolder = new ViewHolder();
				viewHolder.commodityListImage = (ImageView) convertView.findViewById(R.id.grid_view_image);
				ViewUtil.modifyMatchView(viewHolder.commodityListImage, 0.5f);
				viewHolder.commodityListName = (TextView) convertView.findViewById(R.id.grid_view_name);
				viewHolder.commodityListPrice = (TextView) convertView.findViewById(R.id.grid_view_price);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (dataList != null) {
				viewHolder.commodityListImage.setImageResource(R.drawable.pic_loading);
				String url = Utils.LoadImgHaveHead(dataList.image, Utils.getWindowWidth((Activity) mContext) / 2, 0,
						80);
				mBitmapUtils.display(viewHolder.commodityListImage, url);
				viewHolder.commodityListName.setText(dataList.name);
				viewHolder.commodityListPrice.setText(yuan + dataList.price);
				// The item is stored on the image, so the click handler reads it from the tapped
				// view instead of using the position it captured.
				viewHolder.commodityListImage.setTag(dataList);
				viewHolder.commodityListImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						DataList list = (DataList) view.getTag();
						Intent intent = new Intent(mContext, CommodityDetailActivity.class);
						intent.putExtra("BUNDLE_KEY_PARAM", list.code);
						mContext.startActivity(intent);
					}
				});
			}
			return convertView;
		}

	}

	// 加快重复View初始化时间
	private static class ViewHolder {
		ImageView commodityListImage;
		TextView commodityListName;
		TextView commodityListPrice;
	}
}
