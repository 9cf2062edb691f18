/*
 * BaseAdapter base that returns a null item and id 0 for every position, leaving subclasses to
 * supply getCount and getView.
 */
package com.example.csmall.ui;

import android.widget.BaseAdapter;

/**
 * 只用写getView和getCount的adapter
 */
abstract public class SimpleAdapter extends BaseAdapter {
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
