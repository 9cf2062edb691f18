package com.example.csmall.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.csmall.Activity.Task.ImagePagerActivity;
import com.example.csmall.Activity.Task.MyTaskInfoActivity;
import com.example.csmall.Activity.Task.TaskManageActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.server.Account;
import stub.server.TaskApi;
import uk.co.senab.photoview.PhotoView;

/** J68 manage the works sent for a released task (mark, pass, fail, view), J70 the image pager. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryBidsTest {
    private static final String A = "http://app.shop.example/upload/work-a.jpg";
    private static final String B1 = "http://app.shop.example/upload/work-b1.jpg";
    private static final String B2 = "http://app.shop.example/upload/work-b2.jpg";

    @Before
    public void setUp() {
        Backend.start();
        ToastProUtils.instanse = null; // the loading toast of an earlier test's screen, never paused
    }

    @Test
    public void markPassFailAndViewTheWorks() {
        Account publisher = Backend.signIn();
        JsonObject task = DiscoveryTaskInfoTest.openTask(publisher, "钻戒海报", "2");
        JsonObject first = work(task, "taker-a", "海报A", A);
        JsonObject second = work(task, "taker-b", "海报B", B1, B2);

        MyTaskInfoActivity open = DiscoveryReleaseTaskTest.released("2");
        ((ListView) open.findViewById(R.id.my_task_info_lv)).performItemClick(null, 0, 0);
        Intent toManage = shadowOf(open).getNextStartedActivity();
        assertEquals(TaskManageActivity.class.getName(), toManage.getComponent().getClassName());
        assertEquals("2", toManage.getStringExtra("current"));
        TaskManageActivity manage = Robolectric.buildActivity(TaskManageActivity.class, toManage).setup().get();
        Backend.waitForHttp();
        ListView list = ((PullToRefreshListView) manage.findViewById(R.id.task_manage_lv)).getRefreshableView();
        assertEquals(3, Screens.adapter(list).getCount()); // the task, then the two works
        assertEquals("未查看", DiscoveryTaskInfoTest.text(Screens.row(list, 2), R.id.item_ploy_task_manage_see));

        // Mark the second work (rows come after the list's own header and the task header).
        assertEquals("[标记, 审核通过, 审核不通过]", operate(list, 3, 0));
        assertEquals("1", second.get("zy_taskaccp_mark").getAsString());
        assertEquals("已标记", DiscoveryTaskInfoTest.text(Screens.row(list, 2), R.id.item_ploy_task_comment_mark));

        // The 备选 tab lists it alone; its row operates on it, not on the first work.
        Screens.row(list, 0).findViewById(R.id.task_manage_alternative_bid).performClick();
        assertEquals(2, Screens.adapter(list).getCount());
        assertEquals("[取消标记, 审核通过, 审核不通过]", operate(list, 2, 1));
        assertEquals("3", second.get("zy_taskaccp_statue").getAsString());
        assertEquals("0", first.get("zy_taskaccp_statue").getAsString());

        // Its second thumbnail opens the pager on that work's pictures and marks it seen.
        Screens.row(list, 1).findViewById(R.id.item_task_manage_iv2).performClick();
        Backend.waitForHttp();
        Intent pager = shadowOf(manage).getNextStartedActivity();
        assertEquals(B1 + "," + B2, pager.getStringExtra("image_urls"));
        assertEquals(1, pager.getIntExtra("image_index", -1));
        assertEquals("0", second.get("zy_taskaccp_unread").getAsString());
        assertEquals("1", first.get("zy_taskaccp_unread").getAsString());

        Screens.row(list, 0).findViewById(R.id.task_manage_all_bid).performClick();
        operate(list, 2, 2);
        assertEquals("2", first.get("zy_taskaccp_statue").getAsString());
        assertEquals("审核不通过", DiscoveryTaskInfoTest.text(Screens.row(list, 1), R.id.item_ploy_task_comment_mark));
    }

    @Test
    public void imagePagerZoomsAndCloses() {
        Intent intent = new Intent().putExtra("image_urls", B1 + "," + B2).putExtra("image_index", 1)
                .putExtra("image_title", "作品描述").putExtra("image_title1", "作品标题")
                .setClassName("com.example.csmall", ImagePagerActivity.class.getName());
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pages = pager.findViewById(R.id.pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        assertEquals("作品描述", DiscoveryTaskInfoTest.text(pager.getWindow().getDecorView(), R.id.indicator));
        assertEquals("作品标题", DiscoveryTaskInfoTest.text(pager.getWindow().getDecorView(), R.id.image_pager_title));
        PhotoView photo = find(pages, PhotoView.class);
        assertTrue(photo.canZoom());
        photo.setScale(2f);
        assertEquals(2f, photo.getScale(), 0.01f);
        // Sharing needs an "appcid" no caller sends: the share button stays hidden.
        assertEquals(View.GONE, pager.findViewById(R.id.click_share).getVisibility());
        pager.findViewById(R.id.imageview_back_btn).performClick();
        assertTrue(pager.isFinishing());
    }

    /** A taker (known to the stand-in only) who took the task and sent this work. */
    private static JsonObject work(JsonObject task, String token, String title, String... pictures) {
        Account taker = new Account();
        taker.token = token + "-" + task.get("zy_task_id").getAsString();
        taker.nickname = title + "的作者";
        taker.mobile = "13700000000";
        assertEquals(0, TaskApi.accept(task, taker));
        JsonObject accept = Backend.state().taskAccepts.get(Backend.state().taskAccepts.size() - 1);
        TaskApi.submit(accept, title, title + "的说明", pictures);
        return accept;
    }

    /** Taps a row, answers the dialog's item and waits for the reload; answers the items offered. */
    private static String operate(ListView list, int position, int item) {
        list.performItemClick(null, position, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String items = Arrays.toString(shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(item);
        Backend.waitForHttp();
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        return items;
    }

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
