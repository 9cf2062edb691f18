/*
 * Stand-in for ShareSDK's WeChat Moments platform (cn.sharesdk.wechat.moments.WechatMoments),
 * part of the sharing / sign-in library no registry serves. The app uses only its name; no
 * platform can share or sign in here (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
