/*
 * Stores the server choice as an int in its own preferences file, separate from the file
 * PreferencesUtils uses, through one shared instance that opens the file from the application on
 * each call.
 */
package com.example.csmall.business;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.csmall.MyApplication;

/**
 * 通用配置的保存（目前只有服务器选择：0 正式服务器，1 测试服务器）
 */
public class CommonPrefHelper {
    private static final String PREF_NAME = "common_pref";
    private static final String KEY_SERVER = "server";

    private static final CommonPrefHelper sCommonPrefHelper = new CommonPrefHelper();

    public static CommonPrefHelper getInstance() {
        return sCommonPrefHelper;
    }

    private CommonPrefHelper() {
    }

    private SharedPreferences getPref() {
        return MyApplication.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return 0 正式服务器（默认），1 测试服务器
     */
    public int getServer() {
        return getPref().getInt(KEY_SERVER, 0);
    }

    public void setServer(int server) {
        // commit writes synchronously, so the choice is on disk when setServer returns; its
        // success flag is dropped.
        getPref().edit().putInt(KEY_SERVER, server).commit();
    }
}
