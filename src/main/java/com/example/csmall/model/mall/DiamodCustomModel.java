/*
 * Holds a diamond search page: DiamondModelData carries pageIndex, totalLength, length, the
 * DataList stones and the DataAttr filters, each attr a key, name and string list.
 */
package com.example.csmall.model.mall;

import java.util.List;

public class DiamodCustomModel {

    /**
     * list holds the attribute's values as plain strings.
     */
    public class DataAttr{
        public String key;
        public String  name;
        public List<String>  list;
    }
    /**
     * All stone attributes, such as color, cut, karat and price, are strings; only _order is an
     * int.
     */
    public class  DataList{
        public String image;
        public String  id;
        public String  productId;
        public String  categoryId;
        public String  activity;
        public String  code;
        public String  price;
        public String  subscription;
        public String  stock;
        public String  color;
        public String  shape;
        public String  cut;
        public String  neatness;
        public String  karat;
        public String commodityCode;
        public String fluorescence;
        public String symmetry;
        public String polishing;
        public int _order;
    }

    public class  DiamondModelData{
        public int  pageIndex;
        public int totalLength;
        public int length;
        public List<DataList> list;
        public List<DataAttr> attr;
    }

    public String msg;
    public boolean success;
    public DiamondModelData  data;
}
