package com.example.csmall.model.order;

import java.io.Serializable;
import java.util.List;

/**
 * 众筹订单
 *
 */
public class CrowdFundOrderModel implements Serializable {

	/**
	 * msg
	 */
	public String msg;
	/**
	 * success
	 */
	public String success;
	/**
	 * total
	 */
	public String total;
	/**
	 * data
	 */
	public List<Data> data;

	/**
	 * Non-static inner class, so each instance keeps a reference to its enclosing
	 * CrowdFundOrderModel. Serializing a Data therefore also serializes that outer object. No
	 * serialVersionUID is declared, so changing any field changes the computed ID and breaks
	 * reading back older serialized copies.
	 */
	public class Data implements Serializable{
		/**
		 * consigneeName
		 */
		public String consigneeName;
		/**
		 * consigneeEmail
		 */
		public String consigneeEmail;
		/**
		 * consigneeMobile
		 */
		public String consigneeMobile;
		/**
		 * areacode
		 */
		public String areacode;
		/**
		 * deliveryAddress
		 */
		public String deliveryAddress;
		/**
		 * status
		 */
		public int status;
		/**
		 * deliveryShopId
		 */
		public String deliveryShopId;
		/**
		 * shopId
		 */
		public String shopId;
		/**
		 * amount
		 */
		public String amount;
		/**
		 * id
		 */
		public String id;
		/**
		 * __order
		 */
		public String __order;
		/**
		 * source
		 */
		public String source;
		/**
		 * payStatus
		 */
		public int payStatus;
		/**
		 * paid
		 */
		public String paid;
		/**
		 * subscription
		 */
		public String subscription;
		/**
		 * amountForShow
		 */
		public String amountForShow;
		/**
		 * orderId
		 */
		public String orderId;
		/**
		 * payTime
		 */
		public String payTime;
		/**
		 * code
		 */
		public String code;
		/**
		 * buyerType
		 */
		public String buyerType;
		/**
		 * orderPayStatus
		 */
		public int orderPayStatus;
		/**
		 * buyerId
		 */
		public String buyerId;
		/**
		 * time
		 */
		public String time;
		/**
		 * memo
		 */
		public String memo;
		/**
		 * productList
		 */
		public List<productList> productList;
		/**
		 * gatheringShopId
		 */
		public String gatheringShopId;
		/**
		 * payType
		 */
		public String payType;
		/**
		 * active
		 */
		public String active;
		/**
		 * payAccountId
		 */
		public String payAccountId;
		/**
		 * crowdfundingId
		 */
		public String crowdfundingId;

	}

	/**
	 * Lowercase type name; Data uses the same name for its field. price and count are strings and
	 * must be parsed before any arithmetic.
	 */
	public class productList implements Serializable{
		/**
		 * specId
		 */
		public String specId;
		/**
		 * price
		 */
		public String price;
		/**
		 * crowdfundingId
		 */
		public String crowdfundingId;
		/**
		 * name
		 */
		public String name;
		/**
		 * tenantId
		 */
		public String tenantId;
		/**
		 * id
		 */
		public String id;
		/**
		 * __order
		 */
		public String __order;
		/**
		 * memo
		 */
		public String memo;
		/**
		 * productId
		 */
		public String productId;
		/**
		 * orderId
		 */
		public String orderId;
		/**
		 * pic
		 */
		public String pic;
		/**
		 * unit 商品描述
		 */
		public String unit;
		/**
		 * shopId
		 */
		public String shopId;
		/**
		 * count 数量
		 */
		public String count;
		/**
		 * spec specValue
		 */
		public String specValue;
		/**
		 * code
		 */
		public String code;
		/**
		 * priceName
		 */
		public String priceName;

	}
}
