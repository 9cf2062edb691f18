/*
 * A horizontal RadioGroup that init fills with one radio button per title. It uses each list index
 * as that button's view id and underlines the checked tab's text. Clicks go to the external
 * listener as that index, separately from the checked-change handling. Because ids 0..n-1 link
 * click ids, check() ids and mRBs positions, init must run before setChecked.
 */
package com.example.csmall.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.csmall.R;

import java.util.ArrayList;
import java.util.List;

public class TabHeader extends RadioGroup {
	private static final String TAG = "TabHeader";
	private List<RadioButton> mRBs = new ArrayList<>();
	private List<String> mTitles;
	private volatile boolean mCheckDirect = true;
	private OnClickListener mExternalClickListener;

	public interface OnClickListener {
		void onClick(int id);
	}

	public TabHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mExternalClickListener != null) {
				mExternalClickListener.onClick(v.getId());
			}
		}
	};

	public void init(List<String> titles) {
		this.mTitles = titles;
		for (int i = 0; i < titles.size(); i++) {
			RadioButton rb = (RadioButton) LayoutInflater.from(getContext())
					.inflate(R.layout.item_tab_header, this, false);
			// The index is used as the id so onCheckedChanged can compare checkedId with the list
			// position.
			rb.setId(i);
			rb.setText(titles.get(i));
			rb.setOnClickListener(mClickListener);
			mRBs.add(rb);
			addView(rb);
		}
		// check(0) runs before the listener is attached, so the first tab is not underlined until
		// a later check.
		check(0);
		OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < mRBs.size(); i++) {
					RadioButton rb = mRBs.get(i);
					if (i == checkedId) {
						// setFlags replaces the paint's whole flag set instead of adding the
						// underline to it.
						rb.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					} else {
						rb.getPaint().setFlags(0);
					}
				}
			}
		};
		setOnCheckedChangeListener(checkedChangeListener);
	}

	public void setChecked(int id) {
		check(id);
	}

	/**
	 * Overloads View's setter with this class's own interface, which receives the tab index rather
	 * than the View.
	 */
	public void setOnClickListener(OnClickListener listener) {
		mExternalClickListener = listener;
	}
}
