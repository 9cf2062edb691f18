/*
 * Drives the personal tab of MainActivity against the stub backend, checking the header, the order
 * and message badges, the screen each entry opens, and what changes when nobody is signed in. Test
 * data is written straight into the stub server's Account objects (orders, notices, avatar) before
 * the tab is opened with mainTab, so the counts on screen come from that seeded state. Each tap
 * returns the Intent the entry started, or null when it stays inside MainActivity, and the tests
 * compare its component class name with the expected screen.
 */
package com.example.csmall.Activity.Fragment;

import static com.example.csmall.testutil.Ui.mainTab;
import static com.example.csmall.testutil.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.Activity.Collect.AttentionBandActivity;
import com.example.csmall.Activity.Collect.CollectActivity;
import com.example.csmall.Activity.Coupon.MyCouponActivity;
import com.example.csmall.Activity.Coupon.VoucherActivity;
import com.example.csmall.Activity.Discovery.CommunityActivity;
import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.Activity.OrderManagement.OrderManagementActivity;
import com.example.csmall.Activity.Person.PersonGiftActivity;
import com.example.csmall.Activity.Person.PersonInformationActivity;
import com.example.csmall.Activity.Person.PersonSetupActivity;
import com.example.csmall.Activity.StationLetter.StationLetterListActivity;
import com.example.csmall.Activity.Task.MyTaskAllActivity;
import com.example.csmall.Activity.Task.TaskAllActivity;
import com.example.csmall.MainActivity;
import com.example.csmall.R;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.module.cart.ShoppingCartActivity;
import com.example.csmall.module.order.CrowdFundOrderActivity;
import com.example.csmall.module.order.DiamondOrderActivity;
import com.example.csmall.testutil.Backend;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.Account;
import stub.server.PersonApi;

/** The me tab (tab 4 of MainActivity): header, order badges and every entry. */
@RunWith(RobolectricTestRunner.class)
public class PersonFragmentTest {

    @Before
    public void setUp() {
        // Runs before every test; login state is not set here, so each test signs in or out on its
        // own before opening the tab.
        Backend.start();
    }

    /**
     * Appends an order with the given status to the user's order list on the stub server. The id
     * joins the mobile with the list size before the add, so for mobile 13700000001 the first
     * order is "13700000001-order-0" and the next "-order-1"; ids stay distinct per user while
     * orders are only appended.
     */
    private static void addOrder(Account user, String status) {
        JsonObject order = new JsonObject();
        order.addProperty("id", user.mobile + "-order-" + user.orders.size());
        order.addProperty("currentStatus", status);
        // Takes the lock on Backend.state(), the same object LoginTest locks when it edits login
        // events, so code holding that lock does not see the list mid-change.
        synchronized (Backend.state()) {
            user.orders.add(order);
        }
    }

