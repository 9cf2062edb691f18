/*
 * Static wrapper that hands a Runnable to View.postOnAnimation, which needs API level 16 (Jelly
 * Bean).
 */
package com.example.csmall.toolers.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
