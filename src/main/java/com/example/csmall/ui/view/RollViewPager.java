package com.example.csmall.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Carousel of pictures loaded from URLs. Once startRoll() is called it moves on one page every
 * ROLL_INTERVAL ms (after the last, back to the first), and pauses while a finger is on it. The
 * dot views given light up (focusRes background) for the page shown, the others show normalRes.
 * A tap on a page reports its index.
 */
public class RollViewPager extends ViewPager {
    private static final long ROLL_INTERVAL = 4000;

    private final ArrayList<View> mDots;
    private final int mFocusRes;
    private final int mNormalRes;
    private final OnPagerClickCallback mCallback;
    private ArrayList<String> mUriList = new ArrayList<String>();
    private boolean mRolling = false;
    private float mDownX;
    private float mDownY;

    private final Runnable mRollTask = new Runnable() {
        @Override
        public void run() {
            int count = mUriList.size();
            if (count > 1) {
                setCurrentItem((getCurrentItem() + 1) % count);
            }
            postDelayed(this, ROLL_INTERVAL);
        }
    };

    public RollViewPager(Context context, ArrayList<View> dots, int focusRes, int normalRes,
                         OnPagerClickCallback callback) {
        super(context);
        mDots = dots;
        mFocusRes = focusRes;
        mNormalRes = normalRes;
        mCallback = callback;
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mDots.size(); i++) {
                    mDots.get(i).setBackgroundResource(i == position ? mFocusRes : mNormalRes);
                }
            }
        });
    }

    public void setUriList(ArrayList<String> uriList) {
        mUriList = uriList;
        setAdapter(new UriPagerAdapter());
    }

    /**
     * Starts moving on by itself; calling it again does not speed it up.
     */
    public void startRoll() {
        removeCallbacks(mRollTask);
        mRolling = true;
        postDelayed(mRollTask, ROLL_INTERVAL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                removeCallbacks(mRollTask);
                break;
            case MotionEvent.ACTION_MOVE:
                // A sideways drag belongs to the carousel, an upright one to the list around it.
                boolean sideways = Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY);
                getParent().requestDisallowInterceptTouchEvent(sideways);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mRolling) {
                    removeCallbacks(mRollTask);
                    postDelayed(mRollTask, ROLL_INTERVAL);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRolling) {
            removeCallbacks(mRollTask);
            postDelayed(mRollTask, ROLL_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Off the screen (scrolled out of its list, or replaced on a refresh) it does not roll.
        removeCallbacks(mRollTask);
        super.onDetachedFromWindow();
    }

    private class UriPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUriList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.getInstance().displayImage(mUriList.get(position), imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onPagerClick(position);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface OnPagerClickCallback {
        void onPagerClick(int position);
    }
}
