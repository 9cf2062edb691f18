package com.example.csmall.model.order;

/**
 * 钻石订单详情（UrlHelper.DiamondOrderDetail + id），与分期订单详情结构相同
 */
public class DiamondOrderDetailModel extends StageOrderDetailModel {
}
