/*
 * Submits a free gift exchange order without payment. The product ids come from the launching
 * intent. The finish button sends them with the chosen address through GiftDataHelper while a
 * loading dialog shows. On success a prompt appears whose button opens the order list on the
 * shipping state and closes this screen.
 */
package com.example.csmall.module.cart;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.csmall.Activity.OrderManagement.OrderManagementActivity;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.PromptDialog;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.business.dao.GiftDataHelper;
import com.example.csmall.component.AsyncListener;

import java.lang.ref.WeakReference;

public class GiftCommitActivity extends NoPayCommitActivity {
    protected String productIds = "";
    Dialog mGiftDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the parent's onCreate has already finished the activity, the views and dialogs below
        // are not set up.
        if (isFinishing()) {
            return;
        }
        vFinish.setOnClickListener(mClickListener);
        mGiftDialog = FunctionUtil.createLoadingDialog(this, "提交换礼中...");
        topBar_titleTv.setText("换礼订单");
        Messdialog = new PromptDialog(this);
    }

    PromptDialog Messdialog;
    /**
     * Kept in a field because commitGift receives only a weak reference; both callbacks close the
     * loading dialog.
     */
    private AsyncListener mListener = new AsyncListener() {
        @Override
        public void onSucceed() {
            mGiftDialog.dismiss();
            Messdialog.showExitGameAlert();
            Messdialog.setCancelTextView("确定");
            Messdialog.setContentTextView("免费换礼成功，请耐心等待发货。");
            // The prompt uses only its cancel button, relabelled 确定, as the single action.
            Messdialog.getOkTextView().setVisibility(View.GONE);
            Messdialog.setTitleTextView("提示:");
            Messdialog.getCancelTextView().setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Messdialog.dissDialog();
                    Intent intent = new Intent(MyApplication.getApplication(), OrderManagementActivity.class);
                    intent.putExtra(OrderManagementActivity.BUNDLE_KEY_ORDER_STATE, OrderManagementActivity.BUNDLE_VALUE_ORDER_SHIP);
                    startActivity(intent);
                    finish();
                }
            });
        }

        @Override
        public void onFail(int errorCode, String msg) {
            mGiftDialog.dismiss();
            ToastUtil.show("换礼失败，请稍后再试。或联系客服");
        }
    };

    @Override
    protected boolean onGetParam() {
        if (!super.onGetParam()) {
            return false;
        }
        // Replaces the empty default and becomes null when the intent has no "productIds" extra.
        productIds = getIntent().getStringExtra("productIds");
        return true;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_commitorder_finish:
                    // Nothing is sent until an address is chosen.
                    if (mAddress == null) {
                        ToastUtil.show("请确认选择了正确的地址。");
                    } else if (!mGiftDialog.isShowing()) {
                        mGiftDialog.show();
                        GiftDataHelper.commitGift(productIds, mAddress, new WeakReference<AsyncListener>(mListener));
                    }
                    break;
            }
        }
    };

}
