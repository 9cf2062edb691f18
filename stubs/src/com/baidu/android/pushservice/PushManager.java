/*
 * Stand-in for the Baidu push client's PushManager (com.baidu.android.pushservice), which no
 * registry serves. There is no push service to bind to here: startWork only logs that push stays
 * off, and no message ever arrives.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";

    /**
     * Would bind this app to the push service with the given login type and API key.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i(TAG, "startWork: push service not available, push stays off (login type " + loginType
                + ", api key " + (apiKey == null || apiKey.length() == 0 ? "missing" : "given") + ")");
    }
}
