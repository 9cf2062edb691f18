/*
 * Lets the user pick one value for each commodity specification, shows the matching stock's price
 * and returns the choice to the host activity. onCreateView reads a SpecificationFragmentParam
 * from the arguments. It then either builds defaults or restores an earlier result from its stock
 * id. After that, mResult.mMap and mStock track the current selection. Each outer list row is one
 * key with a grid of toggle buttons. A tap updates the map, looks up the stock for the new
 * combination and refreshes the price. Confirm checks stock against the requested quantity before
 * calling FragmentListener.onFinish.
 */
package com.example.csmall.business.specification;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.csmall.LogHelper;
import com.example.csmall.R;
import com.example.csmall.Util.DebugHelper;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.business.dao.mall.CommodityDataHelper;
import com.example.csmall.business.decisiontree.SpecificationImageHelper;
import com.example.csmall.business.network.ImageUrlHelper;
import com.example.csmall.module.mall.SpecificationFragmentParam;
import com.example.csmall.module.mall.SpecificationFragmentResult;
import com.example.csmall.ui.SimpleAdapter;
import com.example.csmall.ui.fragmentmanage.FragmentListener;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 商品通用规格界面.
 */
public class OrdinarySpecificationFragment extends Fragment {
	/**
	 * Argument key under which the caller stores the SpecificationFragmentParam.
	 */
	public static final String BUNDLE_KEY = "BUNDLE_KEY";
	/**
	 * Key of the SpecificationFragmentResult inside the Bundle passed to onFinish.
	 */
	public static final String BUNDLE_KEY_RESULT = "BUNDLE_KEY_RESULT";
	private static final String TAG = "SpecificationFragment";
	//ui
	private ImageView ivHead;
	protected TextView tvConfirm;
	protected TextView tvPrice;

	//data input
	private SpecificationFragmentParam mParam;
	private SpecificationData mData;
	private SpecificationImageHelper mSpecificationHelper;
	
