/*
 * Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK), the third-party sharing and
 * sign-in library no registry serves. It keeps the app key and hands out a platform for each name
 * the app asks for; no platform here can share or sign in (see Platform).
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
    private static final String TAG = "ShareSDK";

    private static String sAppKey;

    /**
     * The app key stays as set before (the application sets it).
     */
    public static void initSDK(Context context) {
        initSDK(context, sAppKey);
    }

    public static synchronized void initSDK(Context context, String appKey) {
        sAppKey = appKey;
        Log.i(TAG, "initSDK: app key " + (appKey == null ? "not set" : "set"));
    }

    /**
     * The platform of this name (the NAME of a platform class).
     */
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
