package com.example.csmall.model;

/**
 * Payment parameters from the server, all kept as Strings.
 */
public class WxPayModel {

//    data.appid                    服务器id
//    msg     请求成功
//    success   success
//            data []                  支付数据   --
//            data.timestamp            返回的时间戳
//    data.nonce_str               签名随机串
//    data.packages                包  值为总额
//        data.sign                    加密用的.sign
//    data.prepayid                预支付api
//    data.partnerid                商户id
//            data.key                                这个不用管
//    data.notify_url              支付完成后不用管


    public   String msg;
    public String success;
    public  data data;


    public class data{
        public String appid;                    //服务器id
        public String timestamp;                //返回的时间戳
        public String nonce_str;                //签名随机串
        /**
         * The field cannot be named package, because that is a reserved word in Java.
         */
        public String packages;                 //包  值为总额
        /**
         * Pass sign and the values it covers on unchanged, since altering any one of them breaks
         * the signature.
         */
        public String sign;                     //加密用的.sign
        public String prepayid;                 //预支付api
        public String partnerid;                //商户id
        public String key;                      //这个不用管
        public String notify_url;               //支付完成后不用管


    }
}
