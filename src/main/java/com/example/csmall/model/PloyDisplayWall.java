/*
 * Mirrors a photo wall response: code, page count, message, statue and a list of Data submissions,
 * each linking a task to the user in userinfo and to its images in imgall. Data, UserInfo and
 * Imgall are reused elsewhere: PloyMyCollction lists Data directly, and MyPhtopWallInfo types its
 * userinfo field as UserInfo. All three are inner non-static classes, so every instance needs an
 * enclosing PloyDisplayWall.
 */
package com.example.csmall.model;

import java.util.List;

public class PloyDisplayWall {

	public String code;// : 1,
	/**
	 * pagesum arrives as text, so paging code must parse it before comparing it with a page index.
	 */
	public String pagesum;// ":1,
	public String msg;// : success,
	public String statue;// : 1,
	public List<Data> data;// :

	public class Data {
		public String zy_taskaccp_collection;// : 0,
		public String zy_taskaccp_name;
		public String ROW_NUMBER;// : 1,
		public String zy_taskaccp_detail;// : ,
		public String zy_taskaccp_tel;
		public UserInfo userinfo;// :
		public String zy_taskaccp_id;// : 256733081936920580,
		public String zy_taskaccp_sumcoll;// : 0,
		public String zy_task_id;// : 260786667637395458,
		public String zy_taskaccp_ctime;// : 2017-08-21 16:21:00,
		public String zy_taskaccp_title;// : ,
		public List<Imgall> imgall;// :
		public String zy_taskaccp_finaltime;// : 2017-09-19 18:31:35,
		public String zy_taskaccp_uid;// : 260588987603808263,
		public String zy_taskaccp_statue;// : 1,
		public String zy_taskaccp_qq;// : ,
		public String zy_taskaccp_mark;// : ,
		public String zy_taskaccp_rank;// : 0,
		public String zy_taskaccp_unread;// : 0
	}

	/**
	 * Profile of the submitting user, with shop, contact, bank, points and rebate fields, all as
	 * text.
	 */
	public class UserInfo {
		public String pt_customer_name;
		public String pt_customer_createfold;// : 213381287069098006,
		public String pt_customer_shopgg;// : ,
		public String ROW_NUMBER;// : 1,
		public String pt_customer_shopname;// :
		public String pt_customer_shoplogo;
		public String pt_customer_ctime;// : 2017-07-06 13:41:18,
		public String pt_customer_id;// : 213378539200204958,
		public String pt_customer_tel;
		public String pt_customer_integral;// : 0,
		public String pt_customer_openbank;// : ,
		public String pt_customer_state;// : 1,
		public String pt_customer_password;// : ,
		public String pt_customer_image;
		public String pt_customer_bankcard;
		public String pt_customer_sheetdate;// : ,
		public String pt_customer_defaultaddress;// : 1,
		public String pt_customer_truename;// : ,
		public String pt_customer_points;// : 0,
		public String pt_customer_rebate;// : 0,
		public String pt_customer_account;
	}

	public class Imgall {
		public String zy_taskimg_ctime;// : 2017-09-13 13:01:12,
		public String zy_task_id;// : 259177836324958212,
		public String ROW_NUMBER;// : 1,
		public String zy_taskimg_url;// : 127-gxtx-03.png,
		public String zy_taskimg_id;// : 264103834341141516
	}

}
