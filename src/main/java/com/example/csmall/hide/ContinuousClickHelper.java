/*
 * Detects a burst of clicks: the run starts at its first click, timed with uptimeMillis, and a
 * click more than DURATION after that start begins a new run. Reaching COUNT clicks resets the
 * count to zero and fires the listener once.
 */
package com.example.csmall.hide;

import android.os.SystemClock;

/**
 * 连续点击检测：在 DURATION 毫秒内连续点击 COUNT 次，回调一次 onContinuousClick，然后重新计数。
 */
public class ContinuousClickHelper {
    /**
     * 需要的点击次数
     */
    private static final int COUNT = 5;
    /**
     * 这些点击必须落在的时间段（从第一次点击算起）
     */
    private static final long DURATION = 2000;

    public interface ContinuousClickListener {
        void onContinuousClick();
    }

    private final ContinuousClickListener mListener;
    private int mClickCount;
    private long mFirstClickTime;

    public ContinuousClickHelper(ContinuousClickListener listener) {
        mListener = listener;
    }

    /**
     * 每次点击时调用
     */
    public void click() {
        long now = SystemClock.uptimeMillis();
        // Example: clicks at 0, 400, 800, 1200 and 1600 ms fire on the fifth; a fifth click at
        // 2100 ms would instead start a new run with count 1.
        if (mClickCount == 0 || now - mFirstClickTime > DURATION) {
            mFirstClickTime = now;
            mClickCount = 1;
        } else {
            mClickCount++;
        }
        if (mClickCount >= COUNT) {
            mClickCount = 0;
            mListener.onContinuousClick();
        }
    }
}
