/*
 * Address list whose rows open AddressEditActivity for the tapped entry, passing the AddressInfo
 * from mList as a parcelable extra under BUNDLE_KEY_ADDRESS.
 */
package com.example.csmall.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.example.csmall.model.address.AddressListModel;

/**
 * 地址列表
 * <p/>
 */
public class AddressManageActivity extends AddressListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the user is not logged in, the parent finishes without setting the layout, which
        // leaves listdeal null.
        if (!this.isFinishing()) {
            listdeal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent it = new Intent();
                    AddressListModel.AddressInfo addressInfo = mList.get(position);
                    // Stores a one-based index: tapping position 2 sends index 3, and the edit
                    // screen then targets path segment 2.
                    addressInfo.index = position + 1;
                    it.putExtra(AddressEditActivity.BUNDLE_KEY_ADDRESS, addressInfo);
                    it.setClass(AddressManageActivity.this, AddressEditActivity.class);
                    startActivity(it);
                }
            });
        }
    }
}
