/*
 * Stand-in for ShareSDK's WeChat favourites platform (cn.sharesdk.wechat.favorite.WechatFavorite),
 * part of the sharing / sign-in library no registry serves. It can neither share nor sign in
 * (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.wechat.favorite;

import cn.sharesdk.framework.Platform;

public class WechatFavorite extends Platform {
    public static final String NAME = "WechatFavorite";

    public WechatFavorite() {
        super(NAME);
    }
}
