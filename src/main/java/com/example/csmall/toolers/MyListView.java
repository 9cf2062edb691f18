package com.example.csmall.toolers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for use inside a scrolling parent or another list row: it measures the height of all
 * its rows, so every row shows and the parent does the scrolling.
 */
public class MyListView extends ListView {

	/** The height spec that lets a list measure all its rows (MyGridView uses it too). */
	static final int ALL_ROWS = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
			MeasureSpec.AT_MOST);

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, ALL_ROWS);
	}
}
