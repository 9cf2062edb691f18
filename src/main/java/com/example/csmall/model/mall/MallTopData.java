/*
 * Holds top-of-page content: three lists of SmallTopDataItem entries and one banner item, each
 * item a title, imgUrl and hrefType and hrefValue link pair.
 */
package com.example.csmall.model.mall;

import java.util.List;

public class MallTopData {
    public static class  SmallTopDataItem{
        public String title;
        public String imgUrl;
        public String hrefType;
        public String hrefValue;
    }

    public static class SmallTopData{
        public List<SmallTopDataItem> iconList;  //图标列表
        public List<SmallTopDataItem> popList;   //导航列表
        public List<SmallTopDataItem> boothList; //标签列表
        public SmallTopDataItem       banner;    //顶部图
    }
    public String msg;
    public boolean success;
    public SmallTopData  data;

}
