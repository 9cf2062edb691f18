package com.example.csmall.model.order;

import java.io.Serializable;
import java.util.List;

/**
 * 钻石订单
 *
 */
public class DiamondOrderModel implements Serializable {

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
	 * Same layout as the crowd-fund order, except status is a String here and there is no
	 * orderPayStatus field. Mapping code shared between the two models must not assume status is
	 * numeric.
	 */
	public class Data implements Serializable{
		/**
		 * consigneeName 收货人姓名
		 */
		public String consigneeName;
		/**
		 * consigneeEmail 收货人邮箱
		 */
		public String consigneeEmail;
		/**
		 * consigneeMobile 收货人电话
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
		public String status;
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
		 * time
		 */
		public String time;
		/**
		 * code
		 */
		public String code;
		/**
		 * buyerType
		 */
		public String buyerType;
		/**
		 * buyerId
		 */
		public String buyerId;
		/**
		 * payTime
		 */
		public String payTime;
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
	 * Non-static inner class that is Serializable, so serializing an item also serializes the
	 * enclosing DiamondOrderModel. No serialVersionUID is declared, so adding or removing fields
	 * breaks deserializing older copies.
	 */
	public class productList implements Serializable{
		/**
		 * specId
		 */
		public String specId;
		/**
		 * price 单价
		 */
		public String price;
		/**
		 * crowdfundingId
		 */
		public String crowdfundingId;
		/**
		 * name 商品名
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
		 * pic 商品图片
		 */
		public String pic;
		/**
		 * unit 描述
		 */
		public String unit;
		/**
		 * shopId
		 */
		public String shopId;
		/**
		 * count 商品数量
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
