package com.example.csmall.module.mall;

import android.app.Activity;

import com.example.csmall.ui.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Base of the tabs under a product page. The host activity is told through mActivity when the
 * user pulls a tab down, and each tab puts its pull-to-refresh view in mPullToRefreshBase.
 */
public class TabFragment extends BaseFragment {

    /**
     * The host activity; it must implement FragmentScrollListener.
     */
    protected FragmentScrollListener mActivity;

    /**
     * The pull-to-refresh view of the tab, a list or a scroll view.
     */
    protected PullToRefreshBase mPullToRefreshBase;

    public TabFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentScrollListener) activity;
    }
}
