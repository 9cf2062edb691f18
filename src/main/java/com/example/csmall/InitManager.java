/*
 * Static start-up hooks for the app. initOnAppCreate brings up analytics, logging with a crash
 * handler, exception reporting, the push service keyed by the api_key meta value, an account sync
 * and a version-code update. initOnMainActivityCreate sets the screen density and checks for an
 * app update when the main screen is created.
 */
package com.example.csmall;

import android.app.Activity;

import com.baidu.android.pushservice.PushManager;
import com.example.csmall.Util.PersonMessagePreferencesUtils;
import com.example.csmall.Util.Utils;
import com.example.csmall.baidupush.BaiDuUtils;
import com.example.csmall.business.VersionManager;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.component.MtaApi;
import com.example.csmall.component.ReportManager;

import darks.log.Logger;

public class InitManager {
    public static void initOnIdle() {}

    public static void initOnBackground() {}

    public static void initOnMainActivityCreate(Activity mainActivity) {
        Utils.setDensityDpi(mainActivity);//根据屏幕分辨率设置密度
        // 检查版本更新
        VersionManager.check8Update();
    }

    public static void initOnAppCreate() {
        MyApplication.getApplication();

        MtaApi.getInstance();

        Logger.Android.setApplication(MyApplication.getApplication());
        Logger.Android.registerCrashHandler();
        LogHelper.initAfterConfig();
        ReportManager.getInstance();

        // 启动百度推送，使用api_key登录
        PushManager.startWork(MyApplication.getApplication(),
                0,
                BaiDuUtils.getMetaValue(MyApplication.getApplication(),
                        "api_key"));

        // 触发帐号信息同步
        LoginManager.getInstance().syncServer();

		// Passes false, as MainActivity also does just before it finishes on a double back press.
		PersonMessagePreferencesUtils.UpVersionCode(MyApplication.getApplication(), false); 
    }
}