	/**
	 * Set in onAttach and cleared in onDetach; confirm calls it, so confirming needs the fragment
	 * attached.
	 */
	protected FragmentListener mListener;
	// data output
	protected SpecificationFragmentResult mResult = new SpecificationFragmentResult();
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * 当前选中规格对应的库存
	 */
	protected IStock mStock;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement FragmentListener, or this cast throws
		// ClassCastException.
		mListener = (FragmentListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//入参arguments是SpecificationFragmentParam
		if (getArguments() == null) {
			// Returning null gives the fragment no view; every early return below leaves the
			// screen empty.
			LogHelper.e(TAG, "getArguments() == null");
			return null;
		}
		mParam = getArguments().getParcelable(BUNDLE_KEY);
		if (mParam == null) {
			LogHelper.e(TAG, "mParam == null");
			Log.i(TAG, "mParam");
			return null;
		}
		mData = mParam.getSpecData();

		// With no earlier result, defaults are the first value of every key. Otherwise the map is
		// rebuilt from the saved specificationId, so the map and the id agree.
		if (mParam.mResult == null) {
			//每项规格取第一个值作为默认值
			//根据默认值查表
			mResult.mMap = mData.generateResult();
			// The default combination may have no stock row; then mStock stays null and the check
			// below stops here.
			mStock = mData.findStock(mResult.mMap);
			if (mStock != null) {
				mResult.specificationId = mStock.getId();
			}
		} else {
			//使用已有的选择结果
			mResult = mParam.mResult;
			//根据已有id查表
			mStock = mData.findStock(mResult.specificationId);
			if (mStock == null) {
				LogHelper.e(TAG, "mStock == null");
				return null;
			}
			//构建默认值map
			mResult.mMap = mData.generateMap(mResult.specificationId);
		}
		// Reached as null only from the default branch, when its lookup missed.
		if (mStock == null) {
			LogHelper.e(TAG, "mStock == null");
			return null;
		}
		View v = inflater.inflate(R.layout.fragment_specification, container, false);

		//确定按钮
		tvConfirm = (TextView) v.findViewById(R.id.tv_specification_confirm);


		//规格List
		ListView lvSpecification = (ListView) v.findViewById(R.id.lv_specification);

		//标题
		TextView tvName = (TextView) v.findViewById(R.id.tv_specification_name);
		//价格
		tvPrice = (TextView) v.findViewById(R.id.tv_specification_price);

		//取消
		View vCancel = v.findViewById(R.id.v_specification_cancel);

		//头像
		ivHead = (ImageView) v.findViewById(R.id.iv_commodity_head);
		vCancel.setOnClickListener(mClickListener);
		tvConfirm.setOnClickListener(mClickListener);

		tvName.setText(mParam.mName);
		// updatePrice needs tvPrice and a non-null mStock, both set above, so it must come after
		// them.
		updatePrice();
		// One row per key; mKeys[i] and mPossibleValue.get(i) share the same index i.
		lvSpecification.setAdapter(new SimpleAdapter() {
			@Override
			public int getCount() {
				return mData.mKeys.length;
			}

			@Override
			public View getView(final int i, View view, ViewGroup viewGroup) {
				//规格名字
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.item_specification, viewGroup, false);
				}

				final TextView tvKey = (TextView) view.findViewById(R.id.tv_item_specification_key);
				final TextView tvValue = (TextView) view.findViewById(R.id.tv_item_specification_value);
				tvKey.setText(mData.mKeys[i]);
				//规格值
				final GridView gvValues = (GridView) view.findViewById(R.id.gv_item_specification_value);
				// Grid adapter for one key. mChecked is the index of the selected value and falls
				// back to 0 when the current map value is null or not among the values. Matching
				// ignores case: default "red" against ["Blue", "Red"] gives mChecked 1.
				class SpecificationValueAdapter extends SimpleAdapter {
					private int mChecked = 0;
					private final String key;
					private final String[] values;

					public SpecificationValueAdapter(String valueDefault, String key, String[] values) {
						this.key = key;
						this.values = values;
						if (valueDefault == null) return;
						for (int i = 0; i < values.length; ++i) {
							if (valueDefault.equalsIgnoreCase(values[i])) {
								mChecked = i;
								return;
							}
						}
					}

					@Override
					public int getCount() {
						return values.length;
					}

					@Override
					public View getView(final int i, View view, ViewGroup viewGroup) {
						if (view == null) {
							view = LayoutInflater.from(getActivity()).inflate(R.layout.item_specification_value, viewGroup, false);
						}
						// The cast requires the root of item_specification_value to be a
						// ToggleButton.
						ToggleButton tb = (ToggleButton) view;
						tb.setText(values[i]);
						// On and off texts are set to the value because setChecked replaces the
						// button text with textOn or textOff.
						tb.setTextOff(values[i]);
						tb.setTextOn(values[i]);

						// The listener is rebound on every bind because grid items are recycled,
						// and it captures this bind's position i.
						tb.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								tvValue.setText(values[i]);
								//更新GirdView
								mChecked = i;
								// Redraws the grid so only the button at the new mChecked shows as
								// checked.
								notifyDataSetChanged();
								//更新数据
								mResult.mMap.put(key, values[i]);
								// The map is updated before the lookup. When the new combination
								// has no row, mStock becomes null and confirm is refused by
								// checkStorageAndToast until a combination with a row is picked.
								mStock = mData.findStock(mResult.mMap);
								if (mStock == null) {
									LogHelper.e(TAG, "不存在改规格。mStock == null");
								} else {
									// specificationId and price change only on a hit, so after a
									// miss they still describe the last combination that had a
									// row.
									mResult.specificationId = mStock.getId();
									updatePrice();
								}
							}
						});

						//默认选中
						if (i == mChecked) {
							// The checked state is reapplied on each bind, and the selected value
							// is also written into the row's tvValue label.
							tb.setChecked(true);
							tvValue.setText(values[i]);
						} else {
							tb.setChecked(false);
						}
						return view;
					}
				}
				// Preselects the value that mResult.mMap already holds for this key.
				gvValues.setAdapter(new SpecificationValueAdapter(mResult.mMap.get(mData.mKeys[i]),
									mData.mKeys[i], mData.mPossibleValue.get(i)));

				return view;
			}
		});
		setHeadDefault();
		return v;
	}

	private void setHeadDefault() {
		// Loads the commodity's default local image, found by code and id, into the header.
		String imageUrl = ImageUrlHelper.checkUrl(
				CommodityDataHelper.getLocalCommodityImageDefaultString(mParam.mCode, mParam.mId), 0);
		mImageLoader.displayImage(imageUrl,ivHead);
	}

	/**
	 * Returns false and shows a toast when stock is below mResult.quality. Example: stock 2 with
	 * quality 3 is refused, and stock 3 with quality 3 passes. A missing mStock or mResult throws
	 * in debuggable builds and only logs otherwise.
	 */
	private boolean checkStorageAndToast() {
		if (mStock == null || mResult == null) {
			if (DebugHelper.isDebuggable()) {
				throw new RuntimeException("mStock == null || mResult == null");
			} else {
				LogHelper.e(TAG, "mStock == null || mResult == null");
				return false;
			}
		}
		if (mStock.getStock() < mResult.quality) {
			ToastUtil.show("库存不足");
			LogHelper.e(TAG, "库存不足：" + mStock.getStock() + " mResult.quality:" + mResult.quality);
			return false;
		}
		return true;
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			//数据填入Bundle
			Bundle result = new Bundle();
			result.putParcelable(BUNDLE_KEY_RESULT, mResult);
			switch (view.getId()) {
				// Cancel closes the screen with no result; confirm hands back the current mResult once
				// checkStorageAndToast passes.
				case R.id.v_specification_cancel:
					// Cancel finishes the whole host activity, not just this fragment.
					getActivity().finish();
					break;
				case R.id.tv_specification_confirm:
					if (checkStorageAndToast()) {
						mListener.onFinish(OrdinarySpecificationFragment.this, result);
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 更新规格后跟新价格Ui
	 */
	public void updatePrice() {
		// Shows the stock's price string. mStock is non-null here because both callers run only
		// after a successful lookup.
		tvPrice.setText(String.valueOf(mStock.getPrice()));
	}

}
