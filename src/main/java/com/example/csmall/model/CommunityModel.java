/*
 * Mirrors a community article list response: a status, message and a list of data articles, each
 * with up to three images, title, text, author details, a praise count with a praise_list of
 * likers, and an evaluate list of replies. The outer class and every nested type implement
 * Serializable, so a whole response can be passed as one serialized object.
 */
package com.example.csmall.model;

import java.io.Serializable;
import java.util.List;

public class CommunityModel implements Serializable {

	public String success;// ": "1",
	public String msg;// ": "success",
	public List<data> data;

	public class data implements Serializable{
		public String pt_article_id;// ": "14",
		public String pt_article_aid;// ": "co",
		public String pt_article_img;
		public String pt_article_img2;
		public String pt_article_img3;
		public String pt_article_title;// ": "有姓名的分类",
		public String pt_article_text;// ": "中国商公所的主要宗旨：行商与行商之间，以及与客商之间，调节关系、沟通信息、稳定行市、维护公共利益。一八八四年(光绪十年)，中国商公所成立后，势力急剧发展其势力范围，至汉口、重庆、天津、安庆等地仿其组织形式相继成立。";
		public String pt_article_ctime;// ": "2017-11-11 05:59:46",
		public String pt_article_userid;
		public String username;
		public String image;
		/**
		 * praise_list and praise_sum arrive separately; nothing here keeps praise_sum equal to the
		 * list size.
		 */
		public List<praise_list> praise_list;
        public List<evaluate> evaluate;
        public String praise_sum;
        public String ROW_NUMBER;
	}

	/**
	 * Static, unlike its sibling types, so a reply record can be created directly through its
	 * constructor without an enclosing CommunityModel; there is no no-argument constructor.
	 */
	public static class evaluate implements Serializable {
        public String pt_article_evaluate_id;
        public String pt_article_evaluate_fid;
        public String pt_article_evaluate_userid;
        public String pt_article_evaluate_touserid;
        public String pt_article_evaluate_content;
        public String pt_article_evaluate_ctime;
        public String ROW_NUMBER;
        public String name;
        public String toname;

        /**
         * Copies each argument into the field of the same name in order, with no checks; all nine
         * are strings, so a swapped argument still compiles.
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
