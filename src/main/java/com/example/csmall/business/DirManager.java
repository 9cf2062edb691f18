/*
 * Returns the log folder under the app's internal files directory, creating it on first use; a
 * failed mkdirs is not reported.
 */
package com.example.csmall.business;

import com.example.csmall.MyApplication;

import java.io.File;

/**
 * 应用使用的目录
 */
public class DirManager {

    /**
     * 日志目录 &lt;filesDir&gt;/log，不存在时创建
     */
    public static File getDirLog() {
        File dir = new File(MyApplication.getApplication().getFilesDir(), "log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
