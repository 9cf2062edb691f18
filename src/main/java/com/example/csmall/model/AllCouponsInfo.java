/*
 * Mirrors a coupon list response: a status, message and total, then one data entry per coupon with
 * its shop, job and worker ids, validity dates, counts, price and product ids; the trailing
 * comments show sample values.
 */
package com.example.csmall.model;

import java.util.List;

public class AllCouponsInfo {

    public String success; //": 1,
    public String msg; //": "正确执行",
    public String total; //": 9,
    public List<data> data;

    public class data{
        public String jobId; //": "415720103125979136",
        public String shopId; //": "407233825091125248",
        public String workerId; //": "0",
        public String tenantId; //": "0",
        public String id; //": "467445209983700993",
        public String startTime; //": "2018-08-04",
        public String active; //": 1,
        public String code; //": "优惠券代码生成",
        public String count; //": 1,
        public String restCount; //": 18,
        public String name; //": "101",
        /**
         * productIds arrives as one string shaped like a bracketed array, so callers must parse it
         * to get separate ids.
         */
        public String productIds; //": "[465345848157577217]",
        public String endTime; //": "2018-08-31",
        public String full; //": "满15元减1元",
        public String price; //": 1.00,
        public String productCount; //": 1,
        /**
         * collect is the only boolean here; every other value is text, even numeric ones such as
         * price and restCount.
         */
        public boolean  collect;
        public String createTime;
        public String desc;
        public String __order; //": 0
    }
}
