/*
 * Draws a filled rectangle from the left edge in one fixed color, as wide as mProgress times the
 * view's width. onStart resets progress to zero and animates it to 0.9 over three seconds.
 * onFinish animates from wherever it is to 1 over 300 ms and then hides the view. Both go through
 * animateTo, which cancels any running animator first, so only one animator writes mProgress at a
 * time.
 */
package com.example.csmall.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Thin page-loading bar above a web page. onStart() shows it and lets it creep towards 90%
 * while the page loads; onFinish() runs it to the end and hides it.
 */
public class WebProgressBar extends View {
    private static final int COLOR_PROGRESS = Color.parseColor("#e4393c");
    private static final float START_TARGET = 0.9f;
    private static final long START_DURATION = 3000;
    private static final long FINISH_DURATION = 300;

    private final Paint mPaint = new Paint();
    /** Share of the width filled, 0..1. */
    private float mProgress = 0;
    private ValueAnimator mAnimator;

    public WebProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(COLOR_PROGRESS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With mProgress 0.5 and a width of 600 px, the bar covers x from 0 to 300 over the full
        // height.
        canvas.drawRect(0, 0, getWidth() * mProgress, getHeight(), mPaint);
    }

    public void onStart() {
        setVisibility(VISIBLE);
        mProgress = 0;
        animateTo(START_TARGET, START_DURATION, false);
    }

    public void onFinish() {
        animateTo(1f, FINISH_DURATION, true);
    }

    private void animateTo(float target, long duration, final boolean hideAtEnd) {
        // Listeners are removed before cancel because cancel also fires onAnimationEnd. Without
        // this, an onStart during a finishing animation would let the old end listener hide the
        // bar that onStart just showed.
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        // Starts from the current mProgress, so onFinish goes on from the point reached, for
        // example 0.6 to 1 over 300 ms, instead of jumping back to zero.
        mAnimator = ValueAnimator.ofFloat(mProgress, target);
        mAnimator.setDuration(duration);
        // The decelerating curve moves fast at first and slows near the target, so the stop at 0.9
        // looks like a crawl.
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (hideAtEnd) {
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.GONE);
                }
            });
        }
        mAnimator.start();
    }
}
