package com.example.csmall.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.example.csmall.Activity.Task.ImagePagerActivity;
import com.example.csmall.Activity.Task.MyTaskAllActivity;
import com.example.csmall.Activity.Task.MyTaskInfoActivity;
import com.example.csmall.Activity.Task.ReleaseTaskActivity;
import com.example.csmall.Activity.Task.SubmitTaskActivity;
import com.example.csmall.Activity.Task.TaskInfoActivity;
import com.example.csmall.R;
import com.example.csmall.testutil.Backend;
import com.example.csmall.toolers.ToastProUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.server.Account;
import stub.server.TaskApi;

/** J65 my tasks (8 lists, search), J67 submitting work, J69 deleting a taken task. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryMyTasksTest {

    @Before
    public void setUp() {
        Backend.start();
        ToastProUtils.instanse = null; // the loading toast of an earlier test's screen, never paused
    }

    @Test
    public void eightListsOpenWithTheirStatus() {
        Backend.signIn();
        MyTaskAllActivity hub = Robolectric.buildActivity(MyTaskAllActivity.class).setup().get();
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
            MyTaskInfoActivity screen = Robolectric.buildActivity(MyTaskInfoActivity.class, list).setup().get();
            Backend.waitForHttp();
            assertEquals(row[3], DiscoveryTaskInfoTest.text(screen.getWindow().getDecorView(), R.id.top_bar_title));
            assertEquals(0, ((ListView) screen.findViewById(R.id.my_task_info_lv)).getAdapter().getCount());
        }
        hub.findViewById(R.id.top_bar_right_text).performClick();
        assertEquals(ReleaseTaskActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void takenTasksSearchOpenAndDelete() {
        Account publisher = Backend.signIn();
        JsonObject gold = DiscoveryTaskInfoTest.openTask(publisher, "金戒指拍照", "5");
        JsonObject silver = DiscoveryTaskInfoTest.openTask(publisher, "银镯文案", "5");
        Account taker = Backend.signIn();
        TaskApi.accept(gold, taker);
        TaskApi.accept(silver, taker);
        MyTaskInfoActivity taken = taken("1");
        ListView list = taken.findViewById(R.id.my_task_info_lv);
        assertEquals(2, list.getAdapter().getCount());

        search(taken, "金");
        assertEquals(1, list.getAdapter().getCount());
        assertOpens(taken, list, 0, "金戒指拍照");
        search(taken, "铂"); // no match: the whole list again
        assertEquals(2, list.getAdapter().getCount());
        assertOpens(taken, list, 1, "金戒指拍照");
        search(taken, "金");
        assertEquals(1, list.getAdapter().getCount());
        search(taken, "");
        assertEquals(2, list.getAdapter().getCount());

        // Delete the newest taken task (silver) after confirming.
        Screens.row(list, 0).findViewById(R.id.item_accept_task_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_main_btnok).performClick();
        Backend.waitForHttp();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, Backend.state().taskAccepts.stream()
                .filter(a -> a.get("zy_taskaccp_uid").getAsString().equals(taker.token)).count());
        assertOpens(taken, list, 0, "金戒指拍照");
    }

    @Test
    public void submitWorkThenSeeItUnderReview() throws Exception {
        Account publisher = Backend.signIn();
        JsonObject task = DiscoveryTaskInfoTest.openTask(publisher, "项链试戴照", "3");
        Account taker = Backend.signIn();
        TaskApi.accept(task, taker);
        MyTaskInfoActivity taken = taken("1");
        ListView list = taken.findViewById(R.id.my_task_info_lv);
        Screens.row(list, 0).findViewById(R.id.item_accept_task_submit).performClick();
        Intent toSubmit = shadowOf(taken).getNextStartedActivity();
        SubmitTaskActivity submit = Robolectric.buildActivity(SubmitTaskActivity.class, toSubmit).setup().get();

        ((EditText) submit.findViewById(R.id.release_task_input_title)).setText("试戴效果");
        ((EditText) submit.findViewById(R.id.release_task_input_content)).setText("三张试戴照");
        enter(submit, R.id.release_task_money_reward, R.id.release_task_money_reward_input, "小王", EditorInfo.IME_ACTION_NEXT);
        enter(submit, R.id.release_task_limit_number, R.id.release_task_limit_number_input, "13800000000",
                EditorInfo.IME_ACTION_NEXT);
        enter(submit, R.id.release_task_finish_date, R.id.release_task_finish_date_input, "10001", EditorInfo.IME_ACTION_DONE);
        submit.findViewById(R.id.submit_task_submit).performClick();
        assertEquals("任务内容没有填写完整", ShadowToast.getTextOfLatestToast()); // no picture yet

        // The camera writes the photo where it was asked to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Screens.mediaStore();
        submit.findViewById(R.id.release_task_input_photo1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(submit).getNextStartedActivity();
        Screens.picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(submit).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("photo", submit.findViewById(R.id.release_task_input_photo1).getTag());

        submit.findViewById(R.id.submit_task_submit).performClick();
        Backend.waitForHttp();
        assertEquals("提交任务成功", ShadowToast.getTextOfLatestToast());
        assertEquals(10, shadowOf(submit).getResultCode());
        JsonObject work = Backend.state().taskAccepts.stream()
                .filter(a -> a.get("zy_taskaccp_id").getAsString().equals(toSubmit.getStringExtra("accpid")))
                .findFirst().get();
        assertTrue(work.get("submitted").getAsBoolean());
        assertEquals("小王", work.get("zy_taskaccp_name").getAsString());
        assertEquals("10001", work.get("zy_taskaccp_qq").getAsString());
        String workImage = work.getAsJsonArray("imgall").get(0).getAsJsonObject().get("zy_taskimg_url").getAsString();
        assertTrue(Backend.state().uploads.containsKey(workImage.substring(workImage.indexOf("/upload/"))));

        // Under review, the detail shows the work and its picture, not the task's.
        MyTaskInfoActivity review = taken("2");
        ListView reviewList = review.findViewById(R.id.my_task_info_lv);
        reviewList.performItemClick(null, 0, 0);
        TaskInfoActivity info = Robolectric.buildActivity(TaskInfoActivity.class,
                shadowOf(review).getNextStartedActivity()).setup().get();
        View header = DiscoveryTaskInfoTest.header(info);
        assertEquals(View.VISIBLE, header.findViewById(R.id.task_info_my_works).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.item_ploy_task_number).getVisibility());
        assertEquals(View.INVISIBLE, header.findViewById(R.id.item_task_manage_iv2).getVisibility());
        header.findViewById(R.id.item_task_manage_iv1).performClick();
        Intent pager = shadowOf(info).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(workImage, pager.getStringExtra("image_urls"));
        assertEquals("试戴效果", pager.getStringExtra("image_title1"));
    }

    private static MyTaskInfoActivity taken(String type) {
        Intent intent = new Intent().putExtra("type", type).putExtra("part", "2");
        MyTaskInfoActivity screen = Robolectric.buildActivity(MyTaskInfoActivity.class,
                intent.setClassName("com.example.csmall", MyTaskInfoActivity.class.getName())).setup().get();
        Backend.waitForHttp();
        return screen;
    }

    private static void search(MyTaskInfoActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.edittext_verification_code)).setText(text);
        screen.findViewById(R.id.button_order_search).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private static void assertOpens(Activity screen, ListView list, int row, String title) {
        list.performItemClick(null, row, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TaskInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(title, detail.getStringExtra("title"));
    }

    /** Opens an input row, types and presses the keyboard's action key. */
    private static void enter(Activity screen, int row, int input, String text, int action) {
        screen.findViewById(row).performClick();
        EditText box = screen.findViewById(input);
        box.setText(text);
        box.onEditorAction(action);
    }
}
