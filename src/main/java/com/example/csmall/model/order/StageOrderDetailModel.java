/*
 * Holds one order-detail response: a success flag, a message, and data with a single order's
 * consignee, status, payment and amount fields plus a list of line items, each with count, price,
 * name, picture and code. Both nested classes are inner, not static, so creating one needs an
 * enclosing StageOrderDetailModel instance.
 */
package com.example.csmall.model.order;

import java.util.List;

/**
 * 分期订单详情
 * <p>
 */
public class StageOrderDetailModel {
    public boolean success;
    public String msg;
    public OrderDetailData data;

    public class OrderDetailData {
        public String consigneeName;
        public String consigneeMobile;
        public String deliveryAddress;
        public int status;
        public String deliveryStatusText;
        public String amount;
        public long canPayTime;
        public int orderPayStatus;
        public long canPayEndTime;
        public String time;
        public String code;
        public int payStatus;
        public String amountForShow;
        public String id;
        public String orderId;
        public String statusText;
        public String subscription;
        public List<DataList> list;
    }

    public class DataList {
        public String count;
        public String price;
        public String name;
        public String pic;
        public String code;
    }
}
