/*
 * Holds a list of product tiles, each with image, name, code, and market and sale prices as
 * strings.
 */
package com.example.csmall.model.mall;

import java.util.List;

public class MallProducts {
    public static class MallProductsItem{
        public String image;
        public String  name;
        public String  marketPrice;
        public String  price;
        public String  code;
    }

    public String msg;
    public boolean success;
    public List<MallProductsItem>  data;
}
