/*
 * Holds the string identifiers used for push and link open types and content kinds such as
 * products, brands, gifts and coupons.
 */
package com.example.csmall.business.network;

public class HttpConstant {

    public static final String CROWD_FUND="crowdfunding";//众筹

    public static final String GET_COUPONS_TYPE="getCoupons";//领取优惠券

    public static final String GET_GIFT_TYPE="getGifts";//领取礼包

    public static final String PUSH_OPEN_TYPE="open_type";//push打开类型

    public static final String PRODUCT_LIST_TYPR="productList";

    public static final String PRODUCT_TYPR="product";//单商品

    public static final String HTML_TYPE="html";//页面类型

    public static final String DIAMOND_DIY = "diamond";

    public static final String BRAND_LIST_TYPR = "brandList";
    /**
     * Holds the same text as PRODUCT_TYPR, so a comparison against either matches the same input.
     */
    public static final String PRODUCT = "product";
    public static final String BRAND = "brand";
    /**
     * PUSH 主行内容打开类型
     */
    public static final String PUSH_PKG_CONTENT = "pkg_content";


}
