/*
 * Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare.OnekeyShare) of the sharing
 * library no registry serves. It collects what the app would share; show() shares nothing (no
 * platform can be reached here) and writes one line to android.util.Log, tag "OnekeyShare", with
 * the title, text, url and image url. No platform is picked, so the customize callback, which
 * adjusts the content for the picked platform, is not called.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {
    private static final String TAG = "OnekeyShare";

    private String mTitle;
    private String mText;
    private String mUrl;
    private String mImageUrl;

    // The other settings (notification, title and site urls, venue, hidden platforms, dialog
    // mode, SSO, customize callback) are not kept: no panel is shown and nothing is shared.

    public void setNotification(int icon, String title) {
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
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setVenueDescription(String venueDescription) {
    }

    public void addHiddenPlatform(String platformName) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
    }

    /**
     * Shares nothing: logs what would have been shared.
     */
    public void show(Context context) {
        Log.i(TAG, "not shared (no share platform on this device): title=" + mTitle
                + ", text=" + mText + ", url=" + mUrl + ", imageUrl=" + mImageUrl);
    }
}
