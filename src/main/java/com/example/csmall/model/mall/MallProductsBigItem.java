/*
 * Holds two product tiles in one object: the plain fields and a matching set suffixed Other.
 */
package com.example.csmall.model.mall;

public class MallProductsBigItem {
    public String image;
    public String  name;
    public String  marketPrice;
    public String  price;
    public String  code;

    public String imageOther;
    public String  nameOther;
    public String  marketPriceOther;
    public String  priceOther;
    public String  codeOther;
}
