/*
 * Builds image URLs through Utils.LoadImgHaveHead, replacing a zero width or height with the
 * screen's dimension and always passing 90 as the last argument.
 */
package com.example.csmall.business.network;

import com.example.csmall.Util.Utils;
import com.example.csmall.ui.util.DensityUtil;

/**
 * 图片URL帮助类
 *
 */
public class ImageUrlHelper{

    /**
     *  加载的图片
     *
     */
    public static String checkUrl(String url, int width, int height){
        return Utils.LoadImgHaveHead(url, width == 0 ? DensityUtil.getScreenWidth() : width,
                height == 0 ? DensityUtil.getScreenHeight() : height, 90);
    }

    /**
     * 加载的图片
     *
     */
    public static String checkUrl(String url, int w){
        // The single size serves as both width and height, so the requested image is square; zero
        // means screen width for both.
        if(w == 0){
            w = DensityUtil.getScreenWidth();
        }
        return Utils.LoadImgHaveHead(url, w, w, 90);
    }

}
