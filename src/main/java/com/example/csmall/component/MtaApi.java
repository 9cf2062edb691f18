/*
 * Lazily created singleton whose construction only writes an init log line; getInstance is
 * synchronized so concurrent first calls share one instance.
 */
package com.example.csmall.component;

import com.example.csmall.LogHelper;

/**
 * MTA统计的入口，应用启动时创建（InitManager.initOnAppCreate）。
 * 页面统计由 BaseActivity 直接调用 StatService 完成。
 */
public class MtaApi {
    private static final String TAG = "MtaApi";

    private static MtaApi sMtaApi;

    public synchronized static MtaApi getInstance() {
        if (sMtaApi == null) {
            sMtaApi = new MtaApi();
        }
        return sMtaApi;
    }

    private MtaApi() {
        LogHelper.i(TAG, "mta init");
    }
}
