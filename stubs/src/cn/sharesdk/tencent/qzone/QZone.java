/*
 * Stand-in for ShareSDK's QQ Zone platform (cn.sharesdk.tencent.qzone.QZone),
 * part of the sharing / sign-in library no registry serves. It can neither share nor sign in
 * (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone() {
        super(NAME);
    }
}
