/*
 * Shows the user's shopping cart as a list and works in two modes, checkout and delete, switched
 * by the top-right text. Each cart load or sync request passes mCartListener, which stores the
 * server result and rebuilds three index-aligned structures: mCartList (rows to display),
 * mListSync (count, checked flag and spec id sent back on sync) and mMarkDelete (delete marks,
 * with delCount as their running total). In checkout mode, toggling a row or select-all changes
 * mListSync and resends the whole list. In delete mode, the same controls change only the marks
 * until the bottom button sends the unmarked rows. Tapping a row's info area loads its
 * specification and opens the spec screen; its result replaces that row's sync entry and triggers
 * a sync, and the next onResume then skips the usual reload.
 */
package com.example.csmall.module.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.dao.cart.CartHelper;
import com.example.csmall.business.dao.mall.CommodityDataHelper;
import com.example.csmall.business.network.ImageUrlHelper;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.model.cart.CartResult;
import com.example.csmall.model.cart.SyncCartParamItem;
import com.example.csmall.model.mall.CommodityModel;
import com.example.csmall.module.mall.CommodityDetailActivity;
import com.example.csmall.module.mall.SpecificationActivity;
import com.example.csmall.module.mall.SpecificationFragmentParam;
import com.example.csmall.module.mall.SpecificationFragmentResult;
import com.example.csmall.ui.BaseActivity;
import com.example.csmall.ui.util.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 界面描述：我的购物车界面
 */
