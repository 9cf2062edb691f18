package com.example.csmall.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.example.csmall.Activity.Task.DeleteTaskReasonActivity;
import com.example.csmall.Activity.Task.MyTaskAllActivity;
import com.example.csmall.Activity.Task.MyTaskInfoActivity;
import com.example.csmall.Activity.Task.ReleaseTaskActivity;
import com.example.csmall.R;
import com.example.csmall.testutil.Backend;
import com.example.csmall.toolers.ToastProUtils;
import com.google.gson.JsonElement;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import stub.server.Account;
import stub.server.TaskApi;

/** J66 release or edit a task with photos, J69 delete a released task with a reason. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryReleaseTaskTest {

    @Before
    public void setUp() {
        Backend.start();
        ToastProUtils.instanse = null; // the loading toast of an earlier test's screen, never paused
    }

    @Test
    public void releaseWithPhotosUpToTheLimit() throws Exception {
        Account user = Backend.signIn();
        MyTaskAllActivity hub = Robolectric.buildActivity(MyTaskAllActivity.class).setup().get();
        hub.findViewById(R.id.top_bar_right_text).performClick();
        ReleaseTaskActivity release = Robolectric.buildActivity(ReleaseTaskActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        release.findViewById(R.id.top_bar_right_text).performClick();
        assertEquals("没有填写完数据", ShadowToast.getTextOfLatestToast());
        ((EditText) release.findViewById(R.id.release_task_input_title)).setText("手镯摆拍");
        ((EditText) release.findViewById(R.id.release_task_input_content)).setText("白底摆拍四张");

        // Album: three of at most four, then the last free slot allows one more.
        assertEquals(4, pickFromAlbum(release, R.id.release_task_input_photo1, "a.png", "b.png", "c.png"));
        assertEquals(1, pickFromAlbum(release, R.id.release_task_input_photo4, "d.png"));
        assertEquals("photo", release.findViewById(R.id.release_task_input_photo4).getTag());
        int dialogs = ShadowDialog.getShownDialogs().size();
        release.findViewById(R.id.release_task_input_photo4).performClick(); // full: no chooser
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        release.findViewById(R.id.release_task_input_photo1_delete).performClick();
        assertEquals("", release.findViewById(R.id.release_task_input_photo4).getTag());

        // Camera for the fourth photo.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Screens.mediaStore();
        release.findViewById(R.id.release_task_input_photo4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(release).getNextStartedActivity();
        Screens.picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(release).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("photo", release.findViewById(R.id.release_task_input_photo4).getTag());

        // Reward → places → area dialog → days, each row handing on to the next.
        release.findViewById(R.id.release_task_money_reward).performClick();
        type(release, R.id.release_task_money_reward_input, "250", EditorInfo.IME_ACTION_NEXT);
        type(release, R.id.release_task_limit_number_input, "2", EditorInfo.IME_ACTION_NEXT);
        ListView areas = ShadowDialog.getLatestDialog().findViewById(R.id.choose_area_list);
        areas.performItemClick(null, 1 + Arrays.asList(release.getResources()
                .getStringArray(R.array.area_province)).indexOf("广东"), 0);
        areas.performItemClick(null, 1, 0); // the first city after 不限
        String city = (String) areas.getAdapter().getItem(1);
        type(release, R.id.release_task_finish_date_input, "7", EditorInfo.IME_ACTION_DONE);
        assertEquals("广东" + city, DiscoveryTaskInfoTest.text(release.getWindow().getDecorView(),
                R.id.release_task_choose_area_show));

        release.findViewById(R.id.top_bar_right_text).performClick();
        Backend.waitForHttp();
        assertEquals("上传任务成功", ShadowToast.getTextOfLatestToast());
        assertEquals(10, shadowOf(release).getResultCode());
        assertTrue(release.isFinishing());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
        JsonObject task = Backend.state().tasks.get(Backend.state().tasks.size() - 1);
        assertEquals(user.token, task.get("zy_task_uid").getAsString());
        assertEquals("手镯摆拍", task.get("zy_task_title").getAsString());
        assertEquals("250", task.get("zy_task_price").getAsString());
        assertEquals("2", task.get("zy_task_number").getAsString());
        assertEquals("广东", task.getAsJsonArray("province").get(0).getAsString());
        assertEquals(city, task.getAsJsonArray("city").get(0).getAsString());
        assertEquals("1", task.get("zy_task_statue").getAsString());
        String end = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date(System.currentTimeMillis() + 7 * 86400_000L));
        assertEquals(end, task.get("zy_task_dateofcomp").getAsString());
        assertEquals(4, task.getAsJsonArray("imgall").size());
        for (JsonElement img : task.getAsJsonArray("imgall")) {
            String url = img.getAsJsonObject().get("zy_taskimg_url").getAsString();
            assertTrue(Backend.state().uploads.containsKey(url.substring(url.indexOf("/upload/"))));
        }
    }

    @Test
    public void editARefusedTask() {
        Account user = Backend.signIn();
        JsonObject task = TaskApi.newTask(user, "旧标题", "旧要求", "30", 5);
        TaskApi.area(task, "江苏", "南京");
        TaskApi.pictures(task, "http://app.shop.example/upload/old.jpg");
        task.addProperty("zy_task_statue", "3");
        task.addProperty("zy_task_reason", "图片不清楚");
        MyTaskInfoActivity refused = released("3");
        ListView list = refused.findViewById(R.id.my_task_info_lv);
        assertEquals("图片不清楚", DiscoveryTaskInfoTest.text(Screens.row(list, 0), R.id.item_my_task_fail_reason));
        Screens.row(list, 0).findViewById(R.id.item_accept_task_submit).performClick();
        Intent edit = shadowOf(refused).getNextStartedActivity();
        ReleaseTaskActivity release = Robolectric.buildActivity(ReleaseTaskActivity.class, edit).setup().get();
        EditText title = release.findViewById(R.id.release_task_input_title);
        assertEquals("旧标题", title.getText().toString());
        assertEquals("江苏南京", DiscoveryTaskInfoTest.text(release.getWindow().getDecorView(),
                R.id.release_task_choose_area_show));

        title.setText("新标题");
        release.findViewById(R.id.release_task_finish_date).performClick();
        type(release, R.id.release_task_finish_date_input, "3", EditorInfo.IME_ACTION_DONE);
        release.findViewById(R.id.top_bar_right_text).performClick();
        Backend.waitForHttp();
        assertEquals("上传任务成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新标题", task.get("zy_task_title").getAsString());
        assertEquals("30", task.get("zy_task_price").getAsString());
        assertEquals("1", task.get("zy_task_statue").getAsString()); // back to review
        assertEquals(1, task.getAsJsonArray("imgall").size());
    }

    @Test
    public void deleteAReleasedTaskWithAReason() {
        Account user = Backend.signIn();
        JsonObject task = TaskApi.newTask(user, "不要了的任务", "要求", "10", 3);
        MyTaskInfoActivity reviewing = released("1");
        ListView list = reviewing.findViewById(R.id.my_task_info_lv);
        Screens.row(list, 0).findViewById(R.id.item_accept_task_delete).performClick();
        Intent toDelete = shadowOf(reviewing).getNextStartedActivity();
        assertEquals(DeleteTaskReasonActivity.class.getName(), toDelete.getComponent().getClassName());

        DeleteTaskReasonActivity delete = Robolectric.buildActivity(DeleteTaskReasonActivity.class, toDelete).setup().get();
        delete.findViewById(R.id.delete_task_submit).performClick();
        assertEquals("请填写删除理由", ShadowToast.getTextOfLatestToast());
        ((EditText) delete.findViewById(R.id.delete_task_reason)).setText("不需要了");
        delete.findViewById(R.id.delete_task_submit).performClick();
        Backend.waitForHttp();
        assertEquals("申请删除已提交，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        assertTrue(delete.isFinishing());
        assertEquals("1", task.get("zy_task_delifs").getAsString());
        assertEquals("不需要了", task.get("zy_task_delreason").getAsString());

        delete = Robolectric.buildActivity(DeleteTaskReasonActivity.class, toDelete).setup().get();
        ((EditText) delete.findViewById(R.id.delete_task_reason)).setText("再申请一次");
        delete.findViewById(R.id.delete_task_submit).performClick();
        Backend.waitForHttp();
        assertEquals("申请删除失败，任务已经完成或者正在申请中", ShadowToast.getTextOfLatestToast());
        assertFalse(delete.isFinishing());
    }

    /** Taps an empty photo slot, picks the album and returns these pictures; answers the limit asked. */
    private static int pickFromAlbum(ReleaseTaskActivity release, int slot, String... names) throws Exception {
        release.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(release).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<String>();
        for (String name : names) {
            paths.add(Screens.picture(new File(release.getCacheDir(), name)).getPath());
        }
        shadowOf(release).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        return pick.getIntExtra("limit", 0);
    }

    private static void type(Activity screen, int input, String text, int action) {
        EditText box = screen.findViewById(input);
        box.setText(text);
        box.onEditorAction(action);
    }

    static MyTaskInfoActivity released(String type) {
        Intent intent = new Intent().putExtra("type", type).putExtra("part", "1")
                .setClassName("com.example.csmall", MyTaskInfoActivity.class.getName());
        MyTaskInfoActivity screen = Robolectric.buildActivity(MyTaskInfoActivity.class, intent).setup().get();
        Backend.waitForHttp();
        return screen;
    }
}
