/*
 * Stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework), the callback of a
 * platform action (sign-in, profile, share) of the library no registry serves.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable error);

    void onCancel(Platform platform, int action);
}
