/*
 * Holds a container top and height in static fields that setters fill and getters read back. The
 * getters treat zero or negative as uninitialised: debuggable builds throw, other builds log and
 * return 0. getContainerHeightMinusCart subtracts the cart_height dimension from the stored
 * height, and getHeightStatusAction reads the top offset of an activity's content view.
 */
package com.example.csmall.ui.util;

import android.app.Activity;
import android.content.Context;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.DebugHelper;

/**
 * 关于空间的工具类
 */
public class SpaceUtil {
    private static final String TAG = "SpaceUtil";
    // 保存的容器顶端值
    private static int sContainerTop;
    // 容器的高度
    private static int sContainerHeight;

    /**
     * 保存容器顶端值
     */
    public static void setContainerTop(int top) {
        sContainerTop = top;
        LogHelper.i(TAG, "setContainerTop:" + sContainerTop);
    }

    /**
     * 保存容器的高度
     */
    public static void setContainerHeight(int height) {
        sContainerHeight = height;
        LogHelper.i(TAG, "setContainerHeight:" + height);
    }

    /**
     * 获取保存的容器顶端值，未初始化时返回0（调试包中抛出异常）
     */
    public static int getContainerTop() {
        int temp;
        // Zero counts as unset as well, since a static int starts at 0 before any setter runs; a
        // stored negative is rejected the same way.
        if (sContainerTop <= 0) {
            if (DebugHelper.isDebuggable()) {
                throw new RuntimeException("sContainerTop没有适当的初始化：sContainerTop：" + sContainerTop);
            }
            LogHelper.e(TAG, "sContainerTop没有适当的初始化：sContainerTop:" + sContainerTop);
            temp = 0;
        } else {
            temp = sContainerTop;
        }
        return temp;
    }

    /**
     * 获取容器的高度，未初始化时返回0（调试包中抛出异常）
     */
    public static int getContainerHeight() {
        int temp;
        if (sContainerHeight <= 0) {
            if (DebugHelper.isDebuggable()) {
                throw new RuntimeException("sContainerHeight没有适当的初始化：sContainerHeight：" + sContainerHeight);
            }
            LogHelper.e(TAG, "sContainerHeight没有适当的初始化：setContainerHeight:" + sContainerHeight);
            temp = 0;
        } else {
            temp = sContainerHeight;
        }
        return temp;
    }

    /**
     * 获取容器的高度减去购物车的高度
     */
    public static int getContainerHeightMinusCart() {
        Context context = MyApplication.getApplication();
        // 购物车的高度
        int heightCart = context.getResources().getDimensionPixelSize(R.dimen.cart_height);
        // Example: stored height 1000 px and cart_height 120 px give 880; in a release build with
        // no height stored, the 0 fallback yields -120.
        return getContainerHeight() - heightCart;
    }

    /**
     * * 获取状态栏和actionbar高度<br>
     **/
    public static int getHeightStatusAction(Activity activity) {
        // 查找content区域显示的Top位置（即状态栏和actionbar高度）
        int top = activity.getWindow().findViewById(android.R.id.content).getTop();
        LogHelper.i(TAG, "getHeightStatusAction:" + top);
        return top;
    }

}
