/*
 * Mirrors a list response: a status, message and total as text, plus data entries each with an id,
 * name, member id, linked object and images.
 */
package com.example.csmall.model;

import java.util.List;

public class ActtionBandModel {
    public String success;
    public String msg;
    public String total;
    public List<data> data;

    public class data{
        public String id;
        public String name;
        public String shelveGoods;
        public String active;
        public String memberId;
        public String __order;
        public String love;
        public String time;
        public String object;
        public String objectId;
        public String image;
        /**
         * listImg and wapListImg are private with no accessors in this class, unlike every other
         * field here.
         */
        private String listImg;
        private String wapListImg;
    }
}
