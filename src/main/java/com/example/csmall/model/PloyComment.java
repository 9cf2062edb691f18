/*
 * Mirrors a task detail response with comments: a code and message, then a single date object
 * describing one task with its location, number, price, dates, status and type, plus an evaluate
 * list of comments with commenter name, image, content and time.
 */
package com.example.csmall.model;

import java.util.List;

public class PloyComment {

	public String code;// ": 1,
	/**
	 * Date here is the nested class, not java.util.Date, which is not imported; it also carries
	 * code and msg fields of its own.
	 */
	public Date date;// ":
	public String msg;// ": "success"

	public class Date {

		public String zy_task_center;// ": 广州
		public String zy_task_perimaddr;// ": 白云区,
		public String zy_task_number;// ": 1000,
		public String ROW_NUMBER;// ": 2,
		public String zy_task_title;// ": 金铜鼓测试000,
		public String zy_task_price;// ": 100000000.0000,
		public String zy_task_ctime;// ": 2017-08-28 11:18:07,
		public String zy_task_valid;// ": 9999-08-30,
		public List<Evaluate> evaluate;// ":
		public String code;// ": 1,
		public String zy_task_type;// ": 挂历,
		public String zy_task_statue;// ": 4,
		public String zy_task_id;// ": 257238538301083200,
		public String zy_task_addr;// ":
		public String zy_task_collection;// ": 0,
		public String zy_task_dateofcomp;// ": 2017-08-31,
		public String zy_task_uid;// ": 258093556230500388,
		public String msg;
	}

	public class Evaluate {

		public String name;// ": 3,
		public String userimg;// ": 金铜鼓,
		public String pt_article_evaluate_userid;// ":
		public String pt_article_evaluate_content;// ": ,
		public String pt_article_evaluate_ctime;// ": 2017-08-31 18:31:35,
		public String ROW_NUMBER;// ":
		public String pt_article_evaluate_fid;// ": 253533948959641605,
		public String pt_article_evaluate_id;// ":

	}

}
