/*
 * Builds a ViewPager that fills the layout and a centred row of dots pinned 8dp above its bottom
 * edge. setupLayoutByViews refills the shared mViews list, wires a click listener per page,
 * rebuilds the dots, then attaches a fresh adapter that reads pages from that same list by index.
 * Swipes reach refreshIndicator through the page listener, which lights the dot whose index
 * matches the page.
 */
package com.example.csmall.toolers;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.csmall.R;
import com.example.csmall.ui.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of views with a row of dots along its bottom edge; the dot of the page shown is lit.
 * A tap on a page is reported with the page view and its index.
 */
public class ImageIndicatorView extends RelativeLayout {
	private ViewPager mViewPager;
	private LinearLayout mIndicatorLayout;
	/**
	 * Read by index by both the pager adapter and the click listeners, so it is refilled in place,
	 * never replaced.
	 */
	private final List<View> mViews = new ArrayList<View>();
	private OnItemClickListener mOnItemClickListener;

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		mIndicatorLayout = new LinearLayout(context);
		mIndicatorLayout.setGravity(Gravity.CENTER);
		LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
		indicatorParams.bottomMargin = DensityUtil.dip2px(8);
		addView(mIndicatorLayout, indicatorParams);

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshIndicator(position);
			}
		});
	}

	/**
	 * Shows the given views as the pages, replacing any shown before, from the first page on.
	 */
	protected void setupLayoutByViews(List<View> views) {
		mViews.clear();
		mViews.addAll(views);
		for (int i = 0; i < mViews.size(); i++) {
			// A per-iteration copy of i, so each listener reports its own page: the third view
			// reports 2.
			final int position = i;
			mViews.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.OnItemClick(v, position);
					}
				}
			});
		}

		// Old dots go first, so calling again with fewer views leaves no stale dots.
		mIndicatorLayout.removeAllViews();
		// One page needs no dots.
		if (mViews.size() > 1) {
			for (int i = 0; i < mViews.size(); i++) {
				ImageView dot = new ImageView(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(6), DensityUtil.dip2px(6));
				params.setMargins(DensityUtil.dip2px(4), 0, DensityUtil.dip2px(4), 0);
				mIndicatorLayout.addView(dot, params);
			}
		}
		// A new adapter makes the pager drop the old pages and ask getCount afresh; dot 0 is lit
		// directly instead of waiting for a page-change report.
		mViewPager.setAdapter(new ViewsPagerAdapter());
		mViewPager.setCurrentItem(0);
		refreshIndicator(0);
	}

	private void refreshIndicator(int position) {
		// With zero or one page there are no dots and the loop does nothing; for three pages at
		// position 1, dots 0 and 2 get the normal image and dot 1 the focus image.
		for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
			((ImageView) mIndicatorLayout.getChildAt(i)).setImageResource(i == position
					? R.drawable.image_indicator_focus : R.drawable.image_indicator_normal);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	private class ViewsPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key, because instantiateItem returns the view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A view is a child of the container only between instantiateItem and destroyItem.
			View view = mViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Position is the page index in the list passed to setupLayoutByViews.
	 */
	public interface OnItemClickListener {
		void OnItemClick(View view, int position);
	}
}
