/*
 * Edit-address screen that fills the inherited form from the launching Intent, using either an
 * AddressListModel.AddressInfo parcel or separate string extras. It titles the top bar for
 * editing, shows the delete action, and sends a validated save through putEdit.
 */
package com.example.csmall.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.csmall.model.address.AddressListModel;

/**
 * 编辑地址
 * <p>
 */
public class AddressEditActivity extends AddressEditBaseActivity {
    public static final String BUNDLE_KEY_ADDRESS = "BUNDLE_KEY_ADDRESS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        AddressListModel.AddressInfo addressInfo = it
                .getParcelableExtra(BUNDLE_KEY_ADDRESS);
        // Without the parcel, each value comes from its own extra, including money_code, which the
        // parcel path leaves unset; num falls back to 0 when its extra is absent.
        if (addressInfo == null) {
            money_userName = it.getStringExtra("money_userName");
            money_phone = it.getStringExtra("money_phone");
            money_userAddress = it.getStringExtra("money_userAddress");
            money_code = it.getStringExtra("money_code");
            money_area = it.getStringExtra("money_area");
            num = it.getIntExtra("num", 0);
        } else {
            money_userName = addressInfo.consignee;
            money_phone = addressInfo.mobile;
            money_userAddress = addressInfo.address;
            money_area = addressInfo.area;
            // index is one-based as set by the list screen, so putEdit and postDel target entry
            // index - 1.
            num = addressInfo.index;
        }

        bill_consignee.setText(money_userName); // 收件人
        bill_phoneNum.setText(money_phone);// 电话
        bill_detailed_address.setText(money_userAddress);// 详细地址
        bill_address.setText(money_area); // 总的地址
        checkEnableSave();

        topBar_titleTv.setText("编辑收货地址");
        topbar_del_address.setText("删除");
        topbar_del_address.setVisibility(View.VISIBLE);
    }

    /**
     * A save that passes validation updates the existing address with a PUT.
     */
    @Override
    protected void next() {
        putEdit();
    }
}
