package com.example.csmall.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.csmall.Activity.Task.MyTaskInfoActivity;
import com.example.csmall.Activity.Task.TaskAllActivity;
import com.example.csmall.Activity.Task.TaskInfoActivity;
import com.example.csmall.R;
import com.example.csmall.testutil.Backend;
import com.example.csmall.toolers.ToastProUtils;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.Account;
import stub.server.TaskApi;

/** J64: a task's detail from the hall: collect, comment, accept, and each refusal of an accept. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTaskInfoTest {

    @Before
    public void setUp() {
        Backend.start();
        ToastProUtils.instanse = null; // the loading toast of an earlier test's screen, never paused
    }

    @Test
    public void collectCommentAndAccept() {
        Account publisher = Backend.signIn();
        JsonObject task = openTask(publisher, "手链拍照", "2");
        Account taker = Backend.signIn();
        TaskInfoActivity info = Robolectric.buildActivity(TaskInfoActivity.class, fromHall()).setup().get();
        Backend.waitForHttp();
        View header = header(info);
        assertEquals("标题:手链拍照", text(header, R.id.header_task_info_title));
        assertEquals("(0/2)", text(header, R.id.header_task_info_number_person));
        assertTrue(header.findViewById(R.id.header_task_info_accept).isClickable());

        header.findViewById(R.id.header_task_info_collect).performClick();
        Backend.waitForHttp();
        assertEquals("(1)", text(header, R.id.header_task_info_collect));
        List<String> collectors = Backend.state().taskCollectors.get(id(task));
        assertEquals(List.of(taker.token), collectors);
        // Collected already (statue 5): the second tap takes the collection back.
        header.findViewById(R.id.header_task_info_collect).performClick();
        Backend.waitForHttp();
        assertEquals("(0)", text(header, R.id.header_task_info_collect));
        assertTrue(collectors.isEmpty());

        ((EditText) info.findViewById(R.id.task_info_comment_content)).setText("什么时候截止?");
        info.findViewById(R.id.task_info_comment_bt).performClick();
        Backend.waitForHttp();
        ListView list = info.findViewById(R.id.task_info_lv);
        assertEquals(1, Screens.adapter(list).getCount());
        assertEquals("什么时候截止?", text(Screens.row(list, 0), R.id.item_ploy_task_comment_content));
        assertEquals(taker.nickname, text(Screens.row(list, 0), R.id.item_ploy_task_comment_name));

        header.findViewById(R.id.header_task_info_accept).performClick();
        Backend.waitForHttp();
        assertEquals("恭喜你，任务接受成功", ShadowToast.getTextOfLatestToast());
        assertEquals("(1/2)", text(header, R.id.header_task_info_number_person));
        assertEquals(10, shadowOf(info).getResultCode());
        Intent mine = shadowOf(info).getNextStartedActivity();
        assertEquals(MyTaskInfoActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("2", mine.getStringExtra("part"));
        JsonObject accept = Backend.state().taskAccepts.get(Backend.state().taskAccepts.size() - 1);
        assertEquals(taker.token, accept.get("zy_taskaccp_uid").getAsString());
        assertEquals(id(task), accept.get("zy_task_id").getAsString());
    }

    @Test
    public void acceptRefusedByEachStatus() {
        Account publisher = Backend.signIn();
        JsonObject task = openTask(publisher, "戒指文案", "1");
        Intent fromHall = fromHall();
        accept(fromHall, false, "领取任务失败"); // 2: the publisher's own task
        Backend.signIn();
        accept(fromHall, true, "恭喜你，任务接受成功");
        accept(fromHall, false, "领取已经领取过"); // 3: taken already
        Backend.signIn();
        accept(fromHall, false, "领取人数已经满了"); // 4: its one place is taken
        task.addProperty("zy_task_statue", "4");
        Backend.signIn();
        accept(fromHall, false, "领取任务失败"); // 1: no longer open
        assertEquals(1, Backend.state().taskAccepts.stream()
                .filter(a -> a.get("zy_task_id").getAsString().equals(id(task))).count());
    }

    /** Opens the detail as the signed-in user: the accept button is greyed when it would be refused. */
    private static void accept(Intent fromHall, boolean allowed, String toast) {
        TaskInfoActivity info = Robolectric.buildActivity(TaskInfoActivity.class, fromHall).setup().get();
        Backend.waitForHttp();
        Button accept = header(info).findViewById(R.id.header_task_info_accept);
        assertEquals(allowed, accept.isClickable());
        accept.performClick();
        Backend.waitForHttp();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
    }

    static JsonObject openTask(Account publisher, String title, String places) {
        JsonObject task = TaskApi.newTask(publisher, title, title + "的要求", "60", 7);
        TaskApi.pictures(task, "http://app.shop.example/upload/a.jpg", "http://app.shop.example/upload/b.jpg");
        task.addProperty("zy_task_number", places);
        task.addProperty("zy_task_statue", "2");
        return task;
    }

    /** The detail intent of the newest open task, as the hall's first row sends it. */
    private static Intent fromHall() {
        TaskAllActivity hall = Robolectric.buildActivity(TaskAllActivity.class).setup().get();
        Backend.waitForHttp();
        ((PullToRefreshListView) hall.findViewById(R.id.ploy_task_all_lv)).getRefreshableView()
                .performItemClick(null, 3, 0);
        return shadowOf(hall).getNextStartedActivity();
    }

    static View header(TaskInfoActivity info) {
        ListView list = info.findViewById(R.id.task_info_lv);
        return list.getAdapter().getView(0, null, list);
    }

    private static String id(JsonObject task) {
        return task.get("zy_task_id").getAsString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
