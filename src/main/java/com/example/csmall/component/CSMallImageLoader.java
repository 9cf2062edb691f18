/*
 * Routes image display through the one shared ImageLoader instance, rewriting every URI with
 * Utils.LoadImgHaveHead first. The two-argument overload forwards nulls for the options and both
 * listeners.
 */
package com.example.csmall.component;

import com.example.csmall.Util.Utils;
import com.example.csmall.ui.util.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class CSMallImageLoader {
    /**
     * Fetched once in the static initializer, so every call goes through this single instance.
     */
    private static final ImageLoader sfImageLoader;

    static {
        sfImageLoader = ImageLoader.getInstance();
    }

    public static void displayImage(String uri, ImageAware imageAware) {
        displayImage(uri, imageAware, null, null, null);
    }

    public static void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options, ImageLoadingListener
            listener, ImageLoadingProgressListener progressListener) {
        //处理url
        String qnUrl = Utils.LoadImgHaveHead(uri, DensityUtil.getScreenWidth(), DensityUtil.getScreenWidth(),90);

        sfImageLoader.displayImage(qnUrl, imageAware, options, listener, progressListener);
    }
}
