/*
 * Drives the taker's task screens under Robolectric against a local backend whose JSON records the
 * tests read and change. The flows covered are the task detail (collecting, commenting, accepting
 * and each refusal), the eight my-task lists with their search and delete, submitting work, and
 * taking a refused task again. Each Backend.signIn yields another account, so a test signs in once
 * as the publisher and again as the taker. The tests open screens from the intents earlier screens
 * started, wait for HTTP and then check toasts, views and records. The fromHall, header, accept,
 * search and enter helpers repeat those steps.
 */
package com.example.csmall.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.csmall.Activity.Task.MyTaskAllActivity;
import com.example.csmall.Activity.Task.MyTaskInfoActivity;
import com.example.csmall.Activity.Task.ReleaseTaskActivity;
import com.example.csmall.Activity.Task.SubmitTaskActivity;
import com.example.csmall.Activity.Task.TaskAllActivity;
import com.example.csmall.Activity.Task.TaskInfoActivity;
import com.example.csmall.R;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.Ui;
import com.example.csmall.toolers.ToastProUtils;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.Account;
import stub.server.TaskApi;

/**
 * The taker's side: task detail (collect, comment, accept and its refusals), my tasks
 * (8 lists, search), submitting work, dropping a taken task.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTakerTest {

    @Before
    public void setUp() {
        Backend.start();
        ToastProUtils.instanse = null; // the loading toast of an earlier test's screen, never paused
    }

    @After
    public void tearDown() {
        Screens.forgetLoginManager();
    }

    @Test
    public void collectCommentAndAccept() {
        Account publisher = Backend.signIn();
        JsonObject task = Screens.openTask(publisher, "手链拍照", "2");
        Account taker = Backend.signIn();
        // The detail of the newest open task, opened the way the hall's row opens it.
        TaskInfoActivity info = Ui.open(TaskInfoActivity.class, fromHall());
        View header = header(info);
        assertEquals("标题:手链拍照", Ui.text(header, R.id.header_task_info_title));
        // Takers over places, where the places come from openTask's "2".
        assertEquals("(0/2)", Ui.text(header, R.id.header_task_info_number_person));
        assertTrue(header.findViewById(R.id.header_task_info_accept).isClickable());

        header.findViewById(R.id.header_task_info_collect).performClick();
        Backend.waitForHttp();
        // The header shows the collect count in brackets.
        assertEquals("(1)", Ui.text(header, R.id.header_task_info_collect));
        List<String> collectors = Backend.state().taskCollectors.get(id(task));
        // The list is kept from the backend's state. The later isEmpty check passes only because
        // the same list loses the taker's token.
        assertEquals(List.of(taker.token), collectors);
        // Collected already (statue 5): the second tap takes the collection back.
        header.findViewById(R.id.header_task_info_collect).performClick();
        Backend.waitForHttp();
        assertEquals("(0)", Ui.text(header, R.id.header_task_info_collect));
        assertTrue(collectors.isEmpty());

        ((EditText) info.findViewById(R.id.task_info_comment_content)).setText("什么时候截止?");
        // Posting the comment reloads the list, which then holds one row with the taker's
        // nickname.
        info.findViewById(R.id.task_info_comment_bt).performClick();
        Backend.waitForHttp();
        ListView list = info.findViewById(R.id.task_info_lv);
        assertEquals(1, Ui.adapter(list).getCount());
        assertEquals("什么时候截止?", Ui.text(Ui.row(list, 0), R.id.item_ploy_task_comment_content));
        assertEquals(taker.nickname, Ui.text(Ui.row(list, 0), R.id.item_ploy_task_comment_name));

        header.findViewById(R.id.header_task_info_accept).performClick();
        Backend.waitForHttp();
        assertEquals("恭喜你，任务接受成功", ShadowToast.getTextOfLatestToast());
        // The accept updates the header to one taker of two places, sets result code 10 and starts
        // the taker's task list, part "2".
        assertEquals("(1/2)", Ui.text(header, R.id.header_task_info_number_person));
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
        JsonObject task = Screens.openTask(publisher, "戒指文案", "1");
        // One detail intent is reused by every signed-in user, so each attempt looks at the same
        // task.
        Intent fromHall = fromHall();
        accept(fromHall, false, "领取任务失败"); // 2: the publisher's own task
        Backend.signIn();
        accept(fromHall, true, "恭喜你，任务接受成功");
        accept(fromHall, false, "领取已经领取过"); // 3: taken already
        Backend.signIn();
        accept(fromHall, false, "领取人数已经满了"); // 4: its one place is taken
        // Marks the task as no longer open before the last attempt.
        task.addProperty("zy_task_statue", "4");
        Backend.signIn();
        accept(fromHall, false, "领取任务失败"); // 1: no longer open
        // Of the five attempts, only the one allowed attempt created an accept record.
        assertEquals(1, Backend.state().taskAccepts.stream()
                .filter(a -> a.get("zy_task_id").getAsString().equals(id(task))).count());
    }

    /** Opens the detail as the signed-in user: the accept button is greyed when it would be refused. */
    private static void accept(Intent fromHall, boolean allowed, String toast) {
        TaskInfoActivity info = Ui.open(TaskInfoActivity.class, fromHall);
        Button accept = header(info).findViewById(R.id.header_task_info_accept);
        // The button is clicked even when it is greyed, so the refusal toast is checked as well as
        // the button's state. The screen stays open in every case.
        assertEquals(allowed, accept.isClickable());
        accept.performClick();
        Backend.waitForHttp();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
    }

    /** The detail intent of the newest open task, as the hall's first row sends it. */
    private static Intent fromHall() {
        // Position 3 is the first task row, which comes after the list's leading rows.
        TaskAllActivity hall = Ui.open(TaskAllActivity.class);
        ((PullToRefreshListView) hall.findViewById(R.id.ploy_task_all_lv)).getRefreshableView()
                .performItemClick(null, 3, 0);
        return shadowOf(hall).getNextStartedActivity();
    }

    static View header(TaskInfoActivity info) {
        // Adapter row 0 of the detail list is the task header.
        ListView list = info.findViewById(R.id.task_info_lv);
        return list.getAdapter().getView(0, null, list);
    }

    private static String id(JsonObject task) {
        return task.get("zy_task_id").getAsString();
    }

    @Test
    public void eightListsOpenWithTheirStatus() {
        Backend.signIn();
        MyTaskAllActivity hub = Robolectric.buildActivity(MyTaskAllActivity.class).setup().get();
        // Each row gives a button, the type and part extras it must send, and the title of the
        // list it opens. Part "2" marks the lists of taken tasks and part "1" the lists of
        // released tasks.
        Object[][] rows = {
                {R.id.my_task_collect, "1", "2", "已接受任务"}, {R.id.my_task_verify, "2", "2", "审核中任务"},
                {R.id.my_task_verify_fail, "3", "2", "审核失败"}, {R.id.my_task_verify_success, "4", "2", "审核成功"},
                {R.id.my_release_task_verify, "1", "1", "发布任务审核中"},
                {R.id.my_release_task_success, "2", "1", "发布任务审核成功"},
                {R.id.my_release_task_verify_fail, "3", "1", "发布任务审核失败"},
                {R.id.my_task_finish, "4", "1", "发布任务完成"}};
        for (Object[] row : rows) {
            hub.findViewById((Integer) row[0]).performClick();
            Intent list = shadowOf(hub).getNextStartedActivity();
            assertEquals(row[1], list.getStringExtra("type"));
            assertEquals(row[2], list.getStringExtra("part"));
            MyTaskInfoActivity screen = Ui.open(MyTaskInfoActivity.class, list);
            assertEquals(row[3], Ui.text(screen, R.id.top_bar_title));
        }
        // The hub's top-bar right text opens the release screen.
        hub.findViewById(R.id.top_bar_right_text).performClick();
        assertEquals(ReleaseTaskActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void takenTasksSearchOpenAndDelete() {
        Account publisher = Backend.signIn();
        JsonObject gold = Screens.openTask(publisher, "金戒指拍照", "5");
        JsonObject silver = Screens.openTask(publisher, "银镯文案", "5");
        Account taker = Backend.signIn();
        // Accepted through the backend directly, not through the UI.
        TaskApi.accept(gold, taker);
        TaskApi.accept(silver, taker);
        MyTaskInfoActivity taken = Screens.myTasks("1", "2");
        ListView list = taken.findViewById(R.id.my_task_info_lv);
        assertEquals(2, list.getAdapter().getCount());

        // Searching narrows the list to titles containing the text.
        search(taken, "金");
        assertEquals(1, list.getAdapter().getCount());
        assertOpens(taken, list, 0, "金戒指拍照");
        search(taken, "铂"); // no match: the whole list again
        assertEquals(2, list.getAdapter().getCount());
        // After the no-match search, the newest task (silver) is row 0, so gold is row 1.
        assertOpens(taken, list, 1, "金戒指拍照");
        search(taken, "金");
        assertEquals(1, list.getAdapter().getCount());
        search(taken, ""); // empty: the whole list again
        // After the empty search, the list only returns to two rows once the main looper runs the
        // work it posted.
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getCount());

        // Delete the newest taken task (silver) after confirming.
        Ui.row(list, 0).findViewById(R.id.item_accept_task_delete).performClick();
        // Confirms the delete prompt; the delete happens only after this.
        Ui.clickPrompt(R.id.alert_main_btnok);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        // Only the taker's gold accept remains.
        assertEquals(1, Backend.state().taskAccepts.stream()
                .filter(a -> a.get("zy_taskaccp_uid").getAsString().equals(taker.token)).count());
        assertOpens(taken, list, 0, "金戒指拍照");
    }

    @Test
    public void submitWorkThenSeeItUnderReview() throws Exception {
        Account publisher = Backend.signIn();
        JsonObject task = Screens.openTask(publisher, "项链试戴照", "3");
        Account taker = Backend.signIn();
        TaskApi.accept(task, taker);
        MyTaskInfoActivity taken = Screens.myTasks("1", "2");
        ListView list = taken.findViewById(R.id.my_task_info_lv);
        Ui.row(list, 0).findViewById(R.id.item_accept_task_submit).performClick();
        Intent toSubmit = shadowOf(taken).getNextStartedActivity();
        SubmitTaskActivity submit = Robolectric.buildActivity(SubmitTaskActivity.class, toSubmit).setup().get();

        ((EditText) submit.findViewById(R.id.release_task_input_title)).setText("试戴效果");
        ((EditText) submit.findViewById(R.id.release_task_input_content)).setText("三张试戴照");
        // The submit screen reuses the release screen's row ids with other meanings. The days
        // row's value ends up in zy_taskaccp_qq.
        enter(submit, R.id.release_task_money_reward, R.id.release_task_money_reward_input, "小王", EditorInfo.IME_ACTION_NEXT);
        enter(submit, R.id.release_task_limit_number, R.id.release_task_limit_number_input, "13800000000",
                EditorInfo.IME_ACTION_NEXT);
        enter(submit, R.id.release_task_finish_date, R.id.release_task_finish_date_input, "10001", EditorInfo.IME_ACTION_DONE);
        submit.findViewById(R.id.submit_task_submit).performClick();
        assertEquals("任务内容没有填写完整", ShadowToast.getTextOfLatestToast()); // no picture yet

        // Fills the first picture slot from the camera.
        Screens.fromCamera(submit, R.id.release_task_input_photo1);
        assertEquals("photo", submit.findViewById(R.id.release_task_input_photo1).getTag());

        submit.findViewById(R.id.submit_task_submit).performClick();
        Backend.waitForHttp();
        assertEquals("提交任务成功", ShadowToast.getTextOfLatestToast());
        assertEquals(10, shadowOf(submit).getResultCode());
        // The work is found by the accpid extra that the list's submit button sent.
        JsonObject work = Backend.state().taskAccepts.stream()
                .filter(a -> a.get("zy_taskaccp_id").getAsString().equals(toSubmit.getStringExtra("accpid")))
                .findFirst().get();
        assertTrue(work.get("submitted").getAsBoolean());
        assertEquals("10001", work.get("zy_taskaccp_qq").getAsString());
        String workImage = work.getAsJsonArray("imgall").get(0).getAsJsonObject().get("zy_taskimg_url").getAsString();
        // As in the release test, the picture path from "/upload/" must be a key in the uploads
        // map.
        assertTrue(Backend.state().uploads.containsKey(workImage.substring(workImage.indexOf("/upload/"))));

        // Under review, the detail shows the work and its picture, not the task's.
        MyTaskInfoActivity review = Screens.myTasks("2", "2");
        ((ListView) review.findViewById(R.id.my_task_info_lv)).performItemClick(null, 0, 0);
        TaskInfoActivity info = Robolectric.buildActivity(TaskInfoActivity.class,
                shadowOf(review).getNextStartedActivity()).setup().get();
        View header = DiscoveryTakerTest.header(info);
        // Under review, the header shows the taker's work. With one picture, the second thumbnail
        // stays invisible.
        assertEquals(View.VISIBLE, header.findViewById(R.id.task_info_my_works).getVisibility());
        assertEquals(View.INVISIBLE, header.findViewById(R.id.item_task_manage_iv2).getVisibility());
        header.findViewById(R.id.item_task_manage_iv1).performClick();
        Intent pager = shadowOf(info).getNextStartedActivity();
        // The pager receives the work's single picture and the work's title, not the task's.
        assertEquals(workImage, pager.getStringExtra("image_urls"));
        assertEquals("试戴效果", pager.getStringExtra("image_title1"));
    }

    @Test
    public void takeARefusedTaskAgainWhenItComesWithoutItsPublisher() {
        Account publisher = Backend.signIn();
        JsonObject task = Screens.openTask(publisher, "耳钉摆拍", "2");
        // The task record loses its userinfo object, and its refused row must still work.
        task.remove("userinfo");
        Account taker = Backend.signIn();
        TaskApi.accept(task, taker);
        JsonObject work = Backend.state().taskAccepts.get(Backend.state().taskAccepts.size() - 1);
        TaskApi.submit(work, "摆拍", "两张摆拍", "http://app.shop.example/upload/c.jpg");
        // Status "2" on the accept puts the work on the refused list, type "3", part "2".
        work.addProperty("zy_taskaccp_statue", "2");
        MyTaskInfoActivity refused = Screens.myTasks("3", "2");
        ListView list = refused.findViewById(R.id.my_task_info_lv);
        View again = Ui.row(list, 0).findViewById(R.id.item_accept_task_submit);
        // On this list the submit button reads 再次领取 and opens the task detail with the task's
        // title.
        assertEquals("再次领取", ((TextView) again).getText().toString());
        again.performClick();
        Intent detail = shadowOf(refused).getNextStartedActivity();
        assertEquals(TaskInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("耳钉摆拍", detail.getStringExtra("title"));
    }

    @Test
    public void theRefusedListReloadsAfterTheTaskIsTakenAgainFromItsDetail() {
        Account publisher = Backend.signIn();
        JsonObject task = Screens.openTask(publisher, "项链摆拍", "2");
        Account taker = Backend.signIn();
        TaskApi.accept(task, taker);
        JsonObject work = Backend.state().taskAccepts.get(Backend.state().taskAccepts.size() - 1);
        TaskApi.submit(work, "摆拍", "一张摆拍", "http://app.shop.example/upload/c.jpg");
        work.addProperty("zy_taskaccp_statue", "2");
        // Built through its own controller so the screen can be paused and resumed around the
        // result.
        ActivityController<MyTaskInfoActivity> controller = Robolectric.buildActivity(MyTaskInfoActivity.class,
                new Intent().putExtra("type", "3").putExtra("part", "2")).setup();
        Backend.waitForHttp();
        MyTaskInfoActivity refused = controller.get();
        ListView list = refused.findViewById(R.id.my_task_info_lv);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        IntentForResult started = shadowOf(refused).getNextStartedActivityForResult();
        assertTrue("Android hands a result back only to a start that asks for one", started.requestCode >= 0);
        Intent detail = started.intent;
        TaskInfoActivity info = Ui.open(TaskInfoActivity.class, detail);
        header(info).findViewById(R.id.header_task_info_accept).performClick();
        Backend.waitForHttp();
        assertEquals(10, shadowOf(info).getResultCode());
        controller.pause();
        // Delivers the detail's result code 10 between pause and resume, as Android does when
        // returning from a started screen.
        shadowOf(refused).receiveResult(detail, shadowOf(info).getResultCode(), null);
        controller.resume();
        Backend.waitForHttp();
        // After the reload, the task taken again is no longer among the refused ones.
        assertEquals(0, list.getAdapter().getCount());
    }

    private static void search(MyTaskInfoActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.edittext_verification_code)).setText(text);
        screen.findViewById(R.id.button_order_search).performClick();
    }

    private static void assertOpens(Activity screen, ListView list, int row, String title) {
        list.performItemClick(null, row, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TaskInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(title, detail.getStringExtra("title"));
    }

    /** Opens an input row, types and presses the keyboard's action key. */
    private static void enter(Activity screen, int row, int input, String text, int action) {
        // The row is tapped first to open its input, then the text is typed and the given IME
        // action pressed.
        screen.findViewById(row).performClick();
        Screens.type(screen, input, text, action);
    }
}
