/*
 * Static helpers for the screen size in pixels and for dp-to-px conversion. The overloads without
 * a Context take the application from MyApplication.getApplication() and pass it on to the Context
 * versions. getScreenSize reads both sizes from the resources' DisplayMetrics, and dip2px hands
 * the work to FunctionUtil.dip2px.
 */
package com.example.csmall.ui.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.example.csmall.MyApplication;
import com.example.csmall.Util.FunctionUtil;

/**
 * 屏幕尺寸与 dp/px 换算。不带 Context 的方法使用全局 Application。
 */
public class DensityUtil {

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth() {
        return getScreenWidth(MyApplication.getApplication());
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return getScreenSize(context)[0];
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight() {
        return getScreenSize(MyApplication.getApplication())[1];
    }

    /**
     * 屏幕尺寸（px）：[0] 宽，[1] 高
     */
    public static int[] getScreenSize(Context context) {
        // A new array is built on every call, so a caller can change it without affecting later
        // results.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(float dpValue) {
        return dip2px(MyApplication.getApplication(), dpValue);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)，同 FunctionUtil.dip2px
     */
    public static int dip2px(Context context, float dpValue) {
        return FunctionUtil.dip2px(context, dpValue);
    }
}
