/*
 * Activity base that reports resume, pause and stop to StatService, tells ActivityManager when
 * resume has finished and pause is starting, and keeps mIsResumed in step for subclasses.
 */
package com.example.csmall.ui;

import android.support.v4.app.FragmentActivity;

import com.example.csmall.component.ActivityManager;
import com.tencent.stat.StatService;

public class BaseActivity extends FragmentActivity {
    protected boolean mIsResumed;

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        mIsResumed = true;
        ActivityManager.onResumeEnd(this);
    }

    @Override
    protected void onPause() {
        // ActivityManager is notified before super.onPause, mirroring onResume, where it is
        // notified last.
        ActivityManager.onPauseBegin(this);
        super.onPause();
        mIsResumed = false;
        StatService.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatService.onStop(this);
    }
}
