/*
 * Inflates the diamond detail layout into the base commodity fragment and binds its
 * pull-to-refresh image area and info list. When the base marks an error, it returns null and no
 * view is created.
 */
package com.example.csmall.module.mall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.csmall.R;
import com.example.csmall.ui.view.DisplayAllListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class DiamondFragment extends CommodityFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view  = null;
		if (mIsError) {
			return view;
		}
		view = inflater.inflate(R.layout.layout_diamond, container, false);

		mPullToRefreshBase = (PullToRefreshBase) view
				.findViewById(R.id.lv_commodity_image);
		lvCommodityInfo = (DisplayAllListView) view
				.findViewById(R.id.lv_commodity_info);
		return view;
	}

}