    @Test
    public void headerAndBadgesComeFromTheUserAndTheCounts() {
        Account user = Backend.signIn();
        user.avatar = "http://app.shop.example/img/avatar-" + user.mobile + ".png";
        // The avatar is set both on the server account and on LoginManager's cached current user,
        // so the header sees it whichever of the two it reads.
        LoginManager.getInstance().getCurrentUser().setAvatar(user.avatar);
        // Seeds two unpaid orders, one delivered and one awaiting a comment, plus one notice,
        // giving the expected badges below: pay +2, ship hidden, receive +1, evaluate +1, messages
        // +1.
        addOrder(user, "unpay");
        addOrder(user, "unpay");
        addOrder(user, "deliveryed");
        addOrder(user, "uncomment");
        PersonApi.addNotice(user, "发货通知", "您的订单已发货");

        MainActivity main = mainTab(R.id.personal);

        assertEquals(user.nickname, ((TextView) main.findViewById(R.id.personal_peopletv)).getText().toString());
        // the avatar loads from the user's picture (the default picture is for users without one)
        ImageView avatar = main.findViewById(R.id.personal_people);
        // Compares the resource the drawable was built from; the default circle picture would mean
        // the avatar URL was ignored.
        assertNotEquals(R.drawable.person_cirlren, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertBadge(main, R.id.tx_wait_pay_get, R.id.img_wait_pay_get, "+2");
        // No seeded order is in the ship state, so its badge is expected hidden (shown is null).
        assertBadge(main, R.id.tx_dGoods_pay_get, R.id.img_dGoods_pay_get, null);
        assertBadge(main, R.id.tx_takeGoods_pay_get, R.id.img_takeGoods_pay_get, "+1");
        assertBadge(main, R.id.tx_ob_pay_get, R.id.img_ob_pay_get, "+1");
        assertBadge(main, R.id.tx_message_pay_get, R.id.img_message_pay_get, "+1");
    }

    /**
     * Asserts one badge: the text is GONE when shown is null and VISIBLE otherwise, the paired
     * image must have the same visibility as the text, and the text is compared only when the
     * badge is visible.
     */
    private static void assertBadge(MainActivity main, int text, int image, String shown) {
        TextView tv = main.findViewById(text);
        assertEquals(shown == null ? View.GONE : View.VISIBLE, tv.getVisibility());
        assertEquals(tv.getVisibility(), main.findViewById(image).getVisibility());
        if (shown != null) {
            assertEquals(shown, tv.getText().toString());
        }
    }

    @Test
    public void everyEntryOpensItsScreen() {
        Backend.signIn();
        MainActivity main = mainTab(R.id.personal);
        // Pairs each entry's view id with the activity class it must start for a signed-in user;
        // the loop below taps them in order on the same MainActivity.
        Object[][] entries = {
                {R.id.personal_stationletter, StationLetterListActivity.class},
                {R.id.personal_set, PersonSetupActivity.class},
                {R.id.personal_people, PersonInformationActivity.class},
                {R.id.person_voucher, VoucherActivity.class},
                {R.id.person_coupon, MyCouponActivity.class},
                {R.id.person_gife, PersonGiftActivity.class},
                {R.id.person_community, CommunityActivity.class},
                {R.id.person_displaywall, CrowdFundOrderActivity.class},
                {R.id.person_task, MyTaskAllActivity.class},
                {R.id.person_collect, CollectActivity.class},
                {R.id.person_acttionband, AttentionBandActivity.class},
                {R.id.person_shopcar, ShoppingCartActivity.class},
                {R.id.person_diy, DiamondOrderActivity.class},
        };
        for (Object[] e : entries) {
            Intent started = tap(main, (Integer) e[0]);
            assertEquals(((Class<?>) e[1]).getName(), started.getComponent().getClassName());
        }
        int[] orderTabs = {R.id.person_order_pay, R.id.person_order_ship, R.id.person_order_receiving,
                R.id.person_order_evaluation, R.id.person_order_aftermarket};
        // The loop index is the expected "VALUE" extra, so pay opens OrderManagementActivity at
        // tab 0, ship at 1, receiving at 2, evaluation at 3 and after-sale at 4; the default -1
        // would show a missing extra.
        for (int value = 0; value < orderTabs.length; value++) {
            Intent started = tap(main, orderTabs[value]);
            assertEquals(OrderManagementActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(value, started.getIntExtra("VALUE", -1));
        }
        // the points entry switches to the points tab inside MainActivity
        assertNull(tap(main, R.id.person_integration));
        // tap returns null because no activity is started; the static
        // Integration_Fragment.zhanORhua field is expected to read 1 after the tap.
        assertEquals(1, Integration_Fragment.zhanORhua);
    }

    @Test
    public void loggedOutShowsNoBadgesAndAsksForLogin() {
        Backend.signOut();
        MainActivity main = mainTab(R.id.personal);

        // Signed out, the nickname line shows the tap-the-avatar-to-log-in prompt and the avatar
        // falls back to the default circle picture.
        assertEquals("点击头像登录", ((TextView) main.findViewById(R.id.personal_peopletv)).getText().toString());
        ImageView avatar = main.findViewById(R.id.personal_people);
        assertEquals(R.drawable.person_cirlren, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertBadge(main, R.id.tx_wait_pay_get, R.id.img_wait_pay_get, null);
        assertBadge(main, R.id.tx_message_pay_get, R.id.img_message_pay_get, null);

        // Entries that need an account start LoginActivity instead of their screen; the collect
        // entry also toasts that a login is required first.
        assertEquals(LoginActivity.class.getName(), tap(main, R.id.person_collect).getComponent().getClassName());
        assertEquals("亲,必须先登录哦", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), tap(main, R.id.personal_people).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), tap(main, R.id.person_order_pay).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), tap(main, R.id.person_diy).getComponent().getClassName());
        // these open without a login
        assertEquals(TaskAllActivity.class.getName(), tap(main, R.id.person_task).getComponent().getClassName());
        // Settings opens PersonSetupActivity in both states, while the task entry above starts
        // TaskAllActivity rather than the MyTaskAllActivity it opens for a signed-in user.
        assertEquals(PersonSetupActivity.class.getName(), tap(main, R.id.personal_set).getComponent().getClassName());
    }
}
