/*
 * Stand-in for the HorizontalListView widget (com.meetme.android.horizontallistview), which no
 * registry serves. A small working adapter view: it lays the adapter's items out left to right
 * (top-aligned, recycling the rows that scroll out of sight), scrolls and flings horizontally
 * without passing either end, and reports a tap on an item to the OnItemClickListener.
 * It inflates from XML; when its height is wrap_content it takes the height of the first item.
 */
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

public class HorizontalListView extends AdapterView<ListAdapter> {
    /** Delay between two steps of a fling, about one frame. */
    private static final int FLING_STEP_MS = 16;

    private ListAdapter mAdapter;
    /** Adapter position of the leftmost child (or of the place where it would go). */
    private int mFirstPosition;
    /** Left edge of the item at mFirstPosition. */
    private int mLeftEdge;
    /** Horizontal distance to scroll at the next layout. */
    private int mPendingDx;
    private boolean mDataChanged;
    /** Rows out of sight kept for reuse, one list per view type. */
    private final ArrayList<ArrayList<View>> mRecycled = new ArrayList<ArrayList<View>>();

    private final Scroller mScroller;
    private int mLastFlingX;
    private final GestureDetector mGestureDetector;
    private boolean mScrolling;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            resetToStart();
            requestLayout();
        }
    };

    private final Runnable mFlingStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                int x = mScroller.getCurrX();
                scrollByPixels(x - mLastFlingX);
                mLastFlingX = x;
                if (!mScroller.isFinished()) {
                    postDelayed(this, FLING_STEP_MS);
                }
            }
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                stopFling();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                mScrolling = true;
                scrollByPixels(Math.round(distanceX));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                stopFling();
                mLastFlingX = 0;
                mScroller.fling(0, 0, Math.round(-velocityX), 0,
                        -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                post(mFlingStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return clickItemAt(Math.round(e.getX()), Math.round(e.getY()));
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mRecycled.clear();
        int types = mAdapter == null ? 0 : mAdapter.getViewTypeCount();
        for (int i = 0; i < types; i++) {
            mRecycled.add(new ArrayList<View>());
        }
        removeAllViewsInLayout();
        resetToStart();
        requestLayout();
    }

    /** This view has no selected item. */
    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so that the item at position is the leftmost one. */
    @Override
    public void setSelection(int position) {
        stopFling();
        mFirstPosition = Math.max(0, position);
        mLeftEdge = getPaddingLeft();
        mPendingDx = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return mFirstPosition + getChildCount() - 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && mAdapter != null && mAdapter.getCount() > 0) {
            View first = obtainView(0);
            measureItem(first, width - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height += first.getMeasuredHeight();
            recycle(first);
        }
        setMeasuredDimension(width, resolveSize(Math.max(height, getSuggestedMinimumHeight()),
                heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // New size: measure the rows again.
            mDataChanged = true;
        }
        int dx = mPendingDx;
        mPendingDx = 0;
        layoutItems(dx);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = mGestureDetector.onTouchEvent(ev);
        handled |= super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mScrolling = false;
        }
        return handled;
    }

    /** Once the finger scrolls the list, the rows under it get no more of the gesture. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps the rest of the gesture coming; the gesture detector has already seen it.
        return isEnabled();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopFling();
        super.onDetachedFromWindow();
    }

    private void resetToStart() {
        stopFling();
        mFirstPosition = 0;
        mLeftEdge = getPaddingLeft();
        mPendingDx = 0;
        mDataChanged = true;
    }

    private void stopFling() {
        mScroller.forceFinished(true);
        removeCallbacks(mFlingStep);
    }

    private void scrollByPixels(int dx) {
        if (dx != 0) {
            mPendingDx += dx;
            requestLayout();
        }
    }

    private boolean clickItemAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                int position = mFirstPosition + i;
                return performItemClick(child, position, mAdapter.getItemId(position));
            }
        }
        return false;
    }

    /**
     * Moves the rows by dx to the left, drops the rows that left the view, adds the rows that came
     * into it, and pulls the rows back when an end of the list would leave a gap.
     */
    private void layoutItems(int dx) {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (mDataChanged) {
            mDataChanged = false;
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                removeViewInLayout(child);
                recycle(child);
            }
            if (mFirstPosition >= count) {
                // Fewer items than before: start from the last one; the end pull below fills the view.
                mFirstPosition = Math.max(0, count - 1);
                mLeftEdge = getPaddingLeft();
            }
        }
        if (count == 0) {
            return;
        }
        offsetItems(-dx);
        for (int pass = 0; pass < 4; pass++) {
            removeHiddenItems();
            fillRight(count);
            fillLeft();
            int shift = endShift(count);
            if (shift == 0) {
                break;
            }
            // An end of the list is reached: stop there.
            offsetItems(shift);
            mScroller.forceFinished(true);
        }
        invalidate();
    }

    private void offsetItems(int dx) {
        if (dx == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
        mLeftEdge += dx;
    }

    private void removeHiddenItems() {
        int contentLeft = getPaddingLeft();
        int contentRight = getWidth() - getPaddingRight();
        while (getChildCount() > 0 && getChildAt(0).getRight() <= contentLeft) {
            View child = getChildAt(0);
            mLeftEdge = child.getRight();
            mFirstPosition++;
            removeViewInLayout(child);
            recycle(child);
        }
        while (getChildCount() > 0 && getChildAt(getChildCount() - 1).getLeft() >= contentRight) {
            View child = getChildAt(getChildCount() - 1);
            removeViewInLayout(child);
            recycle(child);
        }
    }

    private void fillRight(int count) {
        int contentLeft = getPaddingLeft();
        int contentRight = getWidth() - getPaddingRight();
        int position = mFirstPosition + getChildCount();
        int x = getChildCount() == 0 ? mLeftEdge : getChildAt(getChildCount() - 1).getRight();
        while (x < contentRight && position < count) {
            View child = obtainView(position);
            measureItem(child, contentRight - contentLeft, heightSpec());
            int width = child.getMeasuredWidth();
            if (getChildCount() == 0 && x + width <= contentLeft) {
                // Still left of the view: pass over it.
                recycle(child);
                mFirstPosition++;
                mLeftEdge = x + width;
            } else {
                addItem(child, getChildCount(), x);
            }
            x += width;
            position++;
        }
    }

    private void fillLeft() {
        int contentLeft = getPaddingLeft();
        int contentRight = getWidth() - getPaddingRight();
        while (mLeftEdge > contentLeft && mFirstPosition > 0) {
            View child = obtainView(mFirstPosition - 1);
            measureItem(child, contentRight - contentLeft, heightSpec());
            int width = child.getMeasuredWidth();
            mFirstPosition--;
            mLeftEdge -= width;
            if (getChildCount() == 0 && mLeftEdge >= contentRight) {
                // Still right of the view: pass over it.
                recycle(child);
            } else {
                addItem(child, 0, mLeftEdge);
            }
        }
    }

    /** How far the rows must move right (+) or left (-) so no end of the list leaves a gap. */
    private int endShift(int count) {
        int contentLeft = getPaddingLeft();
        int contentRight = getWidth() - getPaddingRight();
        int last = mFirstPosition + getChildCount() - 1;
        int right = getChildCount() == 0 ? mLeftEdge : getChildAt(getChildCount() - 1).getRight();
        int shift = 0;
        if (last >= count - 1 && right < contentRight) {
            shift = contentRight - right;
        }
        if (mFirstPosition == 0 && mLeftEdge + shift > contentLeft) {
            shift = contentLeft - mLeftEdge;
        }
        return shift;
    }

    private int heightSpec() {
        return MeasureSpec.makeMeasureSpec(
                Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
    }

    private void measureItem(View child, int contentWidth, int parentHeightSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int widthSpec;
        if (lp.width >= 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        } else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, contentWidth), MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(widthSpec, getChildMeasureSpec(parentHeightSpec, 0, lp.height));
    }

    private void addItem(View child, int index, int left) {
        addViewInLayout(child, index, child.getLayoutParams(), true);
        int top = getPaddingTop();
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    /** The adapter's view for position, given a recycled row of its type to reuse. */
    private View obtainView(int position) {
        int type = mAdapter.getItemViewType(position);
        View convertView = null;
        if (type >= 0 && type < mRecycled.size() && !mRecycled.get(type).isEmpty()) {
            ArrayList<View> pool = mRecycled.get(type);
            convertView = pool.remove(pool.size() - 1);
        }
        View child = mAdapter.getView(position, convertView, this);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        ItemLayoutParams itemLp;
        if (lp instanceof ItemLayoutParams) {
            itemLp = (ItemLayoutParams) lp;
        } else if (lp != null) {
            itemLp = new ItemLayoutParams(lp.width, lp.height);
        } else {
            itemLp = new ItemLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        itemLp.viewType = type;
        child.setLayoutParams(itemLp);
        return child;
    }

    private void recycle(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof ItemLayoutParams) {
            int type = ((ItemLayoutParams) lp).viewType;
            if (type >= 0 && type < mRecycled.size()) {
                mRecycled.get(type).add(child);
            }
        }
    }

    /** Remembers the view type of a row so that it is reused only for the same type. */
    private static class ItemLayoutParams extends ViewGroup.LayoutParams {
        int viewType;

        ItemLayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
