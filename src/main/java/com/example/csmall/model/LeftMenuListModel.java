/*
 * Mirrors a menu block response: each data block has name, description, url and mark, and its
 * items list holds images with a link type and target value.
 */
package com.example.csmall.model;

import java.util.List;

public class LeftMenuListModel {
    public String success; //1,
    public String msg; //success",
    public List<data> data; //[

    public class data{
        public String name; //区块区域名称",
        public String desc; //区块区域描述",
        public String url; //: "",
        public List<items> items;
        public String mark; //block",

    }

    public class items{
        public String url; //区块区域图片链接",
        public String hrefType; //PRODUCT",
        public String name; //区域区块中图片名称",
        public String desc; //区块中图片描述",
        public String hrefValue; //区块中图片跳转链接
    }
}
