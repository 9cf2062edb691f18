/*
 * Stand-in for ShareSDK's Sina Weibo platform (cn.sharesdk.sina.weibo.SinaWeibo),
 * part of the sharing / sign-in library no registry serves. The app uses only its name; no
 * platform can share or sign in here (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
