/*
 * Address list screen that first confirms login, then shows the user's addresses in a ListView. It
 * reloads them through AddressDataHelper each time the screen resumes and offers a top-bar action
 * that opens AddressNewActivity. If the loaded list is null or empty while the screen is resumed,
 * a prompt offers to go straight to adding an address. mList keeps the latest loaded list so
 * subclasses can map row positions back to entries.
 */
package com.example.csmall.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.Util.PromptDialog;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.adapter.PersonAddressManageAdapter;
import com.example.csmall.business.dao.AddressDataHelper;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.component.ReportManager;
import com.example.csmall.model.address.AddressListModel;
import com.example.csmall.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 地址列表
 * <p/>
 */
public class AddressListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AddressListActivity";
    private PromptDialog Messdialog;
    private TextView topBar_titleTv;
    protected TextView topbar_add_address;
    private ImageView topBar_leftIv;
    private PersonAddressManageAdapter mAdapter = new PersonAddressManageAdapter();
    protected List<AddressListModel.AddressInfo> mList;
    protected ListView listdeal;

    /**
     * AddressDataHelper receives this listener only through a WeakReference. This field is the
     * strong reference that keeps it reachable while the activity exists. Load failures do
     * nothing, so the previously shown list stays.
     */
    private DataListener<List<AddressListModel.AddressInfo>> mListener = new DataListener<List<AddressListModel.AddressInfo>>() {

        @Override
        public void onFailure(int errorNo, String strMsg) {
        }

        @Override
        public void onSucess(boolean isFromCache, List<AddressListModel.AddressInfo> t) {
            // mList is the list that subclasses later index by row position, so it is replaced on
            // every successful load, whether or not the data came from cache.
            mList = t;
            if (mList == null || mList.isEmpty()) {
                newAddressDialog(); // 如果没有地址则弹出对话框选择是否要现在添加地址
            }
            mAdapter.updateData(t);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login the screen reports the failure and finishes before any layout is set, so
        // every view field stays null. Subclasses must check isFinishing() before using them.
        if (!LoginManager.getInstance().checkLogin()) {
            ToastUtil.show("请先登录");
            ReportManager.getInstance().reportFail(TAG, "!LoginManager.getInstance().checkLogin()");
            finish();
            return;
        }
        setContentView(R.layout.activity_manage_address);
        Messdialog = new PromptDialog(this);
        topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
        topbar_add_address = (TextView) findViewById(R.id.top_bar_right_text);
        topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
        listdeal = (ListView) findViewById(R.id.item_manage_listview);

        topBar_titleTv.setText("收货地址管理");
        topBar_leftIv.setVisibility(View.VISIBLE);
        topBar_leftIv.setImageResource(R.drawable.btn_back);
        topbar_add_address.setText("新增");
        topbar_add_address.setVisibility(View.VISIBLE);

        topBar_leftIv.setOnClickListener(this);
        topbar_add_address.setOnClickListener(this);

        listdeal.setAdapter(mAdapter);
    }

    /**
     * Reloading on every resume refreshes the list after the add or edit screens finish and return
     * here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AddressDataHelper.getData(new WeakReference<DataListener<List<AddressListModel.AddressInfo>>>(mListener));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left_img:
                finish();
                break;
            case R.id.top_bar_right_text: {
                jumpNew();
            }
            break;
        }

    }

    /**
     * Opens the new-address screen; the list reloads when this activity resumes.
     */
    private void jumpNew() {
        Intent it = new Intent();
        it.setClass(AddressListActivity.this, AddressNewActivity.class);
        startActivity(it);
    }

    /**
     * 在开始地址列表没有添加地址的时候，提示用户去添加新地址
     */
    private void newAddressDialog() {
        // The prompt appears only while mIsResumed is true, so a load that completes while the
        // screen is not in front shows no dialog.
        if (mIsResumed) {
            Messdialog.showExitGameAlert();
            Messdialog.setOkTextView("确定");
            Messdialog.setCancelTextView("取消");
            Messdialog.setContentTextView("您未设置收货地址，是否现在去添加？");
            Messdialog.setTitleTextView("提示:");
            // Confirming closes the prompt and opens the add screen; cancelling only closes it.
            Messdialog.getOkTextView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Messdialog.dissDialog();
                    jumpNew();
                }
            });
            Messdialog.getCancelTextView().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Messdialog.dissDialog();
                        }
                    });
        }
    }
}
