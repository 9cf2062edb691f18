/*
 * Stand-in for ShareSDK's ShareContentCustomizeCallback (cn.sharesdk.onekeyshare), the hook that
 * lets the app change the shared content for the platform picked in the one-key share panel.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
