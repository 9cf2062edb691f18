/*
 * Holds a brand record (id, name, logo, intro, code) and a linked BrandActivity with href, image
 * and text fields; success is a string here, not a boolean.
 */
package com.example.csmall.model.mall;

public class BrandModel {
    public String msg;
    public String success;
    public Data  data;
    public class Data{
        public String id;
        public String name;
        public String logo;
        public String intro;
        public String code;
        public BrandActivity activity;
    }
    public class BrandActivity{
        public String hrefType;
        public String hrefValue;
        public String imgUrl;
        public String desc;
        public String name;
    }
}
