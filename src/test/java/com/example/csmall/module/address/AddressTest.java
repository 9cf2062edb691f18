/*
 * Checks the address screens against a stub backend, covering the add flow, editing, deleting,
 * setting the default and choosing an address for an order. Each test signs in a fresh account and
 * seeds its addresses with ShopData. After every action that calls the server, the test waits on
 * Backend.waitForHttp, then asserts both on the screen and on the account's stored address list.
 * Screens are built one after another from the intents the previous screen started, because
 * results are passed between them by hand.
 */
package com.example.csmall.module.address;

import static com.example.csmall.testutil.ShopData.PEARL_WHITE;
import static com.example.csmall.testutil.Ui.clickPrompt;
import static com.example.csmall.testutil.Ui.dialogMessage;
import static com.example.csmall.testutil.Ui.open;
import static com.example.csmall.testutil.Ui.shownRow;
import static com.example.csmall.testutil.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.model.address.AddressListModel;
import com.example.csmall.module.cart.OrdinaryCommitActivity;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.ShopData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Account;

/** The address list, adding with the area dialog, editing, deleting, the default, choosing one for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * Positions count within the list as shown. The first click replaces the provinces with that
     * province's cities, so the second position indexes into the city list.
     */
    private static void pickArea(int province, int city) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView lv = (ListView) dialog.findViewById(R.id.choose_area_list);
        lv.performItemClick(shownRow(lv, province), province, province);
        lv.performItemClick(shownRow(lv, city), city, city);
    }

    @Test
    public void anEmptyListPromptsToAddOneWithTheAreaDialog() {
        Account user = Backend.signIn();
        ActivityController<AddressManageActivity> c = Robolectric.buildActivity(AddressManageActivity.class).setup();
        AddressManageActivity manage = c.get();
        Backend.waitForHttp();
        // With no stored addresses, the manage screen offers to add one as soon as its load
        // returns.
        assertEquals("您未设置收货地址，是否现在去添加？", dialogMessage());
        clickPrompt(R.id.alert_main_btnok);
        Intent toNew = shadowOf(manage).getNextStartedActivity();
        assertEquals(AddressNewActivity.class.getName(), toNew.getComponent().getClassName());

        AddressNewActivity add = Robolectric.buildActivity(AddressNewActivity.class, toNew).setup().get();
        ((TextView) add.findViewById(R.id.bill_consignee)).setText("周七");
        ((TextView) add.findViewById(R.id.bill_phoneNum)).setText("13700000000");
        ((TextView) add.findViewById(R.id.bill_detailed_address)).setText("海淀路5号");
        // Save stays disabled while the area is empty, even though the other three fields are
        // already filled.
        assertTrue(!add.findViewById(R.id.per_add_new_Button).isEnabled());
        add.findViewById(R.id.reLLayout_address).performClick();
        pickArea(1, 4); // 北京, 海淀
        assertEquals("北京 海淀", text(add, R.id.bill_address));
        assertTrue(add.findViewById(R.id.per_add_new_Button).isEnabled());
        add.findViewById(R.id.per_add_new_Button).performClick();
        Backend.waitForHttp();
        assertEquals("新增地址成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        assertEquals(1, user.addresses.size());
        assertEquals("北京 海淀", user.addresses.get(0).get("area").getAsString());
        // The first address an account stores is saved as the default, "1", without the user
        // choosing that.
        assertEquals("1", user.addresses.get(0).get("isDefault").getAsString());

        // Pausing and resuming the manage screen makes it load again and pick up the new address.
        c.pause().resume();
        Backend.waitForHttp();
        ListView lv = (ListView) manage.findViewById(R.id.item_manage_listview);
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void aRowOfTheListIsEditedAndDeleted() {
        Account user = Backend.signIn();
        ShopData.address(user, "张三", "广东 深圳", "南山区1号", true);
        ShopData.address(user, "李四", "北京 海淀", "中关村2号", false);
        AddressManageActivity manage = open(AddressManageActivity.class);
        ListView lv = (ListView) manage.findViewById(R.id.item_manage_listview);
        lv.performItemClick(shownRow(lv, 1), 1, 1);
        Intent toEdit = shadowOf(manage).getNextStartedActivity();
        // The index in the passed address counts from one, so the second row carries 2.
        assertEquals(2, ((AddressListModel.AddressInfo) toEdit.getParcelableExtra("BUNDLE_KEY_ADDRESS")).index);

        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, toEdit).setup().get();
        assertEquals("李四", text(edit, R.id.bill_consignee));
        ((TextView) edit.findViewById(R.id.bill_consignee)).setText("李四四");
        edit.findViewById(R.id.per_add_new_Button).performClick();
        Backend.waitForHttp();
        clickPrompt(R.id.alert_main_btncancel); // "确定"
        assertTrue(edit.isFinishing());
        // The edit replaces the second stored address in place instead of adding a new one.
        assertEquals("李四四", user.addresses.get(1).get("consignee").getAsString());

        // A new edit screen is built from the same intent, so it opens on the already edited
        // second address.
        AddressEditActivity delete = Robolectric.buildActivity(AddressEditActivity.class, toEdit).setup().get();
        delete.findViewById(R.id.top_bar_right_text).performClick(); // 删除
        clickPrompt(R.id.alert_main_btnok);
        // The first prompt confirms the delete and the second acknowledges its result, and only
        // then does the screen finish.
        clickPrompt(R.id.alert_main_btncancel);
        assertTrue(delete.isFinishing());
        assertEquals(1, user.addresses.size());
        assertEquals("张三", user.addresses.get(0).get("consignee").getAsString());
    }

    @Test
    public void afterTheLastRowIsDeletedAsDefaultAnotherBecomesDefault() {
        Account user = Backend.signIn();
        ShopData.address(user, "张三", "广东 深圳", "南山区1号", false);
        ShopData.address(user, "李四", "北京 海淀", "中关村2号", false);
        ShopData.address(user, "王五", "上海 浦东", "世纪大道3号", true);
        AddressOperateActivity operate = open(AddressOperateActivity.class);
        ListView lv = (ListView) operate.findViewById(R.id.lv_address_list);
        // Row 2 is 王五, the default; deleting it leaves two rows.
        shownRow(lv, 2).findViewById(R.id.btn_delete).performClick();
        Backend.waitForHttp();
        assertEquals(2, lv.getAdapter().getCount());

        shownRow(lv, 0).findViewById(R.id.tb_set_default).performClick();
        Backend.waitForHttp();
        assertEquals("1", user.addresses.get(0).get("isDefault").getAsString());
        // The row's default control switches to the t15 drawable once the address is the default.
        assertEquals(R.drawable.t15, shadowOf(((ImageView) shownRow(lv, 0).findViewById(R.id.tb_set_default))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anAddressIsMadeDefaultAnotherDeletedAndOneChosenForTheOrder() {
        Account user = Backend.signIn();
        ShopData.address(user, "张三", "广东 深圳", "南山区1号", true);
        ShopData.address(user, "李四", "北京 海淀", "中关村2号", false);
        ShopData.address(user, "王五", "上海 浦东", "世纪大道3号", false);
        ShopData.cartRow(user, PEARL_WHITE, 1, true);
        OrdinaryCommitActivity commit = open(OrdinaryCommitActivity.class);
        // The order screen starts with the default address, 张三.
        assertEquals("张三", text(commit, R.id.tv_address_name));
        commit.findViewById(R.id.layout_address_current).performClick();
        Intent toChoose = shadowOf(commit).getNextStartedActivity();

        AddressOperateActivity choose = open(AddressOperateActivity.class, toChoose);
        assertEquals("管理收货地址", text(choose, R.id.tv_top_title));
        ListView lv = (ListView) choose.findViewById(R.id.lv_address_list);
        shownRow(lv, 1).findViewById(R.id.tb_set_default).performClick();
        Backend.waitForHttp();
        assertEquals("0", user.addresses.get(0).get("isDefault").getAsString());
        // Making 李四 the default clears the flag on 张三, so only one address stays default.
        assertEquals("1", user.addresses.get(1).get("isDefault").getAsString());

        shownRow(lv, 2).findViewById(R.id.btn_delete).performClick();
        Backend.waitForHttp();
        assertEquals(2, user.addresses.size());
        assertEquals(2, lv.getAdapter().getCount());

        shownRow(lv, 1).performClick();
        assertTrue(choose.isFinishing());
        // The chooser's result is not delivered to the order screen on its own, so its code and
        // intent are handed over by hand.
        shadowOf(commit).receiveResult(toChoose, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("李四", text(commit, R.id.tv_address_name));
        // The detail line joins the area and the street with no separator.
        assertEquals("北京 海淀中关村2号", text(commit, R.id.tv_address_detail));
    }
}
