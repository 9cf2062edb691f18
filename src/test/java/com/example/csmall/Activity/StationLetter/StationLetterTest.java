/*
 * Tests the station-letter list and detail against the local backend: PersonApi.addNotice seeds
 * letters into the account, StationLetterListActivity shows them on an XListView ten per page with
 * the last added first, load-more fetches the next page, and a row click starts the detail screen.
 * Opening a letter flips its isShow flag both in the list adapter and in the backend's notice
 * records. Edge cases are an account with no letters and load-more with no signed-in user.
 */
package com.example.csmall.Activity.StationLetter;

import static com.example.csmall.testutil.Ui.adapter;
import static com.example.csmall.testutil.Ui.loadMore;
import static com.example.csmall.testutil.Ui.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.adapter.StationLetterListAdapter;
import com.example.csmall.testutil.Backend;
import com.example.csmall.toolers.XListView.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.Account;
import stub.server.PersonApi;

/** Station letters, a list with pages (10 a page) and a letter's detail. */
@RunWith(RobolectricTestRunner.class)
public class StationLetterTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * Casts the list's adapter to the letter adapter so rows read as letter items.
     */
    private static StationLetterListAdapter letters(XListView list) {
        return (StationLetterListAdapter) adapter(list);
    }

    @Test
    public void pagesThenDetailMarksTheLetterRead() {
        Account user = Backend.signIn();
        for (int i = 1; i <= 12; i++) {
            // Bodies hold HTML tags; the detail screen is expected to show plain text with them
            // removed.
            PersonApi.addNotice(user, "通知" + i, "<b>第" + i + "封</b>信");
        }
        StationLetterListActivity a = open(StationLetterListActivity.class);
        XListView list = a.findViewById(R.id.integral_details_all_lv);
        assertEquals(10, letters(list).getCount());
        // The last letter added comes first.
        assertEquals("通知12", letters(list).getItem(0).title);

        loadMore(list);
        assertEquals(12, letters(list).getCount());
        assertEquals("通知1", letters(list).getItem(11).title);

        // a third page is empty: the list stays
        loadMore(list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.noData_Layout_images).getVisibility());
        assertEquals(12, letters(list).getCount());

        // the last row, of page 2 (positions start at 1: the list has a header row)
        list.performItemClick(null, 12, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(StationLetterDetailActiviy.class.getName(), detail.getComponent().getClassName());
        assertEquals(12, letters(list).getCount());
        assertEquals("0", letters(list).getItem(11).getIsShow());
        assertEquals("1", letters(list).getItem(0).getIsShow());

        StationLetterDetailActiviy d = open(StationLetterDetailActiviy.class, detail);
        assertEquals("通知1", ((TextView) d.findViewById(R.id.top_bar_title)).getText().toString());
        assertEquals("第1封信", ((TextView) d.findViewById(R.id.stationletter_content)).getText().toString());
        assertEquals("亲爱的   " + user.nickname, ((TextView) d.findViewById(R.id.stationletter_name)).getText().toString());
        // The backend records change as well, so the flag survives a reload, and the other letter
        // stays "1".
        assertEquals("0", user.notices.get(11).get("isShow").getAsString());
        assertEquals("1", user.notices.get(0).get("isShow").getAsString());
    }

    @Test
    public void noLettersShowsTheEmptyPage() {
        Backend.signIn();
        StationLetterListActivity a = open(StationLetterListActivity.class);
        // With no letters the list is hidden and the no-data image shown.
        assertEquals(View.GONE, a.findViewById(R.id.integral_details_all_lv).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.noData_Layout_images).getVisibility());
    }

    @Test
    public void loadMoreWithNoUserKeepsTheScreen() {
        Backend.signOut();
        StationLetterListActivity a = open(StationLetterListActivity.class);
        XListView list = a.findViewById(R.id.integral_details_all_lv);
        // With no user, load-more must not finish the activity, and no adapter was ever set.
        loadMore(list);
        assertFalse(a.isFinishing());
        assertNull(adapter(list));
    }
}
