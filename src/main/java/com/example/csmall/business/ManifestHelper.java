/*
 * Reads the InstallChannel meta-data from the application's manifest entry and returns it as text,
 * or an empty string when it is absent or cannot be read.
 */
package com.example.csmall.business;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;

/**
 * 读取AndroidManifest中的配置
 */
public class ManifestHelper {
    private static final String TAG = "ManifestHelper";
    /**
     * 渠道号所在的meta-data名称（MTA统计使用的渠道配置）
     */
    private static final String META_CHANNEL = "InstallChannel";

    /**
     * 渠道号；manifest中没有配置时返回空字符串
     */
    public static String getChannel() {
        String channel = null;
        try {
            ApplicationInfo info = MyApplication.getApplication().getPackageManager()
                    .getApplicationInfo(MyApplication.getApplication().getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                // Using get with toString instead of getString also accepts a channel the manifest
                // parser stored as a number, where 1001 would arrive as an Integer.
                Object value = metaData.get(META_CHANNEL);
                if (value != null) {
                    channel = value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e(TAG, e);
        }
        return channel == null ? "" : channel;
    }
}
