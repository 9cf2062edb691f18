/*
 * Drives the publisher's task screens under Robolectric against a local backend whose JSON records
 * the tests read and change directly. The flows covered are releasing a task with photos, editing
 * a refused task, asking to delete a task, judging takers' works on the manage screen and paging
 * through pictures. A test signs in, builds each activity from the intent the previous screen
 * started, and clicks views. It calls Backend.waitForHttp before asserting on toasts, views and
 * the backend's records. The work, operate and manage helpers create takers' works, answer the
 * manage screen's item dialog and open the manage screen the way its list does.
 */
package com.example.csmall.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.example.csmall.Activity.Task.DeleteTaskReasonActivity;
import com.example.csmall.Activity.Task.ImagePagerActivity;
import com.example.csmall.Activity.Task.MyTaskAllActivity;
import com.example.csmall.Activity.Task.MyTaskInfoActivity;
import com.example.csmall.Activity.Task.ReleaseTaskActivity;
import com.example.csmall.Activity.Task.TaskManageActivity;
import com.example.csmall.R;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.Ui;
import com.example.csmall.toolers.ToastProUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import stub.server.Account;
import stub.server.TaskApi;

import uk.co.senab.photoview.PhotoView;

/**
 * The publisher's side: release or edit with photos, delete with a reason, manage the
 * works sent, the image pager.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryPublisherTest {
    /**
     * Picture URLs for takers' works. The pager test expects B1 and B2 joined by a comma, in that
     * order, as its image_urls extra.
     */
    private static final String A = "http://app.shop.example/upload/work-a.jpg";
    private static final String B1 = "http://app.shop.example/upload/work-b1.jpg";
    private static final String B2 = "http://app.shop.example/upload/work-b2.jpg";


    @Before
    public void setUp() {
        // Called before every test, since each test reads Backend.state() or goes through HTTP.
        Backend.start();
        ToastProUtils.instanse = null; // the loading toast of an earlier test's screen, never paused
    }

    @After
    public void tearDown() {
        Screens.forgetLoginManager();
    }

    @Test
    public void releaseWithPhotosUpToTheLimit() throws Exception {
        // The returned account's token is later expected as the new task's zy_task_uid.
        Account user = Backend.signIn();
        MyTaskAllActivity hub = Robolectric.buildActivity(MyTaskAllActivity.class).setup().get();
        hub.findViewById(R.id.top_bar_right_text).performClick();
        // The release screen is built from the intent the hub started, so it receives whatever
        // extras the hub put there.
        ReleaseTaskActivity release = Robolectric.buildActivity(ReleaseTaskActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // Submitting before any field is filled must only toast. This runs before the title and
        // content are set.
        release.findViewById(R.id.top_bar_right_text).performClick();
        assertEquals("没有填写完数据", ShadowToast.getTextOfLatestToast());
        ((EditText) release.findViewById(R.id.release_task_input_title)).setText("手镯摆拍");
        ((EditText) release.findViewById(R.id.release_task_input_content)).setText("白底摆拍四张");

        // Album: three of at most four, then the last free slot allows one more.
        assertEquals(4, Screens.fromAlbum(release, R.id.release_task_input_photo1, "a", "b", "c").getIntExtra("limit", 0));
        // With photo1 to photo3 filled from the album, only one of the four slots is left, so the
        // request for photo4 carries limit 1 (4 - 3). A slot's tag "photo" marks it as filled.
        assertEquals(1, Screens.fromAlbum(release, R.id.release_task_input_photo4, "d").getIntExtra("limit", 0));
        assertEquals("photo", release.findViewById(R.id.release_task_input_photo4).getTag());
        // Counting the shown dialogs before the tap lets the next assertion prove that the full
        // slot opened nothing.
        int dialogs = ShadowDialog.getShownDialogs().size();
        release.findViewById(R.id.release_task_input_photo4).performClick(); // full: no chooser
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        release.findViewById(R.id.release_task_input_photo1_delete).performClick();
        // Deleting the first picture clears the last slot's tag rather than the first, so the
        // freed slot ends up at the end.
        assertEquals("", release.findViewById(R.id.release_task_input_photo4).getTag());

        // The camera picture goes into the freed last slot, which brings the total back to four;
        // the imgall size check relies on this.
        Screens.fromCamera(release, R.id.release_task_input_photo4);
        assertEquals("photo", release.findViewById(R.id.release_task_input_photo4).getTag());

        // Reward → places → area dialog → days, each row handing on to the next.
        release.findViewById(R.id.release_task_money_reward).performClick();
        // Pressing the NEXT action on the reward input opens the number row. NEXT there opens the
        // area dialog read below.
        Screens.type(release, R.id.release_task_money_reward_input, "250", EditorInfo.IME_ACTION_NEXT);
        Screens.type(release, R.id.release_task_limit_number_input, "2", EditorInfo.IME_ACTION_NEXT);
        // The dialog lists a leading 不限 row before the provinces, so a province's list position is
        // its array index plus one.
        ListView areas = ShadowDialog.getLatestDialog().findViewById(R.id.choose_area_list);
        areas.performItemClick(null, 1 + Arrays.asList(release.getResources()
                .getStringArray(R.array.area_province)).indexOf("广东"), 0);
        // After a province is picked, the same list shows that province's cities, again behind a
        // leading row.
        areas.performItemClick(null, 1, 0); // the first city after 不限
        // Item 1 is read now, while the list holds cities, so it names the city just picked.
        String city = (String) areas.getAdapter().getItem(1);
        // DONE on the days input ends the chain. The area field then shows province and city
        // joined with no separator, e.g. "广东" followed by the city.
        Screens.type(release, R.id.release_task_finish_date_input, "7", EditorInfo.IME_ACTION_DONE);
        assertEquals("广东" + city, Ui.text(release, R.id.release_task_choose_area_show));

        release.findViewById(R.id.top_bar_right_text).performClick();
        // Waits for the picture uploads and the task post before the toast and the backend are
        // read.
        Backend.waitForHttp();
        assertEquals("上传任务成功", ShadowToast.getTextOfLatestToast());
        // 10 is the result code the release screen sets when the upload succeeds.
        assertEquals(10, shadowOf(release).getResultCode());
        Screens.assertNoDialogShowing();
        // The newly released task is the last record in the backend's tasks list.
        JsonObject task = Backend.state().tasks.get(Backend.state().tasks.size() - 1);
        assertEquals(user.token, task.get("zy_task_uid").getAsString());
        assertEquals("250", task.get("zy_task_price").getAsString());
        assertEquals("2", task.get("zy_task_number").getAsString());
        assertEquals("广东", task.getAsJsonArray("province").get(0).getAsString());
        assertEquals(city, task.getAsJsonArray("city").get(0).getAsString());
        assertEquals(4, task.getAsJsonArray("imgall").size());
        for (JsonElement img : task.getAsJsonArray("imgall")) {
            String url = img.getAsJsonObject().get("zy_taskimg_url").getAsString();
            // Each URL is cut down to its path from "/upload/" onward, e.g.
            // ".../upload/work-a.jpg" becomes "/upload/work-a.jpg". That path is the key in the
            // uploads map, so every listed picture must have reached the backend.
            assertTrue(Backend.state().uploads.containsKey(url.substring(url.indexOf("/upload/"))));
        }
    }

    @Test
    public void photoTakenWhileTheScreenWasRecreatedIsKept() throws Exception {
        Backend.signIn();
        // The camera flow needs mounted external storage and a MediaStore provider, registered
        // here under MediaStore.AUTHORITY.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Screens.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ActivityController<ReleaseTaskActivity> c = Robolectric.buildActivity(ReleaseTaskActivity.class).setup();
        c.get().findViewById(R.id.release_task_input_photo1).performClick();
        // Picks the take-photo button in the chooser dialog that the empty slot opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(c.get()).getNextStartedActivity();
        // Writes a picture at the EXTRA_OUTPUT path the camera intent carries, as a camera app
        // would before returning.
        Screens.picture(new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()));

        // The system drops the screen while the camera is open and makes it anew for the result.
        c.recreate();
        // The result reaches the recreated instance, not the one that started the camera. The slot
        // is only filled if the new instance still knows where the picture was written.
        shadowOf(c.get()).callOnActivityResult(ReleaseTaskActivity.TAKE_PHOTO, Activity.RESULT_OK, null);
        assertEquals("photo", c.get().findViewById(R.id.release_task_input_photo1).getTag());
    }

    @Test
    public void editARefusedTask() {
        Account user = Backend.signIn();
        JsonObject task = TaskApi.newTask(user, "旧标题", "旧要求", "30", 5);
        TaskApi.area(task, "江苏", "南京");
        TaskApi.pictures(task, "http://app.shop.example/upload/old.jpg");
        // Status "3" with a reason puts the task on the publisher's refused list. myTasks("3",
        // "1") opens that list, the same type and part the hub's refused-release row sends.
        task.addProperty("zy_task_statue", "3");
        task.addProperty("zy_task_reason", "图片不清楚");
        MyTaskInfoActivity refused = Screens.myTasks("3", "1");
        ListView list = refused.findViewById(R.id.my_task_info_lv);
        assertEquals("图片不清楚", Ui.text(Ui.row(list, 0), R.id.item_my_task_fail_reason));
        // On the refused list, a row's submit button opens the release screen filled from the
        // task, as the title and area checks show.
        Ui.row(list, 0).findViewById(R.id.item_accept_task_submit).performClick();
        Intent edit = shadowOf(refused).getNextStartedActivity();
        ReleaseTaskActivity release = Robolectric.buildActivity(ReleaseTaskActivity.class, edit).setup().get();
        EditText title = release.findViewById(R.id.release_task_input_title);
        assertEquals("旧标题", title.getText().toString());
        assertEquals("江苏南京", Ui.text(release, R.id.release_task_choose_area_show));

        title.setText("新标题");
        // Only the days are re-entered. Price, area and the picture come from the edit intent and
        // are expected unchanged after saving.
        release.findViewById(R.id.release_task_finish_date).performClick();
        Screens.type(release, R.id.release_task_finish_date_input, "3", EditorInfo.IME_ACTION_DONE);
        release.findViewById(R.id.top_bar_right_text).performClick();
        Backend.waitForHttp();
        assertEquals("上传任务成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新标题", task.get("zy_task_title").getAsString());
        assertEquals("30", task.get("zy_task_price").getAsString());
        assertEquals("1", task.get("zy_task_statue").getAsString()); // back to review
        assertEquals("江苏", task.getAsJsonArray("province").get(0).getAsString());
        assertEquals("南京", task.getAsJsonArray("city").get(0).getAsString());
        // The one old picture is kept, and no second picture is added by the edit.
        assertEquals(1, task.getAsJsonArray("imgall").size());
    }

    @Test
    public void deleteAReleasedTaskWithAReason() {
        Account user = Backend.signIn();
        JsonObject task = TaskApi.newTask(user, "不要了的任务", "要求", "10", 3);
        // A newly created task shows on the type "1", part "1" list, where its row carries the
        // delete button.
        MyTaskInfoActivity reviewing = Screens.myTasks("1", "1");
        ListView list = reviewing.findViewById(R.id.my_task_info_lv);
        Ui.row(list, 0).findViewById(R.id.item_accept_task_delete).performClick();
        Intent toDelete = shadowOf(reviewing).getNextStartedActivity();
        assertEquals(DeleteTaskReasonActivity.class.getName(), toDelete.getComponent().getClassName());

        DeleteTaskReasonActivity delete = Robolectric.buildActivity(DeleteTaskReasonActivity.class, toDelete).setup().get();
        // An empty reason only toasts; the screen stays and no request is made.
        delete.findViewById(R.id.delete_task_submit).performClick();
        assertEquals("请填写删除理由", ShadowToast.getTextOfLatestToast());
        ((EditText) delete.findViewById(R.id.delete_task_reason)).setText("不需要了");
        delete.findViewById(R.id.delete_task_submit).performClick();
        Backend.waitForHttp();
        assertEquals("申请删除已提交，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        // A successful request finishes the screen.
        assertTrue(delete.isFinishing());
        assertEquals("1", task.get("zy_task_delifs").getAsString());
        assertEquals("不需要了", task.get("zy_task_delreason").getAsString());

        // A second screen built from the same intent asks again for the same task. The backend
        // refuses because zy_task_delifs is already "1", so the failure toast shows and the screen
        // stays open.
        delete = Robolectric.buildActivity(DeleteTaskReasonActivity.class, toDelete).setup().get();
        ((EditText) delete.findViewById(R.id.delete_task_reason)).setText("再申请一次");
        delete.findViewById(R.id.delete_task_submit).performClick();
        Backend.waitForHttp();
        assertEquals("申请删除失败，任务已经完成或者正在申请中", ShadowToast.getTextOfLatestToast());
        assertFalse(delete.isFinishing());
    }

    @Test
    public void markPassFailAndViewTheWorks() {
        Account publisher = Backend.signIn();
        // The last argument is the number of places; the taker test reads it back as "(0/2)".
        JsonObject task = Screens.openTask(publisher, "钻戒海报", "2");
        JsonObject first = work(task, "taker-a", "海报A", A);
        JsonObject second = work(task, "taker-b", "海报B", B1, B2);

        MyTaskInfoActivity open = Screens.myTasks("2", "1");
        ((ListView) open.findViewById(R.id.my_task_info_lv)).performItemClick(null, 0, 0);
        Intent toManage = shadowOf(open).getNextStartedActivity();
        assertEquals(TaskManageActivity.class.getName(), toManage.getComponent().getClassName());
        assertEquals("2", toManage.getStringExtra("current"));
        // Rows in Ui.row are adapter indices. performItemClick positions count one more, for the
        // pull-to-refresh list's own header, so position 3 is adapter row 2.
        TaskManageActivity manage = Ui.open(TaskManageActivity.class, toManage);
        ListView list = ((PullToRefreshListView) manage.findViewById(R.id.task_manage_lv)).getRefreshableView();
        assertEquals(3, Ui.adapter(list).getCount()); // the task, then the two works
        // Adapter row 2 is the second work, which starts unread.
        assertEquals("未查看", Ui.text(Ui.row(list, 2), R.id.item_ploy_task_manage_see));

        // Mark the second work (rows come after the list's own header and the task header).
        assertEquals("[标记, 审核通过, 审核不通过]", operate(list, 3, 0));
        // Marking sets zy_taskaccp_mark to "1", and the same row then shows that it is marked.
        assertEquals("1", second.get("zy_taskaccp_mark").getAsString());
        assertEquals("已标记", Ui.text(Ui.row(list, 2), R.id.item_ploy_task_comment_mark));

        // The 备选 tab lists it alone; its row operates on it, not on the first work.
        Ui.row(list, 0).findViewById(R.id.task_manage_alternative_bid).performClick();
        // The 备选 tab holds the task header and the one marked work.
        assertEquals(2, Ui.adapter(list).getCount());
        // Position 2 is adapter row 1, the marked work. Because it is marked, the menu offers 取消标记
        // first, and item 1 approves it, giving status "3" while the other work stays "0".
        assertEquals("[取消标记, 审核通过, 审核不通过]", operate(list, 2, 1));
        assertEquals("3", second.get("zy_taskaccp_statue").getAsString());
        assertEquals("0", first.get("zy_taskaccp_statue").getAsString());

        // Its second thumbnail opens the pager on that work's pictures and marks it seen.
        Ui.row(list, 1).findViewById(R.id.item_task_manage_iv2).performClick();
        // The thumbnail tap sends a request that clears the work's unread flag before the pager
        // starts.
        Backend.waitForHttp();
        Intent pager = shadowOf(manage).getNextStartedActivity();
        // The pager receives only that work's pictures, comma-joined. Index 1 is the second
        // thumbnail, iv2.
        assertEquals(B1 + "," + B2, pager.getStringExtra("image_urls"));
        assertEquals(1, pager.getIntExtra("image_index", -1));
        assertEquals("0", second.get("zy_taskaccp_unread").getAsString());
        assertEquals("1", first.get("zy_taskaccp_unread").getAsString());

        // The all tab lists the task and both works again in sending order, so position 2 (adapter
        // row 1) is the first work. Item 2 rejects it with status "2".
        Ui.row(list, 0).findViewById(R.id.task_manage_all_bid).performClick();
        operate(list, 2, 2);
        assertEquals("2", first.get("zy_taskaccp_statue").getAsString());
        assertEquals("审核不通过", Ui.text(Ui.row(list, 1), R.id.item_ploy_task_comment_mark));
    }

    @Test
    public void markAWorkThatCameWithoutAMark() {
        JsonObject task = Screens.openTask(Backend.signIn(), "钻戒海报", "2");
        JsonObject work = work(task, "taker-a", "海报A", A);
        // A work record with no mark field is still offered 标记, and marking it writes "1".
        work.remove("zy_taskaccp_mark");
        TaskManageActivity manage = manage();
        ListView list = ((PullToRefreshListView) manage.findViewById(R.id.task_manage_lv)).getRefreshableView();
        assertEquals("[标记, 审核通过, 审核不通过]", operate(list, 2, 0));
        assertEquals("1", work.get("zy_taskaccp_mark").getAsString());
    }

    @Test
    public void theMarkedTabEmptiesWhenItsOnlyWorkIsGone() {
        JsonObject task = Screens.openTask(Backend.signIn(), "钻戒海报", "2");
        JsonObject work = work(task, "taker-a", "海报A", A);
        TaskManageActivity manage = manage();
        PullToRefreshListView pull = manage.findViewById(R.id.task_manage_lv);
        ListView list = pull.getRefreshableView();
        // Marks the only work, so that the 备选 tab then lists it.
        operate(list, 2, 0);
        Ui.row(list, 0).findViewById(R.id.task_manage_alternative_bid).performClick();
        assertEquals(2, Ui.adapter(list).getCount());
        Backend.state().taskAccepts.remove(work); // its taker dropped the task
        // Calling onRefresh reloads the tab from the backend. After the accept is removed, only
        // the task header remains, so the marked list is rebuilt from the reply and not kept from
        // before.
        manage.onRefresh(pull);
        Backend.waitForHttp();
        assertEquals(1, Ui.adapter(list).getCount()); // the task header alone
    }

    /** The manage screen of the signed-in publisher's one open task, as its list opens it. */
    private static TaskManageActivity manage() {
        // Row 0 of the open list, and its intent is used to build the screen, as in the
        // pass-and-fail test.
        MyTaskInfoActivity open = Screens.myTasks("2", "1");
        ((ListView) open.findViewById(R.id.my_task_info_lv)).performItemClick(null, 0, 0);
        return Ui.open(TaskManageActivity.class, shadowOf(open).getNextStartedActivity());
    }

    @Test
    public void imagePagerZoomsAndCloses() {
        // Built with the extras the manage screen sends, plus the two title extras shown in the
        // indicator and the title view.
        Intent intent = new Intent().putExtra("image_urls", B1 + "," + B2).putExtra("image_index", 1)
                .putExtra("image_title", "作品描述").putExtra("image_title1", "作品标题")
                .setClassName("com.example.csmall", ImagePagerActivity.class.getName());
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        // Runs anything the pager posted to the main looper during setup before its state is read.
        ShadowLooper.idleMainLooper();
        ViewPager pages = pager.findViewById(R.id.pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        assertEquals("作品描述", Ui.text(pager, R.id.indicator));
        assertEquals("作品标题", Ui.text(pager, R.id.image_pager_title));
        // The first PhotoView in the pager's view tree.
        PhotoView photo = find(pages, PhotoView.class);
        assertTrue(photo.canZoom());
        photo.setScale(2f);
        assertEquals(2f, photo.getScale(), 0.01f);
        // Sharing needs an "appcid" no caller sends: the share button stays hidden.
        assertEquals(View.GONE, pager.findViewById(R.id.click_share).getVisibility());
        // The back button finishes the pager.
        pager.findViewById(R.id.imageview_back_btn).performClick();
        assertTrue(pager.isFinishing());
    }

    /** A taker (known to the stand-in only) who took the task and sent this work. */
    private static JsonObject work(JsonObject task, String token, String title, String... pictures) {
        Account taker = new Account();
        // The token combines the given name with the task id, e.g. "taker-a-" plus the id, so
        // takers are distinct across tasks.
        taker.token = token + "-" + task.get("zy_task_id").getAsString();
        taker.nickname = title + "的作者";
        taker.mobile = "13700000000";
        // The test expects 0 from a successful accept.
        assertEquals(0, TaskApi.accept(task, taker));
        // The new accept record is the last one in taskAccepts, and submitting the work fills it
        // in.
        JsonObject accept = Backend.state().taskAccepts.get(Backend.state().taskAccepts.size() - 1);
        TaskApi.submit(accept, title, title + "的说明", pictures);
        return accept;
    }

    /** Taps a row, answers the dialog's item and waits for the reload; answers the items offered. */
    private static String operate(ListView list, int position, int item) {
        list.performItemClick(null, position, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The offered items are read before the click so that the caller can check the menu.
        String items = Arrays.toString(shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(item);
        // Each operation goes over HTTP and must end with the success toast before the list is
        // read again.
        Backend.waitForHttp();
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        return items;
    }

    /**
     * Depth-first search that checks a view before its children. It returns the first match in
     * that order, or null if there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
