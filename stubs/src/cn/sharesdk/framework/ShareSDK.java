/*
 * Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK), the third-party sharing and
 * sign-in library no registry serves. It keeps the app key and hands out the platforms the app
 * names; no platform here can share or sign in (see Platform).
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {
    private static final String TAG = "ShareSDK";

    private static Context sContext;
    private static String sAppKey;
    private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();

    /**
     * Keeps the application context; the app key stays as set before (the application sets it).
     */
    public static void initSDK(Context context) {
        initSDK(context, sAppKey);
    }

    public static synchronized void initSDK(Context context, String appKey) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sAppKey = appKey;
        Log.i(TAG, "initSDK: app key " + (appKey == null ? "not set" : "set"));
    }

    /**
     * The platform of this name, one object per name; null for a name no platform class has.
     */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = sPlatforms.get(name);
        if (platform == null) {
            if (QZone.NAME.equals(name)) {
                platform = new QZone();
            } else if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (WechatFavorite.NAME.equals(name)) {
                platform = new WechatFavorite();
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments();
            } else if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo();
            } else {
                Log.w(TAG, "getPlatform: no platform named " + name);
                return null;
            }
            sPlatforms.put(name, platform);
        }
        return platform;
    }
}
