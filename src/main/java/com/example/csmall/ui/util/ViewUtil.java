/*
 * Static helpers that size views from the screen width given by DensityUtil.getScreenWidth. One
 * inflates view_image with match-parent width and height equal to width times rate; the others
 * rewrite an existing view's height or width to width times rate. The one-argument forms use rate
 * 1, giving a square.
 */
package com.example.csmall.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.csmall.LogHelper;
import com.example.csmall.R;

/**
 * view的静态工具类
 */
public class ViewUtil {
    private static final String TAG = "ViewUtil";

    /**
     * 生成一个宽度和屏幕宽度相等,高度也和屏幕宽度相等的imageView
     */
    public static ImageView createSquareImageView(Context context) {
        return createMatchImageView(context, 1);
    }

    /**
     * 生成一个宽度和屏幕宽度相等,高度是屏幕宽度乘比率的imageView
     * 
     * @param rate 比率,高度是屏幕宽度*比率
     */
    @SuppressLint("InflateParams")
    public static ImageView createMatchImageView(Context context, float rate) {
        // Inflated with no parent, so the root's XML layout params are not applied; the params
        // built below supply the size instead.
        ImageView iv = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_image, null);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高度为屏幕宽度乘比率
        lp.height = (int) (DensityUtil.getScreenWidth(context) * rate);
        iv.setLayoutParams(lp);

        return iv;
    }

    /**
     * 把view的layout params的height修改成和屏幕宽度相等
     */
    public static void modifyMatchView(View view) {
        modifyMatchView(view, 1);
    }

    /**
     * 把view的layout params的height修改成 和屏幕宽度乘比率相等
     * 
     * @param rate 比率,高度是屏幕宽度*比率
     */
    public static void modifyMatchView(View view, float rate) {
        if (view == null) {
            LogHelper.e(TAG, "view == null");
            return;
        }

        // A view with no params yet gets fresh MATCH_PARENT params, whose height is then
        // overwritten. The cast truncates: width 1080 at rate 0.5 gives 540, at rate 0.333 gives
        // 359.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // 屏幕宽度乘比率
        lp.height = (int) (DensityUtil.getScreenWidth(view.getContext()) * rate);
        // setLayoutParams is called even when lp is the view's existing object, so the view
        // requests a new layout with the changed height.
        view.setLayoutParams(lp);
    }

    /**
     * 把view的layout params的width修改成 和屏幕宽度乘比率相等
     * 
     * @param rate 比率,宽度是屏幕宽度*比率
     */
    public static void modifyMatchWidthView(View view, float rate) {
        if (view == null) {
            LogHelper.e(TAG, "view == null");
            return;
        }

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // 屏幕宽度乘比率
        lp.width = (int) (DensityUtil.getScreenWidth(view.getContext()) * rate);
        // Same truncation as for height: screen width 720 at rate 0.25 gives width 180.
        view.setLayoutParams(lp);
    }
}
