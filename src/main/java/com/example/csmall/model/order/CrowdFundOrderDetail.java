package com.example.csmall.model.order;

/**
 * 预售订单详情（UrlHelper.CrowdFundDetail + id），与分期订单详情结构相同
 */
public class CrowdFundOrderDetail extends StageOrderDetailModel {
}
