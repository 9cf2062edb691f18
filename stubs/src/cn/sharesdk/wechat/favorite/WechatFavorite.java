/*
 * Stand-in for ShareSDK's WeChat favourites platform (cn.sharesdk.wechat.favorite.WechatFavorite),
 * part of the sharing / sign-in library no registry serves. The app uses only its name; no
 * platform can share or sign in here (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
    public static final String NAME = "WechatFavorite";
}
