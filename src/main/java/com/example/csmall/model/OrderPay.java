/*
 * Mirrors an order list response and classifies orders by payment way. A response carries status,
 * message, total and a list of Data orders; each order holds buyer, shop, delivery, invoice,
 * payment and status fields plus a productList of line items. isCod compares an order's payType
 * and payAccountId against the pay way held in PayManager.sfHuodaofukuan, so that static must be
 * set before isCod is called. The outer class and both nested classes implement Serializable so
 * orders can be passed whole.
 */
package com.example.csmall.model;

import com.example.csmall.business.pay.PayManager;
import com.example.csmall.business.pay.PayWayUiInfo;

import java.io.Serializable;
import java.util.List;

public class OrderPay implements Serializable{

        public String success;//1,
        public String msg;//正确执行",
        public String total;//1,
        public List<Data> data;

        /**
         * Plain accessor pair for total; the field is also public, so these add no checks.
         */
        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        /**
         * Inner, non-static class, so each Data keeps a reference to its enclosing OrderPay, and
         * serializing a Data also writes that OrderPay with its whole data list.
         */
        public class Data implements Serializable{
           public String id;//308358879352553500",
           public String buyerId;//257695629565337605",
           public String tenantId;//257774468249041981",
           public String shopId;//257681386409910401",
           public String jobId;//257681386409910822",
           public String workerId;//0",
           public String code;//D20181015164722645",
           public String type;//STANDARD",
           public String active;//1",
           /**
            * amount and the price fields hold text such as 100 or 1.07, so callers parse them
            * before doing arithmetic.
            */
           public String amount;//100",
           public String currentStatus;//PLACED",
           public String deliveryType;//MAIL",
           public String integral;//0",
           public String memo;
           public String deliveryShopId;//257681386409910407",
           public String gatheringShopId;//257681386409910407",
           public String areacode;
           public String deliveryAddress;
           public String invoiceNeed;//true",
           public String invoiceType;//2",
           public String invoiceTitle;//个人",
           public String invoiceContent;//电子产品",
           public String payType;//alipay",
           public String paid;//1",
           public String source;//DIRECT_PURCHASE",
           public String createTime;//2018-10-15 16:47:22",
           public String dealTime;//2018-10-15 16:47:22",
           public String consigneeName;
           public String consigneePhone;
           public String consigneeMobile;
           public String consigneeEmail;
           public String cancel;//0",
           public String deliveryNumber;
           public String logistics;
           public String logisticsName;
           public String tradeStatus;//0",
           public String currentStatusText;//待付款",
           public String payStatus;//TRADE_SUCCESS",
           public String status;
           public String statusText;//未处理",
           public String isProfitSplited;//1",
           public String buyerType;//USERIC",
           public String buyerName;
           public String buyerMobile;
           public String workerName;
           public String isComment;//1",
           public String invoiceAmount;//100",
           public String realFreight;//0",
           public String deliveryStatus;//1",
           public String payInfo;
           public String referrerObject;
           public String referrerObjectValue;
           public String freight;//0",
           public String deliveryStatusText;//商家未发货",
           public String payStatusText;//支付成功等待核对",
           public String payTypeText;//在线支付",
           public String extp;//{}",
           public String __order;//0",
           public String payAccountId;//246442520215834916",
           public String payTime;//2018-10-15 16:47:22",
           public List<productList> productList;

           /**
            * Accessors for currentStatus and its display text; code and text are separate fields,
            * so setting one leaves the other unchanged.
            */
           public String getCurrentStatus() {
               return currentStatus;
           }

           public void setCurrentStatus(String currentStatus) {
               this.currentStatus = currentStatus;
           }

           public String getCurrentStatusText() {
               return currentStatusText;
           }

           public void setCurrentStatusText(String currentStatusText) {
               this.currentStatusText = currentStatusText;
           }
        }

        /**
         * Returns true only when data is non-null and both its payType and payAccountId equal
         * those of the pay way in PayManager.sfHuodaofukuan. equals is called on that pay way's
         * fields, so a null payType or payAccountId in the order yields false. For example, an
         * order whose payType matches but whose payAccountId names a different account returns
         * false.
         */
        public static boolean isCod(Data data) {
            boolean result = false;
            if (data != null) {
                PayWayUiInfo codPayWay = PayManager.sfHuodaofukuan;
                if (codPayWay.typeId.equals(data.payType) && codPayWay.accountId.equals(data.payAccountId)) {
                    result = true;
                }
            }
            return result;
        }

        /**
         * One ordered product: ids tying it to product, order and shop, base and actual price,
         * count, spec, picture path and unit. priceNotice holds HTML markup, so it needs an
         * HTML-aware view to show as formatted text.
         */
        public class productList implements Serializable{
           public String id;//665483",
           public String productId;//415720144638242816",
           public String orderId;//308359202012078080",
           public String shopId;//407233825091125248",
           public String tenantId;//0",
           public String type;//LITEMALL",
           public String name;//14",
           public String basePrice;//1.07",
           public String price;//1.07",
           public String categoryId;
           public String count;//1",
           public String specId;
           public String specValue;
           public String pic;//../../../uploads/EvzMNans8kkjd6iRYNA1cQ==/407233825091125248/product/H1dj8gR9_cYKc6ZTv.jpg",
           public String unit;//个",
           public String code;//D20181015164722645",
           public String memo;
           public String __order;//0",
           public String priceName;//赠品",
           public String shopName;//华东总部",
           public String priceNotice;//<p><span style='color: rgb(230, 0, 0);'>1.13123123</span></p><p><span style='text-decoration: line-through;'>3,222</span></p>",
           public String extp;//{}"
        }

}
