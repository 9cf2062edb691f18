/*
 * Stand-in for ShareSDK's WeChat friends platform (cn.sharesdk.wechat.friends.Wechat),
 * part of the sharing / sign-in library no registry serves. The app uses only its name; no
 * platform can share or sign in here (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
