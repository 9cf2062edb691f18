/*
 * Mirrors a user's task list response: code, page count, message, statue and mytask entries, each
 * with title, price, dates, status, publish type, location center, province and city lists, and an
 * imgall list of images.
 */
package com.example.csmall.model;

import java.util.List;

public class PloyMyTask {

	public String code;// : 1,
	public String pagesum;// : 1,
	public String msg;// : success,
	public String statue;// : 1,
	public List<Mytask> mytask;// :

	public class Mytask {
		public String zy_task_collection;// " : 0,
		public String zy_task_statue;// " : 1,
		public String zy_task_id;// " : 264103834341141516,
		public String alresum;// " : 3,
		public String zy_task_uid;// : 259177836324958212,
		public String zy_task_reason;// : ,
		public String ROW_NUMBER;// : 1,
		public String current;// : 4,
		public List<Imgall> imgall;// :
		public String zy_task_title;// : 故乡天兴未知品名,
		public String zy_task_delifs;// : 1,
		public String zy_task_center;// : 广东 广州 荔湾区,
		public String zy_task_dateofcomp;// : 2017-07-14,
		public String zy_task_price;// : 3.0000,
		public String zy_task_ctime;// : 2017-07-14 19:19:28,
		public String zy_task_valid;// : 2017-07-18,
		public String zy_task_publishtype;// : 2,
		public String zy_task_topifs;// " : 0

		/**
		 * province and city are the only list-of-string fields here; all other plain values are
		 * single strings, even counts such as alresum and current.
		 */
		public List<String> province;
		public List<String> city;
		public String zy_task_number;
		public String zy_task_type;

	}

	/**
	 * Same shape as PloyDisplayWall.Imgall but a separate type.
	 */
	public class Imgall {
		public String zy_taskimg_ctime;// : 2017-08-28 11:17:58,
		public String zy_task_id;// : 256607903213080578,
		public String ROW_NUMBER;// : 1,
		public String zy_taskimg_url;// : 127-gxtx-01.png,
		public String zy_taskimg_id;// : 257362328559144970
	}

}
