/*
 * A BGABanner whose view pager is added with a height equal to the screen width. Across a
 * full-width parent, this makes the banner square.
 */
package com.example.csmall.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.example.csmall.ui.util.DensityUtil;

public class SquareBanner extends BGABanner {
    public SquareBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViewPager(Context context) {
        //显式指定参数，这一步很重要
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Overrides the MATCH_PARENT height given above, so the pager's height follows the screen
        // width instead of the parent.
        layoutParams.height = DensityUtil.getScreenWidth(context);
        addView(mViewPager, layoutParams);
    }
}
