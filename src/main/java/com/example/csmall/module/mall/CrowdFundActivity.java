/*
 * Shows a crowd-funded product page and lets the user buy it. It needs both the product data from
 * the base class and the crowd fund detail fetched by id. They arrive through separate callbacks,
 * and PriceDisplayHelper waits for both before the funding progress view is filled. A purchase tap
 * either opens the specification picker first or goes straight to buy(). buy() puts the item in
 * the cart and opens the commit screen when that succeeds.
 */
package com.example.csmall.module.mall;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.ShareUtil;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.dao.cart.CartHelper;
import com.example.csmall.business.dao.cart.ToCartParamCrowdFund;
import com.example.csmall.business.dao.mall.CrowdDataHelper;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.component.AsyncListenerHelper;
import com.example.csmall.model.mall.CrowdFundDetailData;
import com.example.csmall.module.cart.CrowdFundCommitActivity;
import com.example.csmall.ui.view.CrowdFundView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CrowdFundActivity extends CommodityActivity {
	private static final String TAG = "CrowdFundActivity";
	private static final String ERNEST = "预付定金￥%s" ;
	private static final String CROWD_COUNT = "已有%s人购买";

	private String mParamCrowdFundId;
	private CrowdFundDetailData mCrowdFundData;//众筹详情

	private TextView tvCrowdCount;
	private TextView tvErnest;
	private CrowdFundView mCfv;

	/**
	 * Needs mCrowdFundData and mCommodity together, so it is only run by PriceDisplayHelper after
	 * both callbacks have arrived.
	 */
	private AsyncListener mPriceListener = new AsyncListener() {
		@Override
		public void onSucceed() {
			mCfv.setData(mCrowdFundData.priceConfig, mCrowdFundData.buyCount, mCommodity.price);
		}

		@Override
		public void onFail(int errorCode, String msg) {}
	};
	/**
	 * This field must stay below mPriceListener, because field initializers run in order and would
	 * otherwise wrap null. The activity field keeps the listener strongly reachable while the
	 * helper holds only a weak reference.
	 */
	PriceDisplayHelper mPriceHelper = new PriceDisplayHelper(new WeakReference<AsyncListener>(mPriceListener));
	
	private AsyncListener mCartListener = new AsyncListener() {
		@Override
		public void onSucceed() {
				Intent intent = new Intent(MyApplication.getApplication(), CrowdFundCommitActivity.class);
				startActivity(intent);
		}
		
		@Override
		public void onFail(int errorCode, String msg) {
			ToastUtil.show("与后台通信失败。请检查网络重试，或反馈给我们。");
		}
	};
	
	View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Sharing needs mCommodity for the name and id, so a tap before product data arrives
			// only logs the problem and shows a toast.
			case R.id.iv_top_share:
					if(mCommodity!=null){
						new ShareUtil(CrowdFundActivity.this, null, mCommodity.name, 
								String.format("http://m.mall.example/crowdfunding/?id=%s&cfId=%s", mCommodity.id, mParamCrowdFundId), "http://app.mall.example/public/image/logo.png");
						ShareUtil.shareUtil();
					}else{
						LogHelper.e(TAG, "mCommodity == null");
						ToastUtil.show("商品信息获取失败");
					}
				break;
			case R.id.tv_commodity_purchase:
				if(LoginManager.getInstance().checkAndLogin(CrowdFundActivity.this)){
					// With no specification chosen yet, the picker opens and onSpecReturn
					// completes the purchase. Otherwise the saved choice is used right away.
					if (mSpecificationResult == null){
						// Marks that onSpecReturn should go on to buy().
						toBuy = BUY_DIRECT;
						startSpecificationForResult(REQUEST_CODE_PURCHASE);
					}else{
						buy();
					}	
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected boolean onGetParam() {
		// Succeeds only if the base parameters are valid and the intent carries a non-empty crowd
		// fund id. For example, a missing or empty extra returns false.
		if(super.onGetParam()){
			Intent intent = getIntent();
			mParamCrowdFundId  = intent.getStringExtra("BUNDLE_KEY_CROWD_FUND");
			return !TextUtils.isEmpty(mParamCrowdFundId);
		}else{
			return false;
		}
	}

	@Override
	protected void onCreateView() {
		mCartDialog = FunctionUtil.createLoadingDialog(this, "与后台通信中...");
		setContentView(R.layout.activity_crowd_fund);
		mCfv = (CrowdFundView) findViewById(R.id.cfv_progress);
		
		tvErnest = (TextView) findViewById(R.id.tv_crowd_earnest);
		tvCrowdCount = (TextView) findViewById(R.id.tv_crowd_count);
		
		findViewById(R.id.tv_commodity_purchase).setOnClickListener(mClickListener);
		View top = findViewById(R.id.layout_commodity_top);
		ImageView ivTopShare = (ImageView) top.findViewById(R.id.iv_top_share);
		ivTopShare.setOnClickListener(mClickListener);
		
	}

	@Override
	protected void onViewCreated() {
		List<String> strs = new ArrayList<String>();
		strs.add("商品详情");
		strs.add("累计评价");
		strs.add("品牌介绍");
		strs.add("服务保障");
		mTabMove.init(strs);
		mTabStill.init(strs);
		
		// Runs in parallel with the base product request, and either one may finish first.
		CrowdDataHelper.getDetail(mParamCrowdFundId, new WeakReference<DataListener<CrowdFundDetailData>>(mCFListener));
	}

	/**
	 * Fills the deposit and buyer count texts. For example, a buyCount of 12 produces "已有12人购买".
	 * It then signals the helper that this half of the price data is ready.
	 */
	private DataListener<CrowdFundDetailData> mCFListener = new DataListener<CrowdFundDetailData>() {
		@Override
		public void onSucess(boolean isLocal, CrowdFundDetailData result) {
			mCrowdFundData = result;
			//预付定金
			tvErnest.setText(String.format(ERNEST, mCrowdFundData.subscription));
			//已有多少人购买
			tvCrowdCount.setText(String.format(CROWD_COUNT, mCrowdFundData.buyCount));
			
			mPriceHelper.onCrowdFundData();
		}

		@Override
		public void onFailure(int code, String msg) {}
	};

	@Override
	protected void onNetDataCommodity() {
		// The pager adapter is built here because its constructor takes mCommodity, which is only
		// available once the product data has arrived.
		super.onNetDataCommodity();

		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager(), mCommodity);
		mViewPager.setAdapter(mAppSectionsPagerAdapter);

		mPriceHelper.onProductData();
	}

	// Notifies the listener once both the product data and the crowd fund data have arrived
	private static class PriceDisplayHelper{
		/**
		 * Each flag records one data arrival and is only read or written inside the synchronized
		 * methods. Once both are set, a further call to either method notifies the listener again.
		 */
		private boolean mIsProductSet;
		private boolean mIsCrowdFundSet;
		private final WeakReference<AsyncListener> mWrListener;

		private PriceDisplayHelper(WeakReference<AsyncListener> wrListener) {
			mWrListener = wrListener;
		}

		/**
		 * Notifies the listener only if the crowd fund data came first; otherwise onCrowdFundData
		 * will.
		 */
		public synchronized void onProductData(){
			mIsProductSet = true;
			if(mIsCrowdFundSet){
				AsyncListenerHelper.returnSuccess(mWrListener);
			}
		} 

		public synchronized void onCrowdFundData(){
			mIsCrowdFundSet = true;
			if(mIsProductSet){
				AsyncListenerHelper.returnSuccess(mWrListener);
			}
		} 
	}

	@Override
	protected void onSpecReturn() {
		// Only a picker opened by the purchase tap, marked BUY_DIRECT, continues to buy().
		switch (toBuy) {
		case BUY_DIRECT:
			buy();
			break;

		default:
			break;
		}
		// Reset after every return, so a later picker session that was not started by a purchase
		// tap does not buy.
		toBuy = BUY_INIT;
	}
	
	@Override
	protected void startSpecificationForResult(int requestCode){
		// Without product data there is no specification to offer, so the picker is not opened.
		if (mCommodity == null) {
			LogHelper.e(TAG, "mCommodity == null");
			return;
		}
		Intent intent = new Intent(CrowdFundActivity.this, CrowdFundSpecificationActivity.class);
		SpecificationFragmentParam param = new SpecificationFragmentParam();
		param.mSpecification = mCommodity.specification;
		param.mName = mCommodity.name;
		param.mPrice = mCommodity.price;
		// Passes the current selection and mCode along with the product's specification, name and
		// price.
		param.mResult = mSpecificationResult;
		param.mCode = mCode;
		
		intent.putExtra("BUNDLE_KEY", param);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in, 0);
	}
	
	private void buy(){
		ToCartParamCrowdFund param = new ToCartParamCrowdFund();
		// Sent as a direct purchase of the chosen specification within this crowd fund. It relies
		// on mSpecificationResult being set by this point.
		param.direct = "true";
		param.cfId = mParamCrowdFundId;
		param.specId = mSpecificationResult.specificationId;
		CartHelper.toCartCrowdFund(param, new WeakReference<AsyncListener>(mCartListener));
	}
	
	Dialog mCartDialog;
}
