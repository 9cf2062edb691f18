/*
 * Mirrors a points history response: status, message and total, then one data entry per change
 * with its shop, job and worker, a description, the value, time, type and the object it belongs
 * to.
 */
package com.example.csmall.model;

import java.util.List;

public class IntegralDetailsModel {
    public String success; //": 1,
    public String msg; //": "正确执行",
    public String total; //": 1,
    public List<data> data;
    public class data{
        public String id; //": "488008297921691649",
        public String jobId; //": "415720103125879272",
        public String shopId; //": "407233825091125248",
        public String workerId; //": "0",
        public String tenantId; //": "0",
        public String shopName; //": "华东总部",
        public String desc; //": "首次登录赠送10积分",
        /**
         * desc and descs carry the same text in the sample; nothing here says which one a screen
         * should read.
         */
        public String descs; //": "首次登录赠送10积分",
        public String value; //": 10.000000,
        public String time; //": "2018-09-20 09:30:49",
        public String type; //": "IMMEDIACTUAL",
        public String object;
        public String workerName;
        public String objectId; //": "435582454489645065",
        public String jobName; //": "商行工作",
        public String integralId; //": "415720103125879304",
        public String __order; //": 0
    }
}
