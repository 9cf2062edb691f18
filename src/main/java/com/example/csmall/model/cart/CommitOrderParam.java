package com.example.csmall.model.cart;

public class CommitOrderParam {
    //string
    //地址id
    public String  deliveryAddress;
    //string 快递或自提
    public String  deliveryType = "快递";
    //支付宝和微信支付
    public String  payType = "支付宝";
    //String  可不填写支付id
    public String  payAccountId = "test";

    //////////////////////////////////////////////////
    //收货人姓名
    public String consigneeName;
    //收货人电话号码
    public String consigneePhone;
    //收货人手机号
    public String consigneeMobile;
    //收货人地区编码
    public String areacode;
}
