package com.example.csmall.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The comment list of a product: a pull-to-refresh ListView (pull down and pull up with
 * setMode(BOTH)), set up from XML.
 */
public class CommentListView extends PullToRefreshListView {

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
