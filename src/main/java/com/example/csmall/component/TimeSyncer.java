/*
 * Estimates server time by storing the offset between a server timestamp and the monotonic
 * elapsed-realtime clock. getInstance creates the shared instance on first use and re-syncs it on
 * later calls.
 */
package com.example.csmall.component;

import android.os.SystemClock;

/**
 * 用于请求服务器时间差的同步工具。
 */
public class TimeSyncer {
    protected long mServerTime;
    protected long mDiff;
    protected long mLocalTime;

    private static TimeSyncer sTimeSyncer;

    public static synchronized TimeSyncer getInstance(long serverTime) {
        if (sTimeSyncer == null) {
            sTimeSyncer = new TimeSyncer(serverTime);
        } else {
            sTimeSyncer.sync(serverTime);
        }
        return sTimeSyncer;
    }

    protected TimeSyncer() {
    }

    private TimeSyncer(long serverTime) {
        sync(serverTime);
    }

    public void sync(long serverTime) {
        sync(serverTime, SystemClock.elapsedRealtime());
    }

    public void sync(long serverTime, long localTime) {
        mServerTime = serverTime;
        mLocalTime = localTime;

        // Example: server time 1,000,000 at local 400 gives a diff of 999,600; at local 500,
        // getServerNow returns 1,000,100.
        mDiff = mServerTime - mLocalTime;
    }

    public long getServerNow() {
        return SystemClock.elapsedRealtime() + mDiff;
    }
}
