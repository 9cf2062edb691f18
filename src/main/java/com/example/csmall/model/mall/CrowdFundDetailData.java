/*
 * Holds timing and counts for a sale: start, end and now as long numbers, pay window strings,
 * subscription and buy counts, and tiered PriceConfig entries pairing a price with a min.
 */
package com.example.csmall.model.mall;

import java.util.List;

public class CrowdFundDetailData {
    public long    startTime;
    public long    endTime;

    public long    now;
    public String  canPayTime;
    public String  canPayEndTime;

    //预约数
    public String  subscription;

    //购买数
    public String buyCount;

    public String status;
    //商品Id
    public String productId;
    public String id;
    public String tenantId;
    //热卖商品，原售价
    public String  price;

    public static class PriceConfig {
        public String  price;
        public String  min;
    }
    //热卖商品，阶梯售价数据
    public List<PriceConfig>  priceConfig;
}
