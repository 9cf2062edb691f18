/*
 * Robolectric tests for the diamond list screen: its column sorts, page loading by pull-up, the
 * filter popup with its running result count, and recovery when the first load fails offline. The
 * helpers list and codes turn the pull-to-refresh list into the ordered diamond codes on screen,
 * so that each step is checked as one list, and choose taps a value in a filter group and waits
 * for the count request. Sort buttons are found under the inner ListView, and the filter popup is
 * taken from latestPopup after a tap on the top bar.
 */
package com.example.csmall.Activity;

import static com.example.csmall.testutil.Ui.adapter;
import static com.example.csmall.testutil.Ui.click;
import static com.example.csmall.testutil.Ui.latestPopup;
import static com.example.csmall.testutil.Ui.offline;
import static com.example.csmall.testutil.Ui.open;
import static com.example.csmall.testutil.Ui.row;
import static com.example.csmall.testutil.Ui.setNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.model.mall.DiamodCustomModel;
import com.example.csmall.module.mall.DiamondActivity;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.Pull;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Diamond list: sort, filter with the live count, pages. Started with no extras, as
 * MatchRingActivity, HiddenActivity and CsmallUtils ("diamond") do.
 */
@RunWith(RobolectricTestRunner.class)
public class DiamondListTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * Pull gestures act on this wrapper, while adapter and row lookups use its refreshable
     * ListView.
     */
    private static PullToRefreshListView list(DiamondCustomeActivity a) {
        return (PullToRefreshListView) a.findViewById(R.id.diamon_list_view);
    }

    /**
     * An adapter that is not set yet and an empty adapter both give an empty list, which the
     * no-result check relies on.
     */
    private static List<String> codes(DiamondCustomeActivity a) {
        Adapter ad = adapter(list(a).getRefreshableView());
        List<String> out = new ArrayList<>();
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            // Items are cast to DiamodCustomModel.DataList; an adapter holding any other item type
            // would fail here with a ClassCastException.
            out.add(((DiamodCustomModel.DataList) ad.getItem(i)).code);
        }
        return out;
    }

    @Test
    public void sortsAndPages() {
        DiamondCustomeActivity a = open(DiamondCustomeActivity.class);
        // The first page holds three of the four diamonds ordered by price, highest first, so D003
        // is left for page two.
        assertEquals(Arrays.asList("D002", "D004", "D001"), codes(a)); // price, high first
        assertTrue(Pull.up(list(a)));
        Backend.waitForHttp();
        assertEquals(Arrays.asList("D002", "D004", "D001", "D003"), codes(a));
        // Once the fourth diamond is in, a further pull-up returns false because there is no
        // further page.
        assertFalse("all loaded", Pull.up(list(a)));

        View head = list(a).getRefreshableView();
        // Tapping price again flips to lowest first, and the list restarts from one page of three:
        // D003, D001, D004, with D002 no longer shown.
        click(head, R.id.price); // the default sort again: low first
        assertEquals(Arrays.asList("D003", "D001", "D004"), codes(a));
        // Each tap on weight flips its order, first high-first and then low-first; colour and
        // clarity each give their own order, still three rows per page.
        click(head, R.id.diamon_heavy);
        assertEquals(Arrays.asList("D002", "D004", "D001"), codes(a));
        click(head, R.id.diamon_heavy);
        assertEquals(Arrays.asList("D003", "D001", "D004"), codes(a));
        click(head, R.id.diamon_color);
        assertEquals(Arrays.asList("D002", "D004", "D001"), codes(a));
        click(head, R.id.clean_liness);
        assertEquals(Arrays.asList("D002", "D001", "D004"), codes(a));

        ListView lv = list(a).getRefreshableView();
        View row = row(lv, 0);
        // After the clarity sort the first row is D002, shown with its weight in carats; tapping
        // its item area opens DiamondActivity with a lowercase id as parameter.
        assertEquals("1.01克拉", ((TextView) row.findViewById(R.id.diamond_hy)).getText().toString());
        row.findViewById(R.id.diamond_item).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DiamondActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("d002-101ct-d-vvs1", detail.getStringExtra("BUNDLE_KEY_PARAM"));
    }

    /**
     * Taps the child of a filter group whose text equals value and waits for the count request; it
     * throws an AssertionError when no child matches, so a changed label fails clearly.
     */
    private static void choose(View popup, int group, String value) {
        ViewGroup g = (ViewGroup) popup.findViewById(group);
        for (int i = 0; i < g.getChildCount(); i++) {
            if (value.equals(((TextView) g.getChildAt(i)).getText().toString())) {
                g.getChildAt(i).performClick();
                // Each choice sends a count request, so the wait is needed before the result text
                // is read.
                Backend.waitForHttp();
                return;
            }
        }
        throw new AssertionError("no " + value);
    }

    @Test
    public void filterShowsTheLiveCountAndKeepsTheSort() {
        DiamondCustomeActivity a = open(DiamondCustomeActivity.class);
        click(a, R.id.top_bar);
        PopupWindow popup = latestPopup();
        View p = popup.getContentView();
        TextView count = (TextView) p.findViewById(R.id.total_size);
        // The shape group must hold exactly three options.
        assertEquals(3, ((ViewGroup) p.findViewById(R.id.screen_shape_ragiogroup)).getChildCount());

        choose(p, R.id.screen_shape_ragiogroup, "圆形");
        // Counts narrow as options combine: 圆形 gives 2, 圆形 plus colour D gives 1, and reset brings
        // back all 4.
        assertEquals("2个结果", count.getText().toString());
        choose(p, R.id.screen_color_ragiogroup, "D");
        assertEquals("1个结果", count.getText().toString());
        click(p, R.id.screen_reset);
        assertEquals("4个结果", count.getText().toString());
        choose(p, R.id.screen_shape_ragiogroup, "圆形");
        // Confirming closes the popup and replaces the list with the two matches, still in the
        // default high-first order.
        click(p, R.id.screen_ok);
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("D002", "D001"), codes(a));
        // A sort keeps the filter.
        click(list(a).getRefreshableView(), R.id.price);
        // The price tap reverses the two filtered rows, so the sort runs on the filtered set and
        // not on the whole catalogue.
        assertEquals(Arrays.asList("D001", "D002"), codes(a));

        // Price from 20000 and cut VG: nothing left, and no earlier rows stay.
        click(a, R.id.top_bar);
        ((EditText) p.findViewById(R.id.diamond_price_low)).setText("20000");
        choose(p, R.id.screen_cut_ragiogroup, "VG");
        // The low price bound and the VG cut together leave zero matches.
        assertEquals("0个结果", count.getText().toString());
        click(p, R.id.screen_ok);
        // With nothing matched the empty view shows and codes gives an empty list, so the two
        // earlier rows were cleared.
        assertEquals(View.VISIBLE, a.findViewById(R.id.diamond_no_data).getVisibility());
        assertEquals(Arrays.asList(), codes(a));
    }

    /** Offline at the start: the error shows (no loading dialog left), 筛选 doesn't crash, retry loads. */
    @Test
    public void beforeTheFirstLoad() {
        NetworkInfo network = offline();
        DiamondCustomeActivity a = open(DiamondCustomeActivity.class);
        // After the failed request the loading dialog must be closed, and the retry text shows in
        // the progress area.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络出错，点击重试", ((TextView) a.findViewById(R.id.progress_tiptext)).getText().toString());
        click(a, R.id.top_bar);
        // Before any data has come, a tap on the top bar opens no popup.
        assertNull(latestPopup());

        setNetwork(network);
        // Back online, the retry icon loads the first page and hides the loading layout.
        click(a, R.id.iv_load);
        assertEquals(Arrays.asList("D002", "D004", "D001"), codes(a));
        assertEquals(View.GONE, a.findViewById(R.id.lv_load).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The first page failed; a pull-up once online loads the first page (no crash, no page lost). */
    @Test
    public void pullUpAfterAFailedFirstLoad() {
        NetworkInfo network = offline();
        DiamondCustomeActivity a = open(DiamondCustomeActivity.class);
        // Only the network is restored and no retry tap happens, so the first page must come from
        // the pull-up itself.
        setNetwork(network);
        assertTrue(Pull.up(list(a)));
        Backend.waitForHttp();
        assertEquals(Arrays.asList("D002", "D004", "D001"), codes(a));
    }
}
