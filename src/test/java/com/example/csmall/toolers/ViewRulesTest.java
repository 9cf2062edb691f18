/*
 * Robolectric tests that build a bare Activity before each test, then drive three custom views:
 * XListView with a listener counting refresh and load-more calls, ChooseAreaDialog with a callback
 * that collects its answers, and SlidingMenu around a two-child wrapper. Tests that attach a view
 * idle the main looper so layout has run before sizes and positions are asserted; touch feeds
 * synthetic gestures into XListView.
 */
package com.example.csmall.toolers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.csmall.R;
import com.example.csmall.toolers.XListView.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the screens rest on: XListView's header row and paging callbacks, the area dialog's
 * "province,city" answer, the side menu's open state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewRulesTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Dispatches one synthetic event at x 10 with down time and event time both set to now; the
     * event is recycled afterwards because MotionEvent.obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void xListViewHeaderIsRowZeroAndPagingCallsBack() {
        XListView list = new XListView(activity, null);
        // One-element arrays, because the anonymous listener may only capture effectively final
        // locals yet must increment the counts.
        final int[] refreshes = {0};
        final int[] loads = {0};
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }

            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b")));
        activity.setContentView(list);
        // Running the queued main-looper work lays the list out, so the header and footer rows are
        // in place before positions are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Row 0 is the header, so adapter item 0 is list position 1.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals("a", list.getItemAtPosition(1));

        // The footer loads more only once enabled, and not again until stopLoadMore().
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        footer.performClick();
        assertEquals(0, loads[0]);
        list.setPullLoadEnable(true);
        footer.performClick();
        footer.performClick();
        assertEquals(1, loads[0]);
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, loads[0]);

        // Pulling the header down well past its height and letting go refreshes.
        touch(list, MotionEvent.ACTION_DOWN, 10);
        // Ten moves, y = 60, 110, … 510, drag the finger 500 pixels below the down point at y 10,
        // in steps small enough to be tracked as one continuous pull.
        for (int y = 60; y <= 510; y += 50) {
            touch(list, MotionEvent.ACTION_MOVE, y);
        }
        touch(list, MotionEvent.ACTION_UP, 510);
        assertEquals(1, refreshes[0]);
    }

    @Test
    public void chooseAreaDialogAnswersProvinceCommaCity() {
        final List<Object> answers = new ArrayList<Object>();
        IDataCallback callback = new IDataCallback() {
            @Override
            public void callback(Object t) {
                answers.add(t);
            }
        };

        ChooseAreaDialog anyArea = new ChooseAreaDialog(activity, 0, callback);
        anyArea.show();
        ListView list = (ListView) anyArea.findViewById(R.id.choose_area_list);
        // Clicks position 0 with no view and id 0; the callback's first answer must be the joined
        // "province,city" text, and the dialog must have dismissed itself.
        list.performItemClick(null, 0, 0);
        assertEquals("全国,不限", answers.get(0));
        assertFalse(anyArea.isShowing());
    }

    @Test
    public void slidingMenuToggleOpensAndCloses() {
        SlidingMenu menu = new SlidingMenu(activity, null);
        LinearLayout wrapper = new LinearLayout(activity);
        // Both children are given width 0 here, so the positive menu width asserted below has to
        // come from SlidingMenu's own sizing.
        wrapper.addView(new View(activity), new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT));
        wrapper.addView(new View(activity), new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT));
        menu.addView(wrapper);
        activity.setContentView(menu);
        shadowOf(Looper.getMainLooper()).idle();

        // Closed, the view is scrolled past the menu, which leaves a strip of content in sight.
        assertFalse(menu.isOpen);
        int menuWidth = wrapper.getChildAt(0).getWidth();
        assertTrue(menuWidth > 0 && menuWidth < menu.getWidth());
        // Closed means scrolled right by exactly the menu child's width, for example 300 when that
        // child measures 300.
        assertEquals(menuWidth, menu.getScrollX());

        // Each toggle flips isOpen, so two calls return the menu to closed.
        menu.toggle();
        assertTrue(menu.isOpen);
        menu.toggle();
        assertFalse(menu.isOpen);
    }
}
