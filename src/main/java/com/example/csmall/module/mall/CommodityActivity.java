/*
 * Abstract base for a commodity detail screen: it reads a product code from the launching intent,
 * then wires the top bar, image banner, tab headers, pager and specification row in onCreate. It
 * then fetches the commodity over the network and fills those views when the data arrives.
 * Subclasses make the layout available in onCreateView, hook in after view lookup through
 * onViewCreated, prepare data-dependent parts in onNetDataCommodity, and react to a confirmed
 * specification in onSpecReturn. Specification choices come back from SpecificationActivity
 * through onActivityResult. The mStoreIsLove flag, updated by three listeners, drives the heart
 * icon and whether a click adds or removes the favorite.
 */
package com.example.csmall.module.mall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.example.csmall.LogHelper;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.PriceHelper;
import com.example.csmall.Util.StringHelper;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.Utils;
import com.example.csmall.business.CallHelper;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.dao.FavoriteDataHelper;
import com.example.csmall.business.dao.mall.CommodityDataHelper;
import com.example.csmall.business.specification.SpecificationHelper;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.component.ReportManager;
import com.example.csmall.model.mall.CommodityModel;
import com.example.csmall.ui.BaseActivity;
import com.example.csmall.ui.util.DensityUtil;
import com.example.csmall.ui.util.SpaceUtil;
import com.example.csmall.ui.util.ViewUtil;
import com.example.csmall.ui.view.DisplayAllListView;
import com.example.csmall.ui.view.InsensitiveScrollView;
import com.example.csmall.ui.view.TabHeader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情
 */
