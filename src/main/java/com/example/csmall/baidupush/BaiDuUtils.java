/*
 * Looks up a string meta-data value declared on the application element of the manifest.
 */
package com.example.csmall.baidupush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * 百度推送相关工具
 */
public class BaiDuUtils {
    private static final String TAG = "BaiDuUtils";

    /**
     * 读取 AndroidManifest 中 application 的 meta-data（如 api_key），没有时返回 null
     */
    public static String getMetaValue(Context context, String metaKey) {
        String apiKey = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                // Bundle.getString gives null both for a missing key and for a value stored as
                // another type, such as a number written in the manifest.
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getMetaValue", e);
        }
        return apiKey;
    }
}
