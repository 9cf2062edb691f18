/*
 * Holds a cart summary: totals and counts kept as strings, the CartItem lines, unchecked entries,
 * coupon strings and Offer entries, plus freight and amount figures.
 */
package com.example.csmall.model.cart;

import java.util.List;

public class CartResult {
    //结果
    public String totalCount;
    /**
     * All counts and amounts here are strings, so callers must parse them before doing arithmetic.
     */
    public String checkedCount;
    public String kindCount;
    public String totalAmount;
    public List<CartItem> list;
    public List<String> unchechedList;
    //优惠券
    public List<String> coupons;
    //优惠
    public List<Offer > offerList;
    public String offer;
    public String offerForShow;
    //运费
    public String freight;
    //总量
    public String marketAmount;
    public String integral;
    public String kindsCount;
    /**
     * One cart line; count, stock and buyCountLimit are strings, while isCheck is a real boolean.
     */
    public static class CartItem{
        public String id;
        public String code;
        public String name;
        public String image;
        public String price;
        public String pic;
        public String unit;
        public String buyCountLimit;
        public String stock;
        public String count;
        public boolean isCheck;
        public String basePrice;
        public String subscriptionPrice;
        public String integral;
        public String marketPrice;
        public String specId;
        public String specValue;
    }
    public static class Offer{
        public String activity;
        public String desc;
        public String oper;
        public String type;
        public String value;
    }
}
