/*
 * LinearLayout that, instead of recycling rows, asks the adapter for every row with a null
 * convertView and adds them all as children in order. setAdapter rebuilds immediately; since no
 * data observer is registered, notifyChange must be called again after the data changes.
 */
package com.example.csmall.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 用LinearLayout装BaseAdapter的全部item, 一次显示全部内容的列表.
 */
public class DisplayAllListView extends LinearLayout {

    private BaseAdapter adapter;
    private MyOnItemClickListener onItemClickListener;

    public DisplayAllListView(Context context) {
        super(context);
    }

    public void notifyChange() {
        removeAllViews();
        // Needs an adapter: calling this before setAdapter throws NullPointerException.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // Passing this as the parent lets row views build layout params for this LinearLayout.
            View v = adapter.getView(i, null, this);
            addView(v, position);
        }
    }

    public DisplayAllListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        notifyChange();
    }

    public void setOnItemClickListener(MyOnItemClickListener onClickListener) {
        this.onItemClickListener = onClickListener;
    }

    public interface MyOnItemClickListener {
        void onItemClick(ViewGroup parent, View view, int position, Object data);
    }
}
