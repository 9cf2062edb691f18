/*
 * Holds recommended items; prices, stock and lowestStock are floats, integral is an int, and
 * success is a string.
 */
package com.example.csmall.model.mall;

import java.util.List;

public class RecommendModel {
    public String msg;
    public String success;
    public List<Data> data;
    public class Data{
        public String code;
        public String name;
        public String imgUrl;
        public float price;
        public float marketPrice;
        public int integral;
        public float stock;
        public float lowestStock;
    }
}
