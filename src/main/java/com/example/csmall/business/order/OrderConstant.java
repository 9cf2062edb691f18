/*
 * Holds order status codes; STATUS_NEW marks a newly created order.
 */
package com.example.csmall.business.order;

public class OrderConstant {
	/**
	 * 新订单
	 */
	public static final String STATUS_NEW = "1";
}
