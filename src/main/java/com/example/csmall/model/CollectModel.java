/*
 * Mirrors a favorites list response: status, message and total, then one data entry per saved item
 * with name, image path, price, stock, saving member and the saved object's id and kind.
 */
package com.example.csmall.model;

import java.util.List;

public class CollectModel {
    public String success; //": 1,
    public String msg; //": "正确执行",
    public String total; //": 20,
    public List<data> data;
    public class data{
        public String id; //": "486167273025761280",
        public String active; //": 1,
        public String name; //": "N8888",
        /**
         * image is a relative path, as the sample shows, so it must be joined to a base address
         * before loading.
         */
        public String image; //": "../../../uploads/EvzMNans8kkjd6iRYNA1cQ==/407233825091125248/product/T1m5qjBc_1RCvBVdK.png",
        public String time; //": "2018-09-18",
        public String price; //": "8888.00",
        public String stock; //": "2",
        public String memberId; //": "435582454489645065",
        public String objectId; //": "487320770644188160",
        public String type; //": "USERIC",
        public String object; //": "product",
        public String __order; //": 0
    }
}
