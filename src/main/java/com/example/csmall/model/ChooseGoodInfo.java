/*
 * Mirrors a goods listing response: a code and message, then under state a list of Data goods
 * records, each nesting a goodsmore list of Goodsmore variant records with their own prices,
 * stock, weight and color. Every value is kept as text, so numeric fields such as zy_goods_price
 * must be parsed by the caller.
 */
package com.example.csmall.model;

import java.io.Serializable;
import java.util.List;

public class ChooseGoodInfo {

	public String code;// ": "1",
	public String msg;// ": "success",
	public List<Data> state;// ":

	/**
	 * Data and Goodsmore are inner, non-static classes, so each instance needs an enclosing
	 * ChooseGoodInfo; OpenShopInfo reuses Goodsmore for its own goods records.
	 */
	public class Data implements Serializable{
		public String ROW_NUMBER;// ": "1",
		public String zy_goods_display;// ": "1",
		public String zy_goods_id;// ": "255759922366627841",
		public String zy_goods_aid;// ": "253533978716405766",
		public String zy_goods_link_state;// ": "0",
		public String zy_goods_img1;// ": "127-gxtx-01.png",
		public String zy_goods_title;// ": "故乡天兴未知品名",
		public String zy_goods_price;// ": "3",
		public String zy_goods_falsesale;// ": "0",
		public String zy_goods_collsum;// ": "2",
		public String zy_goods_extension;// ": "0.00",
		public String zy_goods_ctime;// ": "2017-08-24 07:36:13",
		public String zy_goods_category;// ": "FILMW",
		public String zy_goods_detaildesc;// ": "1",
		public String infolink;// ": 0,
		public String temppoints;// ": 0,
		public String zy_goods_defendtype;// ": "1",
		public String zy_goods_wid;// ": "0",
		public String zy_goods_dugimgrule;// ": 0,
		public String selcstat;// ": 1
		public String zy_goods_check;// ":"1"
		public String zy_goods_falseqty;//" : "2"
		public String zy_goods_brand;
		public String zy_goods_selling_point;
		public String zy_storycontent;
        /**
         * Nothing in this class initializes the list, so it stays null unless filled from outside;
         * check before iterating.
         */
        public List<Goodsmore> goodsmore;

	}

	/**
	 * One variant row: name, number, market and wechat prices, image, quantity, weight and color,
	 * all as strings.
	 */
	public class Goodsmore implements Serializable{
        public String zy_goods_ctime;
        public String zy_goods_name;
        public String zy_goods_id;
        public String zy_goods_number;
        public String zy_goods_market_price;
        public String zy_goods_wechat_price;
        public String zy_goods_img;
        public String zy_goods_quantity;
        public String zy_goods_pid;
        public String zy_goods_referamount;
        public String zy_goods_weight;
        public String zy_goods_color;
    }
}
