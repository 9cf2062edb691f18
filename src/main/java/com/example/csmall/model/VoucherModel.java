package com.example.csmall.model;

import java.util.List;

public class VoucherModel {


//msg                     请求成功
//success                 success
//data[]                  分类列表   --
//requiredIntegral       所需积分，默认0
//        count                  总数
//        pic                    图片
//        denomination            面值
//        remark                 备注
//        createTime             创建时间
//        endTime                结束时间
//        recommend              是否推荐
//        shopId                 商家ID
//        price                  价格  是否是现金券
//        attr                   属性
//        id                    id
//        name                  名称
//        active                启用状态
//        url                    网址
//        desc                   描述
//        __order                排序
//                saleCount              出售数量默认0
//        startTime              开始时间
//        tenantId               租户id
    public String msg;         //消息
    public String success;     //状态

    /**
     * Each element is one voucher. The class and the field can both be named data because Java
     * keeps type and field names apart.
     */
    public List<data> data;  //返回数据
    public class data{

        /**
         * The default of 0 noted above does not apply in this class: an unset field stays null,
         * not "0", so parse it with a fallback.
         */
        public String requiredIntegral;       //所需积分，默认0
        public String count;                  //总数
        public String pic;                    //图片
        public String denomination;            //面值
        public String remark;                  //备注
        public String createTime;              //创建时间
        public String endTime;                 //结束时间
        public String recommend;               //是否推荐
        public String shopId;                  //商家ID
        /**
         * Prices and face values are text, so "5" + "10" gives "510". Convert them to numbers
         * before adding.
         */
        public String price;                   //价格
        public String attr;                    //属性
        public String id;                      //id
        public String name;                    //名称
        public String active;                  //启用状态
        public String url;                     //网址
        public String desc;                    //描述
        public String  __order;                 //排序
        /**
         * As with requiredIntegral, an unset value here is null rather than 0.
         */
        public String saleCount;                //出售数量默认0
        public String startTime;               //开始时间
        public String tenantId;                //租户id
    }
}
