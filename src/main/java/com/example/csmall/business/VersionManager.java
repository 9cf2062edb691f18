/*
 * Checks for and installs app updates. check8Update fetches the version endpoint, and when the
 * server's versionCode exceeds the installed one it stores the package URL in the singleton's
 * mApkUrl and shows a dialog on the current activity. Confirming starts VersionService, which
 * calls download. download copies the package into a cache file on a background thread, then posts
 * to the main thread to open the installer on success and stop the service. The calls must come in
 * that order, because download has a URL only after a check has found a newer version.
 */
package com.example.csmall.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.component.ActivityManager;
import com.example.csmall.server.VersionService;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本管理：版本号、检查更新、下载新版本
 * <p>
 * check8Update() 请求 UrlHelper.sVersion，服务器版本号大于本地版本号时弹出更新对话框；
 * 点击确定启动 VersionService，由它调用 download() 下载安装包。
 */
public class VersionManager {
    private static final String TAG = "VersionManager";
    private static final String APK_NAME = "csmall.apk";

    private static final VersionManager sVersionManager = new VersionManager();

    /**
     * 新版本安装包地址，检查更新发现新版本时记录
     */
    private volatile String mApkUrl;

    public static VersionManager getInstance() {
        return sVersionManager;
    }

    private VersionManager() {
    }

    /**
     * 版本检测接口的返回 {success, msg, data:{versionCode, versionName, url}}
     */
    private static class VersionModel {
        Data data;

        static class Data {
            int versionCode;
            String versionName;
            String url;
        }
    }

    /**
     * 检查更新，有新版本时在当前界面弹出更新对话框
     */
    public static void check8Update() {
        HttpHelper.get(UrlHelper.sVersion, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if (!FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
                        return;
                    }
                    VersionModel model = new Gson().fromJson(responseInfo.result, VersionModel.class);
                    // Example: installed versionCode 12 and server versionCode 13 show the dialog,
                    // while an equal or lower server code does nothing.
                    if (model != null && model.data != null && model.data.versionCode > getVersionCode()) {
                        LogHelper.i(TAG, "new version:" + model.data.versionCode + " " + model.data.versionName);
                        getInstance().mApkUrl = model.data.url;
                        showUpdateDialog();
                    }
                } catch (Exception e) {
                    LogHelper.e(TAG, e);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogHelper.e(TAG, "check update fail:" + msg);
            }
        });
    }

    private static void showUpdateDialog() {
        // The dialog attaches to whichever activity ActivityManager reports as current when the
        // response arrives; with none, or one that is finishing, no dialog appears, though mApkUrl
        // stays set.
        final Activity activity = ActivityManager.getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            LogHelper.i(TAG, "no activity to show the update dialog");
            return;
        }
        View view = View.inflate(activity, R.layout.dialog_update, null);
        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        // A bare AlertDialog is created and its window content is replaced by dialog_update, so
        // the buttons' own listeners handle the clicks, not any builder buttons.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 下载在 VersionService 中进行
                activity.startService(new Intent(activity, VersionService.class));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // show() 之后设置，否则会被 AlertDialog 自己的内容替换
        dialog.getWindow().setContentView(view);
    }

    private static PackageInfo getPackageInfo() {
        Context context = MyApplication.getApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e(TAG, e);
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // Gives 0 when the package info cannot be read, so any positive server code counts as
        // newer.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    /**
     * VersionService 创建时调用：后台下载新版本安装包，完成后打开安装界面；结束后停止服务
     */
    public void download() {
        final Context context = MyApplication.getApplication();
        // The URL is read once into a local, so a check that finishes meanwhile cannot change it
        // during the download.
        final String apkUrl = mApkUrl;
        if (TextUtils.isEmpty(apkUrl)) {
            LogHelper.e(TAG, "no apk url to download");
            context.stopService(new Intent(context, VersionService.class));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The external cache is used first and the internal cache as a fallback; the file
                // name is fixed, so each download overwrites the previous package.
                File dir = context.getExternalCacheDir();
                if (dir == null) {
                    dir = context.getCacheDir();
                }
                final File apk = new File(dir, APK_NAME);
                boolean done = false;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    conn.setConnectTimeout(5 * 1000);
                    conn.setReadTimeout(30 * 1000);
                    int code = conn.getResponseCode();
                    // Any status other than 200 becomes an IOException, so it shares the logging
                    // and no-install path with network errors.
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new IOException("http code " + code);
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    try {
                        byte[] buffer = new byte[8 * 1024];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    done = true;
                    LogHelper.i(TAG, "apk downloaded:" + apk.getPath());
                } catch (IOException e) {
                    LogHelper.e(TAG, "download fail:" + apkUrl, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final boolean install = done;
                // The result is handed to the main looper, so the installer starts and the service
                // stops on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (install) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        context.stopService(new Intent(context, VersionService.class));
                    }
                });
            }
        }).start();
    }
}
