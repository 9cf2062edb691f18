package com.example.csmall.toolers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.example.csmall.ui.util.DensityUtil;

/**
 * 侧滑菜单: a HorizontalScrollView whose one child is a horizontal LinearLayout holding the menu
 * first and the content second. The menu takes the width less MENU_RIGHT_PADDING_DP, the content
 * the full width; closed, the view is scrolled past the menu so only the content shows.
 * isCehua says whether a finger drag may open the menu (the host sets it per tab); toggle() and
 * closeMenu() work either way. isOpen tells whether the menu is open.
 */
public class SlidingMenu extends HorizontalScrollView {
	/** Width (dp) of the strip of content left in sight while the menu is open. */
	private static final int MENU_RIGHT_PADDING_DP = 80;

	public boolean isCehua = true;
	public boolean isOpen = false;

	private int mMenuWidth;
	private int mRightPadding;
	/** A touch that began on the content strip of an open menu closes the menu when let go. */
	private boolean mTouchOnContent;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRightPadding = DensityUtil.dip2px(MENU_RIGHT_PADDING_DP);
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getChildCount() > 0) {
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			int width = MeasureSpec.getSize(widthMeasureSpec);
			if (width == 0) {
				width = getResources().getDisplayMetrics().widthPixels;
			}
			mMenuWidth = width - mRightPadding;
			if (wrapper.getChildCount() > 1) {
				wrapper.getChildAt(0).getLayoutParams().width = mMenuWidth;
				wrapper.getChildAt(1).getLayoutParams().width = width;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			scrollTo(isOpen ? 0 : mMenuWidth, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isCehua && !isOpen) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchOnContent = isOpen && ev.getX() > mMenuWidth - getScrollX();
			if (mTouchOnContent) {
				// The content strip of an open menu does not take taps; they close the menu.
				super.onInterceptTouchEvent(ev);
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isCehua && !isOpen) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Let go, the menu settles on whichever side is nearer; a tap on the content strip
			// closes it.
			if (mTouchOnContent || getScrollX() > mMenuWidth / 2) {
				closeMenu();
			} else {
				openMenu();
			}
			mTouchOnContent = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void openMenu() {
		isOpen = true;
		smoothScrollTo(0, 0);
	}

	public void closeMenu() {
		isOpen = false;
		smoothScrollTo(mMenuWidth, 0);
	}

	/**
	 * Opens a closed menu, closes an open one.
	 */
	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}
}