public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code passed when the adapter starts the spec screen for a row.
	 */
	public static final int REQUEST_CODE_SPECIFICATION = 1;
	private static final String TAG = "ShoppingCartActivity";
	/**
	 * Pixel size used as both width and height when asking ImageUrlHelper for a row's image URL.
	 */
	private static final int sItemImageSquare = MyApplication.getApplication()
		.getResources()
		.getDimensionPixelSize(R.dimen.commit_header_square);
	/**
	 * false means checkout mode, true means delete mode; onClick, checkAll, set_getlvState, the
	 * server callback and getView all branch on it.
	 */
	public boolean isEdit = false;
	public Dialog mDialogLoad;
	public LinearLayout noData_Layout_images;
	public LinearLayout shopping_cart_cheackLv;
	public LinearLayout shopping_cart_getlv;
	public TextView shopping_cart_price;
	public TextView tv_closing;
	public CheckBox checkBox_all;
	private ShoppingCartAdapter ScAdapter;
	private TextView topBar_rightTv;
	private ImageView topBar_leftIv;
	private TextView topBar_titleTv;
	private TextView tv_heji;
	private ListView lv_shopping_cart;
	/**
	 * Stays null until the first successful load, which is why the top-right click checks it.
	 */
	private CartResult mCartInfo;
	/**
	 * Row index set when a row's info area is tapped, then read by the spec listener and by
	 * onActivityResult.
	 */
	private int mCurrentSpecPosition;
	private List<CartResult.CartItem> mCartList = new ArrayList<>();
	/**
	 * Same length and order as mCartList; on a checkout-mode sync this whole list is what the
	 * server receives.
	 */
	private List<SyncCartParamItem> mListSync = new ArrayList<>(); // 用来同步的List
	/**
	 * Same length as mCartList, with every entry reset to false after each server answer.
	 */
	private Boolean[] mMarkDelete = new Boolean[0]; // 用来标记是否要删除
	/**
	 * Running count of true entries in mMarkDelete, changed by one on each toggle rather than
	 * recounted.
	 */
	private int delCount = 0;
	/**
	 * Set after the spec screen returns so the following onResume does not fetch the cart again.
	 */
	private boolean dontUpdateResume = false;
	private DataListener<CartResult> mCartListener = new DataListener<CartResult>() {

		@Override
		public void onFailure(int errorCode, String message) {
			ToastUtil.show("购物列表获取失败");
			mDialogLoad.dismiss();
		}

		@Override
		public void onSucess(boolean isLocal, CartResult cartResult) {
			// Dismissed before the null check, so a null result also closes the dialog through
			// onFailure.
			mDialogLoad.dismiss();

			if (cartResult == null) {
				onFailure(0, "数据为空");
				return;
			}

			mCartInfo = cartResult;
			// A null list from the server becomes an empty list, so later size() calls and
			// getCount work.
			mCartList = mCartInfo.list;
			if (mCartList == null) {
				mCartList = new ArrayList<>();
			}

			// Discarded because the sync entries are rebuilt from the fresh server rows below.
			mListSync.clear();

			if (mCartList != null) {
				lv_shopping_cart.setVisibility(View.VISIBLE);
				noData_Layout_images.setVisibility(View.GONE);
				// Rebuilding the marks after every answer drops any delete selection, and delCount
				// goes back to 0 to match.
				mMarkDelete = new Boolean[mCartList.size()];
				CartResult.CartItem orginalItem;
				SyncCartParamItem syncItem;
				for (int i = 0; i < mCartList.size(); i++) {
					orginalItem = mCartList.get(i);
					syncItem = new SyncCartParamItem();
					syncItem.count = orginalItem.count;
					syncItem.isChecked = orginalItem.isCheck;
					syncItem.specId = orginalItem.specId;
					mListSync.add(syncItem);
					mMarkDelete[i] = false;
				}
				delCount = 0;
			}

			// An empty cart hides the list and shows the no-data layout.
			if (mCartList == null || mCartList.isEmpty()) {
				lv_shopping_cart.setVisibility(View.GONE);
				noData_Layout_images.setVisibility(View.VISIBLE);
			}

			// When a reload arrives in delete mode, such as after a deletion, nothing is marked,
			// so the button is disabled and shows a count of 0.
			if (isEdit) {
				shopping_cart_getlv.setEnabled(false);
				tv_closing.setText("删除 (0)");
				checkBox_all.setChecked(false);
				shopping_cart_price.setText("¥" + mCartInfo.totalAmount);
				shopping_cart_getlv.setBackgroundColor(getResources().getColor(R.color.sc_disable));
			} else {
				tv_closing.setText("结算 (" + mCartInfo.checkedCount + ")");
				shopping_cart_price.setText("¥" + mCartInfo.totalAmount);
				set_getlvState(mCartInfo.checkedCount);

				// checkedCount is a String, parsed here; for example, 3 rows and checkedCount "3"
				// leave select-all checked.
				set_checkAllState(mCartList.size(), Integer.valueOf(mCartInfo.checkedCount));
			}

			ScAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 根据选择的商品个数设置底部按钮状态
	 */
	private void set_getlvState(String content) {
		// content must be a decimal integer string; for example, "0" greys out the bottom button
		// and disables it, and "2" enables it.
		if (Integer.parseInt(content) > 0) {
			shopping_cart_getlv.setBackgroundColor(getResources().getColor(R.color.sc_enable));
			shopping_cart_getlv.setEnabled(true);
		} else {
			shopping_cart_getlv.setBackgroundColor(getResources().getColor(R.color.sc_disable));
			shopping_cart_getlv.setEnabled(false);
		}

		// In delete mode, select-all is also set from the number of marked rows against the number
		// of rows.
		if (isEdit) {
			set_checkAllState(delCount, mCartList.size());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);

		mDialogLoad = FunctionUtil.createLoadingDialog(this, "正在获取购物车数据");
		findView();

		topBar_titleTv.setText("购物车");
		topBar_leftIv.setVisibility(View.VISIBLE);
		topBar_rightTv.setVisibility(View.VISIBLE);
		topBar_leftIv.setImageResource(R.drawable.btn_back);
		topBar_rightTv.setText("编辑");

		// The list is looked up here rather than in findView, and needs the adapter set before the
		// first load arrives.
		lv_shopping_cart = (ListView) findViewById(R.id.lv_shopping_cart);
		ScAdapter = new ShoppingCartAdapter(this);
		lv_shopping_cart.setAdapter(ScAdapter);
		setListeners();
	}

	@Override
	public void onBackPressed() {
		// In delete mode, Back returns to checkout mode with the server's counts instead of
		// closing the screen.
		if (isEdit) {
			topBar_rightTv.setText("编辑");
			tv_closing.setText("结算 (" + mCartInfo.checkedCount + ")");
			set_getlvState(mCartInfo.checkedCount);
			set_checkAllState(mCartList.size(), Integer.valueOf(mCartInfo.checkedCount));
			shopping_cart_price.setVisibility(View.VISIBLE);
			tv_heji.setVisibility(View.VISIBLE);
			isEdit = false;
			ScAdapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 初始化View
	 */
	private void findView() {
		topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
		topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
		topBar_rightTv = (TextView) findViewById(R.id.top_bar_right_text);
		tv_heji = (TextView) findViewById(R.id.tv_heji);
		shopping_cart_cheackLv = (LinearLayout) findViewById(R.id.shopping_cart_cheackLv);
		shopping_cart_getlv = (LinearLayout) findViewById(R.id.shopping_cart_getlv);
		noData_Layout_images = (LinearLayout) findViewById(R.id.noData_Layout_images);
		shopping_cart_price = (TextView) findViewById(R.id.shopping_cart_price);
		tv_closing = (TextView) findViewById(R.id.tv_closing);
		checkBox_all = (CheckBox) findViewById(R.id.checkbox_all);
	}

	/**
	 * 初始化监听
	 */
	private void setListeners() {
		shopping_cart_cheackLv.setOnClickListener(this);
		shopping_cart_getlv.setOnClickListener(this);
		topBar_leftIv.setOnClickListener(this);
		topBar_rightTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopping_cart_cheackLv:
			if (mCartList == null || mCartList.isEmpty()) {
				ToastUtil.show("购物车没有商品");
				return;
			}

			// The whole check area is the click target, so the checkbox is flipped by hand and its
			// new state drives checkAll.
			if (checkBox_all.isChecked()) {
				checkBox_all.setChecked(false);
			} else {
				checkBox_all.setChecked(true);
			}
			checkAll(checkBox_all.isChecked());
			break; // 标记已选中

		case R.id.shopping_cart_getlv:
			if (isEdit) {
				// The rows stay in mListSync until the server's answer rebuilds it, so a failed
				// sync leaves the list and its marks as they were.
				List<SyncCartParamItem> listRemain = new ArrayList<>(mListSync);
				// 从后向前删除避免角标越界
				for (int i = mMarkDelete.length - 1; i >= 0; i--) {
					// Example: marks [false, true, true] on three rows remove index 2, then index
					// 1, leaving only row 0.
					if (mMarkDelete[i])
						listRemain.remove(i);
				}
				// 只有发生变化时才同步
				if (mMarkDelete.length != listRemain.size()) {
					// With no rows marked the sizes match and nothing is sent; otherwise the
					// server answer rebuilds the list through mCartListener.
					mDialogLoad.show();
					CartHelper.syncCart(listRemain, new WeakReference<DataListener<CartResult>>(mCartListener));
				}
			} else {
				// 检查登录并跳转
				LoginManager.getInstance().checkLoginAndJump(this, OrdinaryCommitActivity.class);
				finish();
			}
			break;

		case R.id.top_bar_left_img:
			finish();
			break;

		case R.id.top_bar_right_text:
			// Both mode switches read the server counts in mCartInfo, so they need a completed
			// load.
			if (mCartInfo == null){
				ToastUtil.show("购物车数据为空");
				return;
			}
			if (isEdit) {
				topBar_rightTv.setText("编辑");
				tv_closing.setText("结算 (" + mCartInfo.checkedCount + ")");
				set_getlvState(mCartInfo.checkedCount);
				set_checkAllState(mCartList.size(), Integer.valueOf(mCartInfo.checkedCount));
				shopping_cart_price.setVisibility(View.VISIBLE);
				tv_heji.setVisibility(View.VISIBLE);
				isEdit = false;
			} else {
				topBar_rightTv.setText("完成");
				tv_closing.setText("删除 (" + delCount + ")");
				// delCount is turned into a String so that set_getlvState, which takes the
				// server's string count, can be reused.
				set_getlvState(String.valueOf(delCount));
				set_checkAllState(delCount, mCartList.size());
				shopping_cart_price.setVisibility(View.INVISIBLE);
				tv_heji.setVisibility(View.INVISIBLE);
				isEdit = true;
			}
			ScAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * 设置全选按钮状态
	 */
	private void set_checkAllState(int checkedCount, int totalCount) {
		// An empty cart (0 of 0) leaves select-all unchecked, although the counts are equal.
		if (checkedCount == totalCount && totalCount == 0) {
			checkBox_all.setChecked(false);
		} else if (checkedCount == totalCount) {
			checkBox_all.setChecked(true);
		} else {
			checkBox_all.setChecked(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		/*如果是从规格页面返回，不再重新拉取接口*/
		if (!dontUpdateResume) {
			// Runs on first display and on every return to the screen, except the one right after
			// the spec screen.
			mDialogLoad.show();
			CartHelper.getCartList(new WeakReference<DataListener<CartResult>>(mCartListener));
		}
		// Only the resume right after the spec screen skips the reload.
		dontUpdateResume = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK) {
			LogHelper.e(TAG, "resultCode != RESULT_OK");
		} else if (data == null) {
			LogHelper.e(TAG, "data == null");
		} else {
			// The result object comes from the returned extras under BUNDLE_KEY_RESULT.
			SpecificationFragmentResult result = (SpecificationFragmentResult) data.getExtras()
				.get("BUNDLE_KEY_RESULT");
			SyncCartParamItem itemNew = new SyncCartParamItem();
			// Keeps the row's checked state and takes the new spec id and quantity from the spec
			// screen.
			SyncCartParamItem itemOld = mListSync.get(mCurrentSpecPosition);
			itemNew.isChecked = itemOld.isChecked;
			itemNew.specId = result.specificationId;
			itemNew.count = String.valueOf(result.quality);
			mListSync.set(mCurrentSpecPosition, itemNew);
			syncToServer();
			// The sync's answer refreshes the list through mCartListener, so the reload in
			// onResume is not needed.
			dontUpdateResume = true;
		}
	}

	/**
	 * 依据mListSync同步到服务器
	 */
	private void syncToServer() {
		mDialogLoad.show();
		// Sends the whole sync list, not just the changed row; the screen updates when
		// mCartListener gets the answer.
		CartHelper.syncCart(mListSync, new WeakReference<DataListener<CartResult>>(mCartListener));
	}

	/**
	 * 全选
	 */
	private void checkAll(boolean isChecked) {
		// When checking, the counter restarts at 0 and ends at the row count; when clearing, it
		// drops by one per row, so it reaches 0 only if it started at the row count.
		if (isEdit) { // 编辑模式下
			// 初始化
			if (isChecked)
				delCount = 0;
			for (int i = 0; i < mMarkDelete.length; i++) {
				mMarkDelete[i] = isChecked;
				if (mMarkDelete[i])
					delCount++;
				else
					delCount--;
			}
			ScAdapter.notifyDataSetChanged();
			tv_closing.setText("删除 (" + delCount + ")");
			set_getlvState(String.valueOf(delCount));
		} else {
			// In checkout mode, every row's checked flag is set and sent; the totals come back
			// from the server.
			for (SyncCartParamItem item : mListSync) {
				item.isChecked = isChecked;
			}
			syncToServer();
		}
	}

	/**
	 * 购物列表adapter
	 */
	public class ShoppingCartAdapter extends BaseAdapter {
		/**
		 * Created on the first info-area tap and reused after that.
		 */
		Dialog mProgressDialog;
		private Activity activity;
		/**
		 * The last specification fetched for the tapped row, passed on to the spec screen.
		 */
		private CommodityModel.Specification mSpecification;
		private DataListener<CommodityModel.Specification> mSpecificationListener = new DataListener<CommodityModel.Specification>() {

			@Override
			public void onFailure(int errorCode, String message) {
				ToastUtil.show("获取失败");
				mProgressDialog.dismiss();
			}

			@Override
			public void onSucess(boolean isLocal, CommodityModel.Specification specificationResult) {
				// onFailure also dismisses the progress dialog, so a null result does not leave it
				// showing.
				if (specificationResult == null) {
					onFailure(0, "数据为空");
				} else {
					mProgressDialog.dismiss();
					mSpecification = specificationResult;
					// 显示规格界面
					Intent intent = new Intent(activity, SpecificationActivity.class);
					SpecificationFragmentParam param = new SpecificationFragmentParam();
					param.mMode = SpecificationFragmentParam.BUNDLE_VALUE_MODE_FROM_CART;
					param.mSpecification = mSpecification;
					// The spec screen opens with the tapped row's name, price, code, current spec
					// id and quantity preselected.
					param.mName = mCartList.get(mCurrentSpecPosition).name;
					param.mPrice = String.valueOf(mCartList.get(mCurrentSpecPosition).price);
					param.mCode = mCartList.get(mCurrentSpecPosition).code;
					param.mResult = new SpecificationFragmentResult();
					param.mResult.specificationId = mCartList.get(mCurrentSpecPosition).specId;
					// A count that cannot be parsed is logged, and quality keeps whatever the new
					// result object holds.
					try {
						param.mResult.quality = Integer.parseInt(mCartList.get(mCurrentSpecPosition).count);
					} catch (NumberFormatException nfe) {
						LogHelper.e(TAG, nfe);
					}
					intent.putExtra("BUNDLE_KEY", param);
					// Started from the activity so that the result arrives in
					// ShoppingCartActivity.onActivityResult.
					activity.startActivityForResult(intent, REQUEST_CODE_SPECIFICATION);
					activity.overridePendingTransition(R.anim.slide_in, 0);
				}
			}
		};

		/**
		 * @param activity 活动界面
		 */
		public ShoppingCartAdapter(Activity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// Returns 0 before any load or when the list is null.
			return mCartList == null ? 0 : mCartList.size();
		}

		@Override
		public CartResult.CartItem getItem(int i) {
			// Reads from the server result's list, which after a load is the same list that
			// mCartList holds unless it was null.
			return mCartInfo.list.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {

			// Recycled row views are reused, so every field and listener below is set again for
			// the new position.
			if (view == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				view = inflater.inflate(R.layout.item_shopping_cart, viewGroup, false);
			}

			// 描述信息
			RelativeLayout rl_infos = (RelativeLayout) view.findViewById(R.id.rl_infos);
			LinearLayout ll_goodsInfo = (LinearLayout) view.findViewById(R.id.ll_goodsInfo);
			ImageView iv_shopping_cart_icon = (ImageView) view.findViewById(R.id.iv_shopping_cart_icon);
			TextView tv_goodsName = (TextView) view.findViewById(R.id.tv_goodsName);
			TextView tv_goodsInfo = (TextView) view.findViewById(R.id.tv_goodsInfo);
			TextView tv_goodsNum = (TextView) view.findViewById(R.id.tv_goodsNum);
			TextView tv_goodsRealPrice = (TextView) view.findViewById(R.id.tv_goodsRealPrice);
			TextView tv_Price = (TextView) view.findViewById(R.id.tv_Price);
			// Tapping the goods info opens the detail screen for this row's product code.
			ll_goodsInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					intent.setClass(activity, CommodityDetailActivity.class);
					bundle.putString("BUNDLE_KEY_PARAM", mCartList.get(i).code);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			// 选择区域
			CheckBox checkbox_shopping_cart = (CheckBox) view.findViewById(R.id.checkbox_shopping_cart);
			// The old listener is removed first so that restoring the state of a recycled view
			// does not count a mark or trigger a sync.
			checkbox_shopping_cart.setOnCheckedChangeListener(null);
			if (isEdit) {
				// Delete mode shows the row's delete mark; checkout mode shows its checked flag in
				// mListSync.
				checkbox_shopping_cart.setChecked(mMarkDelete[i]);
			} else {
				checkbox_shopping_cart.setChecked(mListSync.get(i).isChecked);
			}
			checkbox_shopping_cart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isEdit) {
						// Example: marking two rows moves the button text from "删除 (0)" to "删除
						// (2)" and enables the button.
						mMarkDelete[i] = isChecked;
						if (mMarkDelete[i])
							delCount++;
						else
							delCount--;
						tv_closing.setText("删除 (" + delCount + ")");
						set_getlvState(String.valueOf(delCount));
					} else {
						// Only this row's flag changes, but syncToServer sends every row.
						SyncCartParamItem item = mListSync.get(i);
						item.isChecked = isChecked;
						syncToServer();
					}
				}
			});

			String url = ImageUrlHelper.checkUrl(mCartList.get(i).image, sItemImageSquare, sItemImageSquare);
			ImageLoader.getInstance()
				.displayImage(url, iv_shopping_cart_icon, DisplayImageOptionsUnits.getIns().displayImageOptions());
			tv_goodsName.setText(mCartList.get(i).name);
			tv_goodsInfo.setText(mCartList.get(i).specValue);
			tv_goodsNum.setText("X " + mCartList.get(i).count);
			tv_goodsRealPrice.setText("¥" + mCartList.get(i).price);
			// A null market price hides the field but keeps its space (INVISIBLE).
			if (mCartList.get(i).marketPrice != null) {
				tv_Price.setVisibility(View.VISIBLE);
				tv_Price.setText("¥" + mCartList.get(i).marketPrice);
				// The strike-through flag is OR'd into the existing flags, and stays set on the
				// paint when the view is recycled.
				tv_Price.getPaint().setFlags(tv_Price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				tv_Price.setVisibility(View.INVISIBLE);
			}

			rl_infos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Specification editing is offered only in checkout mode.
					if (!isEdit) {
						if (mProgressDialog == null) {
							mProgressDialog = FunctionUtil.createLoadingDialog(activity, "获取规格数据");
						}

						mProgressDialog.show();
						// The position is recorded before the request so that the listener and
						// onActivityResult act on this row.
						mCurrentSpecPosition = i;
						CommodityDataHelper.getSpecification(mCartList.get(i).code,
							new WeakReference<DataListener<CommodityModel.Specification>>(mSpecificationListener));
					}
				}
			});
			return view;
		}
	}
}
