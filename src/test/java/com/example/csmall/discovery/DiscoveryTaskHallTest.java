/*
 * Drives the task hall screen against a stub backend seeded in setUp with three open tasks and one
 * that is never opened, then checks the order, filtering, paging and navigation the hall shows.
 * The ring, necklace and earring tasks differ in price, area, publisher type, accept count and
 * creation order, so each sort or filter yields a distinct title list. assertTitles reads the list
 * adapter and the first drawn row, and choose drives the popup tabs. Each test waits on
 * Backend.waitForHttp after any action that calls the server, before asserting.
 */
package com.example.csmall.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.Activity.Task.MyTaskAllActivity;
import com.example.csmall.Activity.Task.TaskAllActivity;
import com.example.csmall.Activity.Task.TaskInfoActivity;
import com.example.csmall.R;
import com.example.csmall.model.PloyTaskAll;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.Pull;
import com.example.csmall.testutil.Ui;
import com.example.csmall.toolers.NetworkImageIndicatorView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.server.Account;
import stub.server.State;
import stub.server.TaskApi;

/** The task hall: carousel, list, the newest/hot/publisher/area/price tabs and search. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTaskHallTest {
    private TaskAllActivity hall;
    private ListView list;

    @Before
    public void setUp() {
        Backend.start();
        State state = Backend.state();
        // The clear runs while holding the shared state's own lock, so it cannot interleave with
        // other code that locks the same state.
        synchronized (state) {
            state.tasks.clear();
            state.taskAccepts.clear();
        }
        Account user = Backend.signIn();
        Account designer = Backend.signIn();
        designer.typeId = "9";
        // The ring is the only seeded task with zy_task_topifs and a picture, and the only one
        // with accepts (three).
        JsonObject ring = open(TaskApi.newTask(user, "婚戒设计", "设计一对婚戒", "500", 10));
        TaskApi.area(ring, "广东", "广州");
        TaskApi.pictures(ring, "http://app.shop.example/upload/ring.jpg");
        ring.addProperty("zy_task_topifs", "1");
        for (int i = 0; i < 3; i++) {
            TaskApi.accept(ring, Backend.signIn());
        }
        TaskApi.area(open(TaskApi.newTask(designer, "项链拍照", "拍三张", "80", 5)), "北京", "朝阳");
        open(TaskApi.newTask(user, "耳钉文案", "写一段文案", "200", 3));
        // Left without status "2", this task must never appear in any list below, which proves the
        // hall hides tasks that are not open.
        TaskApi.newTask(user, "审核中的任务", "还没通过", "1", 3);
        Backend.signIn();

        hall = Ui.open(TaskAllActivity.class);
        list = ((PullToRefreshListView) hall.findViewById(R.id.ploy_task_all_lv)).getRefreshableView();
    }

    @After
    public void tearDown() {
        // The login manager is held statically, so it is dropped to keep later tests from
        // inheriting this test's Application.
        Screens.forgetLoginManager();
    }

    /**
     * Status "2" is what puts a task in the hall; the four-task setup relies on it to tell shown
     * from hidden.
     */
    private static JsonObject open(JsonObject task) {
        task.addProperty("zy_task_statue", "2");
        return task;
    }

    @Test
    public void carouselNewestHotAndRowOpensTheDetail() {
        NetworkImageIndicatorView carousel = hall.findViewById(R.id.ploy_task_all_vp);
        // Only the ring is marked topifs, so the carousel pager should hold exactly one page.
        assertEquals(1, ((ViewPager) carousel.getChildAt(0)).getAdapter().getCount());
        // Newest first is the reverse of creation order: earring, then necklace, then ring.
        assertTitles("耳钉文案", "项链拍照", "婚戒设计");
        Pull.up((PullToRefreshListView) hall.findViewById(R.id.ploy_task_all_lv));
        Backend.waitForHttp();
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

        hall.findViewById(R.id.ploy_task_hot).performClick();
        Backend.waitForHttp();
        // Hot order puts the ring first for its three accepts; the two with none keep newest-first
        // order between them.
        assertTitles("婚戒设计", "耳钉文案", "项链拍照");

        // Header rows come first: the list's own, the carousel and the tabs.
        list.performItemClick(null, 3, 0);
        Intent detail = shadowOf(hall).getNextStartedActivity();
        assertEquals(TaskInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("婚戒设计", detail.getStringExtra("title"));
        assertEquals("广州", detail.getStringExtra("city"));
        assertEquals("http://app.shop.example/upload/ring.jpg", detail.getStringExtra("imageUrl"));

        hall.findViewById(R.id.top_bar_right_text).performClick();
        assertEquals(MyTaskAllActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
        Backend.signOut();
        // After signing out, a fresh hall is built, and the same tap now leads to login instead of
        // the user's own tasks.
        hall = Robolectric.buildActivity(TaskAllActivity.class).setup().get();
        hall.findViewById(R.id.top_bar_right_text).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void priceAndPublisherPopupsAndTheAreaDialogFilter() {
        choose(R.id.ploy_task_price, R.id.pop_price_di_gao);
        // Low to high price: necklace 80, earring 200, ring 500; high to low below is the exact
        // reverse.
        assertTitles("项链拍照", "耳钉文案", "婚戒设计");
        choose(R.id.ploy_task_price, R.id.pop_price_gao_di);
        assertTitles("婚戒设计", "耳钉文案", "项链拍照");
        choose(R.id.ploy_task_promulgator, R.id.pop_designer);
        // Only the necklace was published by the account whose typeId is "9", and no seeded
        // publisher matches the brand choice.
        assertTitles("项链拍照");
        choose(R.id.ploy_task_promulgator, R.id.pop_brand);
        assertTitles();

        hall.findViewById(R.id.ploy_task_area).performClick();
        ListView areas = ShadowDialog.getLatestDialog().findViewById(R.id.choose_area_list);
        String[] provinces = hall.getResources().getStringArray(R.array.area_province);
        // The area list puts one row before the provinces, so 广东's row is its index in
        // area_province plus one.
        areas.performItemClick(null, 1 + Arrays.asList(provinces).indexOf("广东"), 0);
        // After a province is chosen, the same list now holds that province's cities, so the
        // adapter is read afresh.
        Adapter cities = areas.getAdapter();
        for (int i = 0; i < cities.getCount(); i++) {
            if ("广州".equals(cities.getItem(i))) {
                areas.performItemClick(null, i, 0);
            }
        }
        Backend.waitForHttp();
        // Only the ring is in 广州, so the area filter leaves one row.
        assertTitles("婚戒设计");
        Screens.assertNoDialogShowing();
    }

    @Test
    public void searchWithAndWithoutAMatch() {
        EditText box = hall.findViewById(R.id.edittext_verification_code);
        hall.findViewById(R.id.button_order_search).performClick();
        // An empty box is rejected with a toast before any request is made, so there is no wait
        // here.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        box.setText("婚戒");
        hall.findViewById(R.id.button_order_search).performClick();
        Backend.waitForHttp();
        assertTitles("婚戒设计");
        box.setText("手表");
        hall.findViewById(R.id.button_order_search).performClick();
        Backend.waitForHttp();
        assertTitles();
        Screens.assertNoDialogShowing();
    }

    @Test
    public void pullDownAfterASearchThenPullUpLoadsTheNextNewestPage() {
        Account user = Backend.signIn();
        for (int i = 0; i < 10; i++) {
            open(TaskApi.newTask(user, "手镯" + i, "拍照", "50", 3));
        }
        ((EditText) hall.findViewById(R.id.edittext_verification_code)).setText("婚戒");
        hall.findViewById(R.id.button_order_search).performClick();
        Backend.waitForHttp();
        assertTitles("婚戒设计");
        PullToRefreshListView pull = hall.findViewById(R.id.ploy_task_all_lv);
        Pull.down(pull);
        Backend.waitForHttp();
        // Pulling down drops the search and reloads the newest first page; with 13 open tasks the
        // page holds 10.
        assertEquals(10, Ui.adapter(list).getCount());
        Pull.up(pull);
        Backend.waitForHttp();
        // Pulling up appends the remaining 3, making 13, and the oldest task, the ring, ends up
        // last at index 12.
        assertEquals(13, Ui.adapter(list).getCount());
        assertEquals("婚戒设计", ((PloyTaskAll.TaskAll) Ui.adapter(list).getItem(12)).zy_task_title);
    }

    @Test
    public void taskWithEmptyAreaListsReadsNationwide() {
        JsonObject bangle = open(TaskApi.newTask(Backend.signIn(), "手镯保养", "写保养说明", "50", 3));
        // Empty province and city arrays should make the row read 全国 instead of a place name.
        bangle.add("province", new JsonArray());
        bangle.add("city", new JsonArray());
        // setUp's hall loaded before this task existed, so a new hall is opened to list it.
        hall = Ui.open(TaskAllActivity.class);
        list = ((PullToRefreshListView) hall.findViewById(R.id.ploy_task_all_lv)).getRefreshableView();
        assertTitles("手镯保养", "耳钉文案", "项链拍照", "婚戒设计");
        assertEquals("全国", Ui.text(Ui.row(list, 0), R.id.item_accept_task_area));
    }

    /** Opens a tab's popup and picks one of its choices. */
    private void choose(int tab, int choice) {
        hall.findViewById(tab).performClick();
        PopupWindow popup = Ui.latestPopup();
        popup.getContentView().findViewById(choice).performClick();
        Backend.waitForHttp();
        // The popup must close once a choice is made, and no loading dialog may remain showing.
        assertFalse(popup.isShowing());
        Screens.assertNoDialogShowing();
    }

    private void assertTitles(String... titles) {
        Adapter rows = Ui.adapter(list);
        String[] shown = new String[rows.getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = ((PloyTaskAll.TaskAll) rows.getItem(i)).zy_task_title;
        }
        // Compares the whole ordered list, so an empty argument asserts the list is empty.
        assertEquals(Arrays.asList(titles), Arrays.asList(shown));
        if (titles.length > 0) {
            // The first drawn row must show the same task, with the "标题：" label before its title;
            // this check is skipped when no rows are expected.
            assertEquals("标题：" + titles[0], Ui.text(Ui.row(list, 0), R.id.item_accept_task_title));
        }
    }
}
