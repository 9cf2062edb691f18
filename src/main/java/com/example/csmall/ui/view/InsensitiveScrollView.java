/*
 * ScrollView that takes over a gesture only when its gesture detector sees a scroll more vertical
 * than horizontal, or when ScrollView itself would intercept; interception can also be turned off
 * entirely. It reports the scroll position to an OnScrollListener on each touch event. After the
 * finger lifts, it polls getScrollY every 100 ms through its Handler until the value settles, so
 * fling movement is reported too.
 */
package com.example.csmall.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.example.csmall.LogHelper;

/**
 * 只在纵向滑动时拦截触摸事件的scrollView
 */
public class InsensitiveScrollView extends ScrollView {
    private static final String TAG = "InsensitiveScrollView";
    private int currentX;
    private int currentY;
    private int initDownX;
    private int initDownY;
    private OnScrollListener onScrollListener;
    private GestureDetector mGestureDetector;

    private int lastScrollY;

    public InsensitiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
        setFadingEdgeLength(0);
    }

    /**
     * True by default; when false, onInterceptTouchEvent always returns false, so children receive
     * every touch.
     */
    private boolean mInterceptTouch = true;

    /**
     * 设置ScrollView是否拦截触摸事件
     */
    public void interceptTouch(boolean intercept) {
        LogHelper.e(TAG, "interceptTouch:" + intercept);
        mInterceptTouch = intercept;
    }

    /**
     * Each message compares getScrollY with lastScrollY and reposts itself while they differ, with
     * one last callback at the settled value. Lift at 300, then 340, 360, 360, gives callbacks at
     * 340, 360 and 360, then polling stops.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int scrollY = InsensitiveScrollView.this.getScrollY();

            // Y距离仍在变化说明还在滚动, 继续检查
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                InsensitiveScrollView.this.handler.sendMessageDelayed(InsensitiveScrollView.this.handler.obtainMessage(), 100);
            }
            if (onScrollListener != null) {
                onScrollListener.onScroll(scrollY);
            }

        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LogHelper.i(TAG, "onInterceptTouchEvent:mInterceptTouch:" + mInterceptTouch);
        if (!mInterceptTouch) {
            return false;
        }
        LogHelper.i(TAG, "onInterceptTouchEvent:ev.getAction()" + ev.getAction());
        // The detector sees every intercepted event from ACTION_DOWN on; once its onScroll returns
        // true, this view takes the rest of the gesture from its children.
        if (mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        boolean superInterceptTouchEvent = super.onInterceptTouchEvent(ev);
        LogHelper.i(TAG, "super.onInterceptTouchEvent(ev)" + superInterceptTouchEvent);
        return superInterceptTouchEvent;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogHelper.i(TAG, "onTouchEvent:ev.getAction()" + ev.getAction());
        if (onScrollListener != null) {
            // Refreshed here so polling after ACTION_UP starts from the position at lift.
            lastScrollY = this.getScrollY();
            onScrollListener.onScroll(lastScrollY);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
            // Starts the polling loop 100 ms after the finger lifts, to follow any fling.
            handler.sendMessageDelayed(handler.obtainMessage(), 100);
            break;
        default:
            break;
        }

        return super.onTouchEvent(ev);
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    /**
     * 用于判断滑动是Y方向还是X方向
     */
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            LogHelper.i(TAG, "onScroll:true:y" + distanceY);
            LogHelper.i(TAG, "onScroll:true:x" + distanceX);
            boolean temp;
            // Vertical wins only when strictly larger, so an exact diagonal of 5 px each way
            // returns false and is left to ScrollView's own check.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                LogHelper.i(TAG, "onScroll:true");
                temp = true;
            } else {
                LogHelper.i(TAG, "onScroll:false");
                temp = false;
            }
            return temp;
        }
    }
}
