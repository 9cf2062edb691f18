/*
 * Fragment base that only adds a protected error flag for subclasses.
 */
package com.example.csmall.ui;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    // 本页面是否出错
    protected boolean mIsError;
}
