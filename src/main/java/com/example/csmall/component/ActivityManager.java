/*
 * Tracks the foreground activity through a static weak reference that is set on resume and cleared
 * on pause, so holding it never keeps an activity from being garbage-collected.
 */
package com.example.csmall.component;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录当前处于前台的界面（由 BaseActivity 的 onResume/onPause 通知）
 */
public class ActivityManager {

    private static WeakReference<Activity> sCurrentActivity;

    /**
     * onResume 结束时调用
     */
    public static void onResumeEnd(Activity activity) {
        sCurrentActivity = new WeakReference<Activity>(activity);
    }

    /**
     * onPause 开始时调用
     */
    public static void onPauseBegin(Activity activity) {
        // Clears only when the pausing activity is still the recorded one, so a late pause from an
        // older activity does not wipe a newer one that has already resumed.
        if (getCurrentActivity() == activity) {
            sCurrentActivity = null;
        }
    }

    /**
     * 当前前台界面，没有时返回 null
     */
    public static Activity getCurrentActivity() {
        return sCurrentActivity == null ? null : sCurrentActivity.get();
    }
}
