/*
 * Stand-in for the ZBar QR scanner screen (com.zbar.lib.CaptureActivity), which needs a camera
 * device and a library no registry serves. There is no camera here: the screen returns no scan
 * (RESULT_CANCELED) and closes at once.
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class CaptureActivity extends Activity {
    private static final String TAG = "CaptureActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "no camera: nothing scanned");
        setResult(RESULT_CANCELED);
        finish();
    }
}
