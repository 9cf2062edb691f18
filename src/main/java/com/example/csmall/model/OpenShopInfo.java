/*
 * Mirrors a shop page response: a code and message, then shopinfo holding a date list of goods
 * records and a nested shopinfo describing the owner and shop. The outer and inner fields share
 * the name shopinfo, so reaching the owner takes shopinfo.shopinfo. Goods records reuse
 * ChooseGoodInfo.Goodsmore for their variants.
 */
package com.example.csmall.model;

import java.util.List;

public class OpenShopInfo {

	public String code;// ": 1,
	public String msg;
	public ShopInfo shopinfo;// ":

	public class ShopInfo {
		/**
		 * Each entry is a goods record, not a calendar date; java.util.Date is not imported, so
		 * the name refers to the nested class below.
		 */
		public List<Date> date;// ":
		public UserShopInfo shopinfo;// ":

		/**
		 * Inner, non-static and nested two levels down, so each instance needs an enclosing
		 * ShopInfo, which in turn needs an OpenShopInfo.
		 */
		public class Date {
			public String zy_goods_link_state;// ": 0,
			public String zy_goods_display;// ": 0,
			public String zy_goods_collsum;// ": 0,
			public String ROW_NUMBER;// ": 2,
			public String zy_goods_check;// ": 1,
			public String zy_goods_img3;// ":
			public String zy_goods_extension;// ": 0.00,
			public String zy_goods_ctime;// ": 2017-08-17 20:51:56,
			public String zy_goods_title;// ": 金铜鼓,
			public String zy_goods_detaildesc;// ": ,
			public String zy_goods_defendtype;// ": 1,
			public String zy_goods_falsesale;// ": 0,
			public String zy_goods_dugimgrule;// ": 0,
			public String zy_goods_img2;// ":
			public String zy_goods_recommend;// ":
			public String zy_goods_id;// ": 253202132884199434,
			public String zy_goods_img5;// ":
			public String zy_goods_colour;// ":
			public String zy_goods_category;// ": FILM,
			public String infolink;// ": 0,
			public String my_goods_state;// ": 1,
			public String zy_goods_aid;// ": 232423,
			public String zy_goods_price;// ": 0.01,
			public String zy_goods_scenario;// ":
			public String zy_goods_falseqty;// ": 0,
			public String zy_goods_wid;// ": 0,
			public String zy_goods_style;// ":
			public String zy_goods_material;// ":
			public String zy_goods_img1;// ":
			public String zy_goods_shape_design;// ":
			public String zy_goods_img4;// ":
			public String temppoints;// ": 0,
			public String referamount;// ": 0,
			public String qty;// ": 3,
			public String price;// ": 0.00
			public String zy_storytitle;
			public String zy_storycontent;

			/**
			 * Typed as ChooseGoodInfo.Goodsmore, an inner class of another model, so each variant
			 * needs an enclosing ChooseGoodInfo.
			 */
			public List<ChooseGoodInfo.Goodsmore> goodsmore;

		}

		/**
		 * Owner and shop profile: shop name, notice, logo, account and customer ids, points,
		 * rebate and personal details, all as text.
		 */
		public class UserShopInfo {
			public String pt_customer_shopgg;// ":
			public String ROW_NUMBER;// ": 1,
			public String pt_customer_shopname;// ":
			public String pt_customer_shoplogo;
			public String pt_customer_createfold;// ": 208255504944710030,
			public String pt_customer_ctime;// ": 2017-07-05 17:13:32,
			public String pt_customer_id;// ": 208255504944710030,
			public String pt_customer_integral;// ": 0,
			public String pt_customer_name;
			public String pt_customer_state;// ": 1,
			public String pt_customer_password;
			public String pt_customer_image;// ": ,
			public String pt_customer_sheetdate;// ":
			public String pt_customer_defaultaddress;// ":
			public String pt_customer_points;// ": 0,
			public String pt_customer_rebate;// ": 0.5,
			public String pt_customer_account;
			public String pt_customer_sex;
		}
	}
}
