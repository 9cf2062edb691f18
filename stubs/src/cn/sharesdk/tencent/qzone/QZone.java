/*
 * Stand-in for ShareSDK's QQ Zone platform (cn.sharesdk.tencent.qzone.QZone),
 * part of the sharing / sign-in library no registry serves. The app uses only its name; no
 * platform can share or sign in here (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
