/*
 * Shows a diamond product page with fixed header images, price, deposit, a short list of matching
 * rings, sharing and a purchase button. The diamond detail is fetched by mCode once the views
 * exist. Its listener stores the model, shows the ring row only when rings exist, and fills the
 * price texts. Tapping a ring, or the ring header, opens the ring screens with this diamond's
 * code. The purchase button needs a login and loaded detail before it adds the item to the cart.
 * On cart success the commit screen opens.
 */
package com.example.csmall.module.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.ShareUtil;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.dao.DiamondDataHelper;
import com.example.csmall.business.dao.cart.CartHelper;
import com.example.csmall.business.dao.cart.ToCartParamCrowdFund;
import com.example.csmall.business.network.ImageUrlHelper;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.component.ReportManager;
import com.example.csmall.model.diamond.DiamondModel;
import com.example.csmall.module.cart.DiamondCommitActivity;
import com.example.csmall.ui.SimpleAdapter;
import com.example.csmall.ui.util.DensityUtil;
import com.example.csmall.ui.util.ViewUtil;
import com.example.csmall.ui.view.DisplayAllListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DiamondActivity extends CommodityActivity {
	private static final String TAG = "DiamondActivity";
	/**
	 * Header image resources in display order. createImageView shows the first one in mHeadFirst
	 * and each of the rest in a new square view.
	 */
	private static int[] HEAD = {R.drawable.diamond, R.drawable.diamond_triangle, R.drawable.diamond_triangle_lie, };
	
	private DisplayAllListView dalvRing;
	private View layoutRingMore;
	private List<DiamondModel.RingModel> mRingList;
	private DiamondModel.Data mDiamondData;
	
	private TextView tvPrice;
	private TextView tvSubscribe;
	
	private AsyncListener mCartListener = new AsyncListener() {
		@Override
		public void onSucceed() {
				Intent intent = new Intent(MyApplication.getApplication(), DiamondCommitActivity.class);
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
			// Opens the full matching-ring list for this diamond, keyed by mCode.
			case R.id.layout_ring_list_header:
					Intent intent = new Intent(MyApplication.getApplication(), MatchRingActivity.class);
					intent.putExtra("BUNDLE_KEY_PARAM", mCode);
					startActivity(intent);
				break;
			case R.id.iv_top_share:
				if(mCommodity!=null){
					new ShareUtil(DiamondActivity.this, null, mCommodity.name,
							String.format("http://m.mall.example/dDiy/diamond.php?id=%s", mCommodity.id), "http://app.mall.example/public/image/logo.png");
					ShareUtil.shareUtil();
				}else{
					LogHelper.e(TAG, "mCommodity == null");
					ToastUtil.show("商品信息获取失败");
				}
				break;
			case R.id.tv_commodity_purchase:
				// The click is reported before the login check, so every tap is counted even when
				// no purchase follows.
				ReportManager.getInstance().reportClick("CLICK_DIAMOND_SUBSCRIBE");
				// mDiamondData is null until the detail request succeeds, so taps before that do
				// nothing.
				if(LoginManager.getInstance().checkAndLogin(DiamondActivity.this) && mDiamondData != null){
					ToCartParamCrowdFund param = new ToCartParamCrowdFund();
					param.direct = "true";
					// Only the specification id from the loaded detail is sent; no crowd fund id
					// is set on this parameter.
					param.specId = mDiamondData.detail.specId;
					CartHelper.toCartDiamond(param, new WeakReference<AsyncListener>(mCartListener));
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreateView() {
		setContentView(R.layout.activity_diamond);
		tvPrice = (TextView) findViewById(R.id.commoditydetail_tv_price_real);
		tvSubscribe = (TextView) findViewById(R.id.commoditydetail_tv_price_false);
		
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
		
		layoutRingMore = findViewById(R.id.layout_ring_list_header);
		dalvRing = (DisplayAllListView) findViewById(R.id.dalv_diamond_ring);
		
		layoutRingMore.setOnClickListener(mClickListener);
		
		findViewById(R.id.tv_commodity_purchase).setOnClickListener(mClickListener);
		View top = findViewById(R.id.layout_commodity_top);
		ImageView ivTopShare = (ImageView) top.findViewById(R.id.iv_top_share);
		ivTopShare.setOnClickListener(mClickListener);
		
		dalvRing.setAdapter(new SimpleAdapter() {
			// Shows at most three matching rings
			@Override
			public int getCount() {
				// Shows at most three rings. For example, 5 rings give a count of 3, 2 give 2, and
				// a null list gives 0.
				if(mRingList == null){
					return 0;
				}else{
					int temp  = mRingList.size();
					return temp >= 3 ? 3 : temp;
				}
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh item view is inflated on each call; convertView is not reused.
				final DiamondModel.RingModel rm = mRingList.get(position);
				
				if(rm != null){
					View itemView = LayoutInflater.from(DiamondActivity.this).inflate(R.layout.item_diamond_ring, null, false);
					
					// A zero width with weight 1 lets a horizontal LinearLayout parent split its
					// width evenly among the items.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					itemView.setLayoutParams(lp);
					
					ImageView iv = (ImageView) itemView.findViewById(R.id.iv_commodity_history);
					TextView tv = (TextView) itemView.findViewById(R.id.tv_history_price);
					
					// Requests the image at a third of the screen width, matching three items per
					// row.
					String url = ImageUrlHelper.checkUrl(rm.image, DensityUtil.getScreenWidth() / 3);
						
					ImageLoader.getInstance().displayImage(url, iv);
					
					tv.setText(String.format("￥%s", rm.price));
					
					itemView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyApplication.getApplication(), RingActivity.class);
							// Passes both the ring id and this diamond's code, so the ring screen
							// knows which diamond it is paired with.
							intent.putExtra("BUNDLE_KEY_PARAM", rm.id);
							intent.putExtra("BUNDLE_KEY_PARAM_DIAMOND", mCode);
							startActivity(intent);
						}
					});
					return itemView;
				}
				return null;
			}
		});
	}

	@Override
	protected void onViewCreated() {
		List<String> strs = new ArrayList<String>();
		strs.add("商品详情");
		strs.add("服务保障");
		mTabMove.init(strs);
		mTabStill.init(strs);
		// The tab titles are set before the detail request starts, so the tabs exist before any
		// data arrives.
		netData();
	}
	
	/**
	 * Purchase here does not go through the specification picker, so nothing runs on return.
	 */
	@Override
	protected void onSpecReturn() {
	}
	
	private DataListener<DiamondModel.Data> mDiamondListener = new DataListener<DiamondModel.Data>() {
		@Override
		public void onSucess(boolean isLocal, DiamondModel.Data result) {
			mDiamondData = result;
			mRingList = result.ringList;
			// The ring header and list are made visible only for a non-empty list; notifyChange
			// then makes the list read the new mRingList through the adapter's count.
			if(mRingList != null && !mRingList.isEmpty()){
				layoutRingMore.setVisibility(View.VISIBLE);
				dalvRing.setVisibility(View.VISIBLE);
				dalvRing.notifyChange();
			}
			
			// Price and deposit come from the detail section of the diamond response.
			tvPrice.setText(mDiamondData.detail.price);
			tvSubscribe.setText(String.format("定金:￥%s", mDiamondData.detail.subscription));
		}
		
		@Override
		public void onFailure(int code, String msg) {
		}
	};
	
	/**
	 * Uses mCode and a weak reference, so the listener field must stay on the activity to remain
	 * reachable.
	 */
	protected void netData() {
		DiamondDataHelper.getDiamondDetail(mCode, new WeakReference<DataListener<DiamondModel.Data>>(mDiamondListener));
	}

	/**
	 * Two fixed tabs: product details built from mCommodity, then the service page for its code.
	 */
	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// getItem dereferences mCommodity, so the product data must be present whenever a page
			// is built.
			Fragment fragment;
			Bundle bundle = new Bundle();
			switch (position) {
			case 0:
				fragment = new DiamondFragment();
				CommodityDetailParam param = new CommodityDetailParam();
				// The detail fragment receives the brand, description images, extended info and
				// code packed into one parcelable under the key "CommodityDetailFragment".
				param.brand = mCommodity.brand;
				param.descImages = mCommodity.descImages;
				param.extend = mCommodity.extend;
				param.code = mCommodity.code;
				bundle.putParcelable("CommodityDetailFragment", param);
				break;

			default:
				fragment = new ServiceFragment();
				// Any position other than 0 gets the service fragment, which only needs the
				// product code.
				bundle.putString("BUNDLE_KEY_PARAM", mCommodity.code);
				break;
			}

			fragment.setArguments(bundle);
			return fragment;
		}
	}

	@Override
	protected List<View> createImageView() {
		List<View> list = new ArrayList<View>();
		// The first slot reuses the base class's mHeadFirst view instead of creating a new one.
		list.add(mHeadFirst);
		mHeadFirst.setImageResource(HEAD[0]);
		
		// The i-th added view is at list index i, so list.get(i) is the view just created for
		// HEAD[i].
		for(int i = 1; i < HEAD.length; i++){
			list.add(ViewUtil.createSquareImageView(this));
			ImageView iv = (ImageView) list.get(i); 
			iv.setImageResource(HEAD[i]);
		}
		return list;
	}
}
