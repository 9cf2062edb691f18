/*
 * Started service whose only work, on creation, is to begin the VersionManager download; it
 * refuses binding by returning null.
 */
package com.example.csmall.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.csmall.business.VersionManager;

public class VersionService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        VersionManager.getInstance().download();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
