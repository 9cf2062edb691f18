/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform), one sharing / sign-in
 * platform of the library no registry serves. No platform app or account can be reached here, so
 * asking for the user's profile is refused: the registered PlatformActionListener gets onError on
 * the main thread, and the platform never holds a signed-in user.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Platform {
    private static final String TAG = "Platform";
    /** The action code of "get the user's profile" passed to the listener. */
    private static final int ACTION_USER_INFOR = 8;

    private final String mName;
    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;
    private boolean mSSODisabled;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * @param disabled true: authorize without the platform's own app (no SSO).
     */
    public void SSOSetting(boolean disabled) {
        mSSODisabled = disabled;
    }

    /**
     * Asks for the profile of the signed-in user (account null: the current one). Refused: no
     * platform can be reached from this device, so the listener gets onError on the main thread.
     */
    public void showUser(String account) {
        Log.i(TAG, "showUser refused: " + mName + " sign-in is not available (sso "
                + (mSSODisabled ? "off" : "on") + ")");
        final PlatformActionListener listener = mListener;
        if (listener == null) {
            return;
        }
        final Throwable error = new IllegalStateException(mName + " sign-in is not available on this device");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(Platform.this, ACTION_USER_INFOR, error);
            }
        });
    }

    /**
     * What one platform would get to share; the customize callback may change it per platform.
     */
    public static class ShareParams {
        /** Nothing is ever shared here, so the title is not kept. */
        public void setTitle(String title) {
        }
    }
}
