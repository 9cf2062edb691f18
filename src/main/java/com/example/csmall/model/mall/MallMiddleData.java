package com.example.csmall.model.mall;

import java.util.List;

public class MallMiddleData {
    /**
     * Leaf entry with no type and no children.
     */
    public static class MallItemListDetail{
        public String  hrefType; //推荐的类型Brand or Product or Activity or H5
        public String  hrefValue;

        public String  imgUrl;  //网络图片图址
        public String  title;   //图片名字
    }

    /**
     * Same link fields as MallItemListDetail, plus type and a nested list of child entries.
     */
    public static class MallDataItem{
        public String  hrefType; //推荐的类型Brand or Product or Activity or H5
        public String  hrefValue;
        public String  imgUrl;
        public String  title;   //图片名字

        public String  type;    //显示样式：横向 MoreBrandColumn  纵向 MoreProductColumn 或者 横向 ItemList
        public List<MallItemListDetail> list; // 子节点
    }

    public String msg;
    public boolean success;
    public List<MallDataItem>  data;
}