public abstract class CommodityActivity extends BaseActivity implements
		FragmentScrollListener {
	/**
	 * Purchase intent the subclass records before opening the specification screen. It is reset to
	 * BUY_INIT after every successful or cancelled specification result.
	 */
	protected static final int BUY_INIT = 0;
    protected static final int BUY_CART = 1;
    protected static final int BUY_DIRECT = 2;
    protected int toBuy = BUY_INIT;
	private static final String TAG = "CommodityDetailActivity";
	/**
	 * onGetParam reads this extra as the commodity code; when it is missing or empty the activity
	 * finishes before building any views.
	 */
	public static final String BUNDLE_KEY_PARAM = "BUNDLE_KEY_PARAM"; // code
	// 众筹用BUNDLE_KEY_CROWD_FUND
	public static final String BUNDLE_KEY_CROWD_FUND = "BUNDLE_KEY_CROWD_FUND"; // 是否为众筹页面
	/**
	 * The request code also picks the specification screen's mode in startSpecificationForResult:
	 * PURCHASE gives purchase mode, TO_CART gives cart mode, and any other code, including this
	 * one, gives choose mode.
	 */
	private static final int REQUEST_CODE_SPECIFICATION = 1;
	protected static final int REQUEST_CODE_PURCHASE = 2;
	private static final int REQUEST_CODE_TO_CART = 3;
	/**
	 * False until the favorite query answers, so a heart click before then tries to add rather
	 * than remove.
	 */
	private boolean mStoreIsLove;
	private ImageView ivTopLove;
	protected String mCode;
	/**
	 * Null until the network load succeeds; click handlers and startSpecificationForResult check
	 * it so they do nothing before then.
	 */
	protected CommodityModel.Data mCommodity;
	/**
	 * Stock entry matching the confirmed specificationId, looked up again on every accepted
	 * specification result.
	 */
	protected CommodityModel.SpecificationStock mStock;
	/**
	 * Last confirmed choice. It is sent back to the specification screen as param.mResult, and its
	 * mMap replaces the full value lists in the specification rows.
	 */
	protected SpecificationFragmentResult mSpecificationResult;
	BGABanner bHead;
	ImageView mHeadFirst;
	FragmentPagerAdapter mAppSectionsPagerAdapter;
	ViewPager mViewPager;
	private TextView tvTopTitle;
	/**
	 * Assigned only when the loaded commodity has specification values, so it stays null otherwise
	 * and callers check it.
	 */
	DisplayAllListView dalvSpecification;
	private View vSpecification;
	InsensitiveScrollView svMain;

	TabHeader mTabMove;
	TabHeader mTabStill;
	/**
	 * Recomputed from mTabMove's bottom on every scroll event, so layout changes to the moving tab
	 * are picked up.
	 */
	private int mYTabMove;
	View vGoTop;

	private Dialog mProgressDialog;
	TextView tvCommodityName;
	private View loadingView;
	/**
	 * 是否已收藏商品监听
	 */
	private DataListener<Boolean> mIsFavListener = new DataListener<Boolean>() {
		@Override
		public void onFailure(int code, String msg) {
		}

		@Override
		public void onSucess(boolean isLocal, Boolean result) {
			mStoreIsLove = result;
			if (mStoreIsLove) {
				ivTopLove.setImageResource(R.drawable.icon_love_pr);
			} else {
				ivTopLove.setImageResource(R.drawable.icon_love);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or empty result keeps the previous selection and stock unchanged; a cancelled
		// one leaves no buy pending.
		if (resultCode != Activity.RESULT_OK) {
			LogHelper.e(TAG, "resultCode != RESULT_OK");
			toBuy = BUY_INIT;
		} else if (data == null) {
			LogHelper.e(TAG, "data == null");
		} else {
			// The chosen specification comes back under the BUNDLE_KEY_RESULT extra.
			mSpecificationResult = (SpecificationFragmentResult) data
					.getExtras().get("BUNDLE_KEY_RESULT");
			// Forces the rows to redraw so they show the chosen value instead of every available
			// value.
			if (dalvSpecification != null) {
				dalvSpecification.notifyChange();
			}
			mStock = SpecificationHelper.findSpecificationStock(
					mCommodity.specification, mSpecificationResult.specificationId);
			// Called before toBuy is reset, so the subclass can still read which purchase was
			// pending when the choice was confirmed.
			onSpecReturn();
			toBuy = BUY_INIT;
		}
	}

	protected abstract void onSpecReturn();

	/**
	 * 取消收藏商品监听
	 */
	private AsyncListener mCancelFavListener = new AsyncListener() {

		@Override
		public void onSucceed() {
			mStoreIsLove = false;
			ivTopLove.setImageResource(R.drawable.icon_love);
			ToastUtil.show("取消收藏成功", Toast.LENGTH_SHORT);
		}

		@Override
		public void onFail(int errorCode, String msg) {
			ToastUtil.show(getResources().getString(
					R.string.commodity_detail_favorite_cancel_fail));
		}
	};
	/**
	 * 收藏商品监听
	 */
	private AsyncListener mDoFavListener = new AsyncListener() {

		@Override
		public void onSucceed() {
			mStoreIsLove = true;
			ivTopLove.setImageResource(R.drawable.icon_love_pr);

			ToastUtil.show("收藏成功", Toast.LENGTH_SHORT);
		}

		@Override
		public void onFail(int errorCode, String msg) {
			ToastUtil.show(getApplicationContext(), getResources().getString(
					R.string.commodity_detail_favorite_fail));
		}
	};

	/**
	 * The do/while(false) lets each failed check break out with getOk false after a toast. A null
	 * intent or an empty code both return false, and onCreate then finishes.
	 */
	protected boolean onGetParam() {
		boolean getOk = true;
		Intent intent = this.getIntent();
		do {
			if (intent == null) {
				getOk = false;
				ToastUtil.show("详情页intent参数为空，无法打开");
				break;
			}
			mCode = intent.getStringExtra(BUNDLE_KEY_PARAM);
			if (TextUtils.isEmpty(mCode)) {
				getOk = false;
				ToastUtil.show("详情页code参数为空，无法打开");
				break;
			}
		} while (false);
		return getOk;
	}

	protected abstract void onCreateView();

	/**
	 * Default hook that does nothing. It runs after mCommodity is set and before
	 * mAppSectionsPagerAdapter is attached to the pager, so a subclass can build or fill that
	 * adapter here.
	 */
	protected void onNetDataCommodity() {
		return;
	}

	/**
	 * 网络数据监听
	 */
	private DataListener<CommodityModel.Data> mNetListener = new DataListener<CommodityModel.Data>() {
		@Override
		public void onFailure(int code, String msg) {
			// Every failure path dismisses the dialog, hides the loading view and closes the
			// screen.
			mProgressDialog.dismiss();
			ToastUtil.show("商品数据获取失败。没有网络，或该商品已下架");
			loadingView.setVisibility(View.GONE);
			finish();
		}

		@Override
		public void onSucess(boolean isLocal, CommodityModel.Data result) {
			mProgressDialog.dismiss();
			if (result == null) {
				LogHelper.e(TAG, "result == null");
				// A null result goes through onFailure, so it gets the same teardown as a network
				// error.
				onFailure(0, "result == null");
			} else {
				mCommodity = result;
				// An invalid price is reported with the code and price, and the screen closes
				// without filling any views.
				if (!PriceHelper.checkPrice(mCommodity.price)) {
					ToastUtil.show("对不起。商品价格有误，请稍后再试。");
					ReportManager.getInstance().reportFail(TAG,
							"价格：" + mCode + " : " + mCommodity.price);
					finish();
				} else {
					// The favorite state is fetched separately; mIsFavListener updates the heart
					// when that answer arrives.
					FavoriteDataHelper.isFavCommodity(mCommodity.id,
							new WeakReference<DataListener<Boolean>>(
									mIsFavListener));
					tvTopTitle.setText(mCommodity.name);
					onNetDataCommodity();
					mViewPager.setAdapter(mAppSectionsPagerAdapter);
					tvCommodityName.setText(mCommodity.name);
					// Replaces the single placeholder set in onCreate with one view per image. A
					// commodity with no images gets an empty list.
					bHead.setData(createImageView());
					// The specification row is hidden when there are no values; otherwise each
					// value becomes a key/value row.
					if (mCommodity.specification.value.isEmpty()) {
						vSpecification.setVisibility(View.GONE);
					} else {
						dalvSpecification = (DisplayAllListView) findViewById(R.id.dalv_commodity_specification);
						dalvSpecification.setAdapter(new BaseAdapter() {

							@Override
							public int getCount() {
								return mCommodity.specification.value.size();
							}

							@Override
							public Object getItem(int position) {
								return mCommodity.specification.value.get(position);
							}

							@Override
							public long getItemId(int position) {
								return position;
							}

							@Override
							public View getView(int position, View convertView,
									ViewGroup parent) {
								if (convertView == null) {
									convertView = getLayoutInflater().inflate(
											R.layout.item_commodity_info, parent,
											false);
								}
								TextView tvKey = (TextView) convertView
										.findViewById(R.id.tv_item_commodity_key);
								TextView tvValue = (TextView) convertView
										.findViewById(R.id.tv_item_commodity_value);
								tvKey.setText(mCommodity.specification.value
										.get(position).name);
								// With no choice yet, the row lists every value joined by an
								// ideographic comma; for example, values [red, blue] show as
								// "red、blue".
								if (mSpecificationResult == null) {
									tvValue.setText(StringHelper
											.contentToString(
													mCommodity.specification.value
															.get(position).values,
													"\u3001"));
								} else {
									// The chosen value is looked up by the specification's key. A
									// missing or empty entry falls back to the full list, so
									// partly chosen results still show something.
									String result = mSpecificationResult.mMap
											.get(mCommodity.specification.value
													.get(position).key);
									if (TextUtils.isEmpty(result)) {
										tvValue.setText(StringHelper
												.contentToString(
														mCommodity.specification.value
																.get(position).values,
														"、"));
									} else {
										tvValue.setText(result);
									}
								}
								return convertView;
							}
						});
					}
					bHead.setFocusable(true);
					bHead.setFocusableInTouchMode(true);
					bHead.requestFocus();
					loadingView.setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 * One listener is shared by several views and dispatches on the clicked view's id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.layout_commodity_detail_customer_service:
				CallHelper.getInstance().callService(CommodityActivity.this);
				break;
			case R.id.tv_commodity_purchase:
				startSpecificationForResult(REQUEST_CODE_PURCHASE);
				break;
			case R.id.layout_commodity_specification:
				startSpecificationForResult(REQUEST_CODE_SPECIFICATION);
				break;
			case R.id.iv_commodity_top:
				// Hides the sticky tab and the go-top button at once rather than waiting for
				// scroll events during the smooth scroll.
				svMain.smoothScrollTo(0, 0);
				mTabStill.setVisibility(View.GONE);
				vGoTop.setVisibility(View.GONE);
				break;
			case R.id.iv_top_love:
				// If checkAndLogin returns false, nothing else happens. Otherwise the click
				// toggles the favorite according to mStoreIsLove, and the flag only changes when
				// the request succeeds.
				if (LoginManager.getInstance().checkAndLogin(
						CommodityActivity.this)) {
					if (mCommodity == null)
						return;
					if (mStoreIsLove) {
						FavoriteDataHelper.cancelFavCommodity(mCommodity.id,
								new WeakReference<AsyncListener>(
										mCancelFavListener));
						break;
					} else {
						FavoriteDataHelper.favCommodity(mCommodity.id,
								new WeakReference<AsyncListener>(mDoFavListener));
						break;
					}
				} else {
					break;

				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a valid code, nothing below runs and no views or listeners are set up.
		if (!onGetParam()) {

			this.finish();
		} else {
			getWindow().setSoftInputMode(  
	                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// Must come before any findViewById below, since every lookup depends on the layout it
			// provides.
			onCreateView();
			mProgressDialog = FunctionUtil.createLoadingDialog(this, "加载中");
			/*********************************** Top Bar ***********************************/
			View vTop = findViewById(R.id.layout_commodity_top);
			tvTopTitle = (TextView) vTop.findViewById(R.id.top_bar_title);
			ImageView backView = (ImageView) vTop
					.findViewById(R.id.top_bar_left_img);
			backView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ivTopLove = (ImageView) vTop.findViewById(R.id.iv_top_love);
			ivTopLove.setOnClickListener(mClickListener);

			findViewById(R.id.layout_commodity_detail_customer_service)
			.setOnClickListener(mClickListener);
			loadingView = findViewById(R.id.mall_progress);
			vGoTop = findViewById(R.id.iv_commodity_top);
			vGoTop.setOnClickListener(mClickListener);
			svMain = (InsensitiveScrollView) findViewById(R.id.sv_main);

			/*********************************** ScrollView ***********************************/
			
			svMain.setOnScrollListener(new InsensitiveScrollView.OnScrollListener() {
				@Override
				public void onScroll(int scrollY) {
					// Example: with mTabMove bottom 800 and height 100, scrollY below 800 hides
					// the sticky tab, and 800 or more shows it. Below 680 (800 - 100 - 20)
					// interceptTouch(true) is set, and from 680 upward it is false.
					mYTabMove = mTabMove.getBottom();
					LogHelper.i(TAG,"onScroll:scrollY:"+scrollY+" mYTabMove:"+mYTabMove);
					// Tab移动出来后，显示Tab固定头部
					if (scrollY < mYTabMove) {
						mTabStill.setVisibility(View.GONE);
					} else {
						mTabStill.setVisibility(View.VISIBLE);
					}
					// Tab移动区域快到上边时，屏蔽ScrollView的触摸事件
					if (scrollY < mYTabMove - mTabMove.getHeight() - 20) {
						svMain.interceptTouch(true);
					} else {
						svMain.interceptTouch(false);
					}
					// The go-top button shows whenever the view is scrolled at all.
					if (scrollY == 0) {
						vGoTop.setVisibility(View.GONE);
					}else{
						vGoTop.setVisibility(View.VISIBLE);
					}
				}
			});
			/**
			 * 布局完成后获取布局容器高度
			 */
			svMain.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// 1 获取并变更容器高度
							View container = findViewById(R.id.layout_commoditydetail_container);
							SpaceUtil.setContainerHeight(container.getHeight());
							// 2 变更 Fragment 高度
							ViewGroup.LayoutParams lp = mViewPager
									.getLayoutParams();
							lp.height = UIHelper.getHeightMiddle();
							mViewPager.setLayoutParams(lp);

							// 移除监听
							if (Build.VERSION.SDK_INT >= 16) {
								svMain.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							} else {
								svMain.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							}
						}
					});

			/*********************************** Tab ***********************************/
			mTabMove = (TabHeader) findViewById(R.id.cdb_move);
			mTabStill = (TabHeader) findViewById(R.id.cdb_still);
			// Both headers share one listener that switches the page, and the page-change listener
			// below checks both headers so they stay in step.
			TabHeader.OnClickListener cdtClickListener = new TabHeader.OnClickListener() {
				@Override
				public void onClick(int no) {
					mViewPager.setCurrentItem(no);
				}
			};
			mTabMove.setOnClickListener(cdtClickListener);
			mTabStill.setOnClickListener(cdtClickListener);
			/*********************************** 规格 ***********************************/
			vSpecification = findViewById(R.id.layout_commodity_specification);
			vSpecification.setOnClickListener(mClickListener);
			/*********************************** head ***********************************/
			bHead = (BGABanner) findViewById(R.id.banner_commodity_head);
			// A single square placeholder fills the banner before data arrives. createImageView
			// reuses this same view for the first real image.
			List<View> v = new ArrayList<View>();
			mHeadFirst = ViewUtil.createSquareImageView(this);
			v.add(mHeadFirst);
			bHead.setData(v);
			/*********************************** ViewPager and Fragment ***********************************/
			mViewPager = (ViewPager) findViewById(R.id.pager);
			mViewPager
					.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							mTabMove.setChecked(position);
							mTabStill.setChecked(position);
						}
					});
			/*********************************** 名称 ***********************************/
			tvCommodityName = (TextView) findViewById(R.id.commoditydetail_tv_name);

			// Called after all lookups and listeners are in place, and before the loading dialog
			// and network request.
			onViewCreated();

			mProgressDialog.show();
			/*********************************** 开始网络请求商品数据 ***********************************/
			CommodityDataHelper.getData(mCode,
					new WeakReference<DataListener<CommodityModel.Data>>(
							mNetListener));
		}
	}
	/** 视图创建完成*/ 
	protected abstract void onViewCreated();
	@Override
	public void onFragmentUp() {
		svMain.interceptTouch(true);
		svMain.smoothScrollTo(0, 0);
		mTabStill.setVisibility(View.GONE);
	}

	@Override
	public void onFragmentDown() {
	}

	/** 创建商品图片view */
	protected List<View> createImageView() {
		// Example: three images give mHeadFirst for image 0 plus two new square views, each
		// requested at screen width by screen width.
		List<View> views = new ArrayList<View>();
		if (mCommodity.images == null || mCommodity.images.size() == 0)
			return views;

		views.add(mHeadFirst);
		ImageLoader.getInstance().displayImage(
				Utils.LoadImgHaveHead(mCommodity.images.get(0).imgUrl,
						DensityUtil.getScreenWidth(),
						DensityUtil.getScreenWidth(), 90), mHeadFirst);
		for (int i = 1; i < mCommodity.images.size(); ++i) {
			views.add(ViewUtil.createSquareImageView(this));
			// views.get(i) is the view just added, because the list already holds exactly i
			// entries before the add.
			ImageView iv = (ImageView) views.get(i);
			ImageLoader.getInstance().displayImage(
					Utils.LoadImgHaveHead(mCommodity.images.get(i).imgUrl,
							DensityUtil.getScreenWidth(),
							DensityUtil.getScreenWidth(), 90), iv);
		}
		return views;
	}

	protected void startSpecificationForResult(int requestCode) {
		// Before the commodity loads there is nothing to choose from, so the request is dropped.
		if (mCommodity == null) {
			LogHelper.e(TAG, "mCommodity == null");
			return;
		}
		Intent intent = new Intent(CommodityActivity.this,
				SpecificationActivity.class);
		SpecificationFragmentParam param = new SpecificationFragmentParam();
		switch (requestCode) {
		case REQUEST_CODE_PURCHASE:
			param.mMode = SpecificationFragmentParam.BUNDLE_VALUE_MODE_PURCHASSE;
			break;
		case REQUEST_CODE_TO_CART:
			param.mMode = SpecificationFragmentParam.BUNDLE_VALUE_MODE_TO_CART;
			break;
		default:
			param.mMode = SpecificationFragmentParam.BUNDLE_VALUE_MODE_CHOOSE;
			break;
		}
		param.mSpecification = mCommodity.specification;
		param.mName = mCommodity.name;
		param.mPrice = mCommodity.price;
		// The previous choice is passed along so the specification screen can start from it.
		param.mResult = mSpecificationResult;
		param.mCode = mCode;
		intent.putExtra("BUNDLE_KEY", param);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in, 0);
	}

}
