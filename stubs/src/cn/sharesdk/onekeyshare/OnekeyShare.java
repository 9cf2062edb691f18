/*
 * Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare.OnekeyShare) of the sharing
 * library no registry serves. It collects what the app would share; show() shares nothing (no
 * platform can be reached here) and writes one line to android.util.Log, tag "OnekeyShare", with
 * the title, text, url and image url. No platform is picked, so the customize callback, which
 * adjusts the content for the picked platform, is kept but not called.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class OnekeyShare {
    private static final String TAG = "OnekeyShare";

    private int mNotificationIcon;
    private String mNotificationTitle;
    private String mTitle;
    private String mText;
    private String mUrl;
    private String mTitleUrl;
    private String mSiteUrl;
    private String mImageUrl;
    private String mVenueDescription;
    private final ArrayList<String> mHiddenPlatforms = new ArrayList<String>();
    private boolean mDialogMode;
    private boolean mSSODisabled;
    private ShareContentCustomizeCallback mCustomizeCallback;

    public void setNotification(int icon, String title) {
        mNotificationIcon = icon;
        mNotificationTitle = title;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setTitleUrl(String titleUrl) {
        mTitleUrl = titleUrl;
    }

    public void setSiteUrl(String siteUrl) {
        mSiteUrl = siteUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setVenueDescription(String venueDescription) {
        mVenueDescription = venueDescription;
    }

    /** Leaves the named platform out of the panel. */
    public void addHiddenPlatform(String platformName) {
        if (!mHiddenPlatforms.contains(platformName)) {
            mHiddenPlatforms.add(platformName);
        }
    }

    public void setDialogMode() {
        mDialogMode = true;
    }

    public void disableSSOWhenAuthorize() {
        mSSODisabled = true;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCustomizeCallback = callback;
    }

    /**
     * Shares nothing: logs what would have been shared.
     */
    public void show(Context context) {
        Log.i(TAG, "not shared (no share platform on this device): title=" + mTitle
                + ", text=" + mText + ", url=" + mUrl + ", imageUrl=" + mImageUrl);
    }
}
