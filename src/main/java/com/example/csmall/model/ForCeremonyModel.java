/*
 * Mirrors a redeemable item list response: status, message and data entries with image, name,
 * integral value as text, linked product id, count and validity window.
 */
package com.example.csmall.model;

import java.util.List;

public class ForCeremonyModel {

	public String success;// ": 1,
	public String msg;// ": "成功",
	public List<data> data;// ":

	public class data {
		public String id;// 3,
		public String img;// /img/test.png",
		public String name;// 以旧换新兑换券",
		public String integral;// 3.500000,
		public String productId;// 467849163565654019,
		public String startTime;// 2018-08-30 00:00:00",
		public String count;// 2,
		public String endTime;// 2018-08-31 00:00:00"
	}

}
