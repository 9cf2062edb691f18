/*
 * Opens the dialer prefilled with the service_phone string as a tel: URI; ACTION_DIAL needs no
 * call permission because the user still presses call. One instance is created eagerly and shared.
 */
package com.example.csmall.business;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.example.csmall.R;

/**
 * 拨打客服电话
 */
public class CallHelper {
    private static final CallHelper sCallHelper = new CallHelper();

    public static CallHelper getInstance() {
        return sCallHelper;
    }

    private CallHelper() {
    }

    /**
     * 打开拨号界面并填入客服电话，由用户确认拨出
     */
    public void callService(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + activity.getString(R.string.service_phone)));
        activity.startActivity(intent);
    }
}
