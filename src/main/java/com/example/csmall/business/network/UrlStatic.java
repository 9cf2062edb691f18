/*
 * Fixed share-page and logo URLs; the %s slots are filled with String.format, and the ring,
 * crowdfunding and commodity templates take their arguments in the order their slots appear.
 */
package com.example.csmall.business.network;

public class UrlStatic {
    public static final String APP_SHARE = "http://app.shop.example/apk/share";
    public static final String LOGO = "http://app.shop.example/public/image/logo.png";
    public static  final String RING_SHARE_URL="http://m.shop.example/dDiy/ring.php?id=%s&diamondId=%s";
    public static final String DIAMOND_SHARE_URL="http://m.shop.example/dDiy/diamond.php?id=%s";
    public static final String CROWD_FUND_SHARE_URL="http://m.shop.example/crowdfunding/?id=%s&cfId=%s";
    public static final String COMMODITY_SHARE_URL="http://m.shop.example/product/item/%s.html";
}
