/*
 * Mirrors a single community article response: a status, message and one data article, not a list,
 * with images, title, text, author, a praise count, a praise_list and an evaluate list of replies.
 * Every type here implements Serializable so the whole object can travel as one serialized value;
 * the shapes match CommunityModel's, but they are separate types, so values cannot be assigned
 * across the two.
 */
package com.example.csmall.model;

import java.io.Serializable;
import java.util.List;

public class MyCommnityModel implements Serializable {

	public String success;// ": "1",
	public String msg;// ": "success",
	public data data;// ":

	public class data implements Serializable{
		public String image;
		public String pt_article_id;// ": "7",
		public String pt_article_img2;
		public String pt_article_img3;
		public String pt_article_aid;// ": "co",
		public String pt_article_ctime;// ": "2017-11-13 15:09:59",
		public String pt_article_img;
		public String username;// ": "账号昵称",
		public String pt_article_text;// ": "中商公会的主要宗旨是：行商与行商之间，以及与客商之间，调节关系、沟通信息、稳定行市、维护公共利益。1884年（清光绪十年），中国商会创设后，其势力急速发展，至汉口、重庆、天津、安庆等地，相继采取了组织形式。",
		public String pt_article_userid;
		public String pt_article_title;// ": "中商公会",
		public List<praise_list> praise_list;
        public String praise_sum;
        public List<evaluate> evaluate;
        public String ROW_NUMBER;// ": "1",
	}



	/**
	 * Static so a reply can be built directly with the full constructor, without an enclosing
	 * MyCommnityModel; there is no no-argument constructor.
	 */
	public static class evaluate implements Serializable{

        /**
         * Assigns each argument to the same-named field with no checks; all nine are strings, so
         * argument order must match exactly, since a swap would still compile.
         */
        public evaluate(String pt_article_evaluate_id, String pt_article_evaluate_fid, String pt_article_evaluate_userid, String pt_article_evaluate_touserid, String pt_article_evaluate_content, String pt_article_evaluate_ctime, String ROW_NUMBER, String name, String toname) {
            this.pt_article_evaluate_id = pt_article_evaluate_id;
            this.pt_article_evaluate_fid = pt_article_evaluate_fid;
            this.pt_article_evaluate_userid = pt_article_evaluate_userid;
            this.pt_article_evaluate_touserid = pt_article_evaluate_touserid;
            this.pt_article_evaluate_content = pt_article_evaluate_content;
            this.pt_article_evaluate_ctime = pt_article_evaluate_ctime;
            this.ROW_NUMBER = ROW_NUMBER;
            this.name = name;
            this.toname = toname;
        }

        public String pt_article_evaluate_id;// ": "28",
		public String pt_article_evaluate_fid;// ": "17",
		public String pt_article_evaluate_userid;// ": "knows",
		public String pt_article_evaluate_touserid;// ": "co",
		public String pt_article_evaluate_content;// ": "12312312312312",
		public String pt_article_evaluate_ctime;// ": "2017-11-25 07:05:39",
		public String ROW_NUMBER;// ": "1",
		public String name;// ": "测试001",
		public String toname;// ": "测试呀"
	}

	/**
	 * One praise entry: article id, customer name and account, and row number.
	 */
	public class praise_list implements Serializable{
		public String article_id;// ": "14",
		public String pt_customer_name;// ": "测试001",
		public String pt_customer_account;
		public String ROW_NUMBER;// ": "1"
	}


}
