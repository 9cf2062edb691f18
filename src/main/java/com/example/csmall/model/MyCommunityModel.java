/*
 * Mirrors a user's article list response: status, message and data articles with id, one image,
 * title, text, creation time, author id and row number.
 */
package com.example.csmall.model;

import java.util.List;

public class MyCommunityModel {

	public String success;// ": "1",
	public String msg;// ": "success",
	public List<data> data;// ":

	public class data {
		public String pt_article_id;// ": "20",
		public String pt_article_aid;// ": "co",
		public String pt_article_img;
		public String pt_article_title;// ": "uu",
		public String pt_article_text;// ": "ii",
		public String pt_article_ctime;// ": "2018-04-16 14:49:17",
		public String pt_article_userid;// ": "435582454489645065",
		public String ROW_NUMBER;// ": "9"
	}

}
