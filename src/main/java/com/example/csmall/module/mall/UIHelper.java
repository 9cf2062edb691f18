/*
 * Shared layout helpers for the commodity detail screen: the pull-to-refresh header labels and the
 * height left for the middle area.
 */
package com.example.csmall.module.mall;

import android.content.Context;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.ui.util.SpaceUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class UIHelper {

    public static void setPullTip(PullToRefreshBase view) {
        // The arguments (true, false) select only the start-side loading layout, so only the
        // header's pull and release labels change.
        ILoadingLayout listHeader = view.getLoadingLayoutProxy(true, false);
        listHeader.setPullLabel("继续查看商品大图");
        listHeader.setReleaseLabel("释放查看商品大图");
    }

    public static int getHeightMiddle() {
        Context context = MyApplication.getApplication();
        int height = (int)
                context.getResources().getDimensionPixelSize(R.dimen.commoditydetail_tab);
        int heightSeperatorBottom = (int)
                context.getResources().getDimensionPixelSize(R.dimen.commoditydetail_seperator);

        // E.g. a 1000px container height after the cart, a 48px tab and an 8px separator leave
        // 944px.
        return SpaceUtil.getContainerHeightMinusCart() - height - heightSeperatorBottom;
    }
}
