/*
 * Holds a commodity list page: CommodityListData carries paging numbers (page, size, a long total,
 * count) with the DataList items, DataBrand entries and DataAttr filters. Each attr holds
 * AttrNodes with their own long counts.
 */
package com.example.csmall.model.mall;

import java.util.List;

public class CommodityListMode {

    public class DataBrand{
        public String id;
        public String code;
        public String name;
        public String desc;
        public String logo;
        public long count;
        public String letter;
        public String bannerImg;
        public String intro;
    }
    public class ListExtend{
        public String key;
        public String value;
        public String name;
    }

    /**
     * stock and lowestStock are ints here, and extend holds extra key, value and name triples.
     */
    public class  DataList{
        public String id;
        public String barcode;
        public String code;
        public String name;
        public String image;
        public String price;
        public int integral;
        public List<ListExtend> extend;
        public int stock;
        public int lowestStock;
    }

    /**
     * items is a single string, kept separate from the structured nodes list.
     */
    public class DataAttr{
        public String id;
        public String name;
        public String desc;
        public String sign;
        public String items;
        public List<AttrNodes> nodes;

    }

    public class AttrNodes{
        public String id;
        public String name;
        public String desc;
        public String sign;
        public long count;
    }

    /**
     * total is a long, while page, size and count are ints.
     */
    public class  CommodityListData{
        public int  page;
        public int  size;
        public long total;
        public int count;
        public List<DataList>  list;
        public List<DataBrand> brand;
        public List<DataAttr>  attr;
    }

    public String msg;
    public Boolean success;
    public CommodityListData  data;
}
