/*
 * Base adapter for a drop-down list that shows each item as one line of text, using
 * String.valueOf, so a null item shows as "null". setItems swaps in the caller's list and tells
 * observers to redraw; getCount, getItem and getView then read that list directly.
 */
package com.example.csmall.toolers.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list adapter: one text row per item, the item's toString().
 */
public abstract class SpinerAbstractSpinerAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mObjects = new ArrayList<T>();

    public SpinerAbstractSpinerAdapter(Context context) {
        mContext = context;
    }

    /** The items to show, in order; the list is shown again at once. */
    public void setItems(List<T> items) {
        // The caller's list itself is kept, so later changes the caller makes to it show up at the
        // next redraw. A null list makes getCount throw.
        mObjects = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id is not tied to an item once setItems changes
        // the order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a simple_list_item_1 view inflated once is reused, and only its text1
        // is set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1))
                .setText(String.valueOf(getItem(position)));
        return convertView;
    }
}
