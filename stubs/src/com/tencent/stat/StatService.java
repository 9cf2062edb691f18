/*
 * Stand-in for the MTA analytics StatService (com.tencent.stat), which no registry serves. Nothing
 * is sent anywhere: page visits are only written to android.util.Log (debug level).
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";

    /** A page (Activity) came to the front. */
    public static void onResume(Context context) {
        Log.d(TAG, "page start: " + pageName(context));
    }

    /** The page left the front. */
    public static void onPause(Context context) {
        Log.d(TAG, "page end: " + pageName(context));
    }

    /** The page is no longer visible. */
    public static void onStop(Context context) {
        Log.d(TAG, "page stop: " + pageName(context));
    }

    private static String pageName(Context context) {
        return context == null ? "null" : context.getClass().getName();
    }
}
