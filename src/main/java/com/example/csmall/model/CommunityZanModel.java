/*
 * Mirrors a praise list response: status, message and per-praise article id, customer name,
 * account and row number.
 */
package com.example.csmall.model;

import java.util.List;

public class CommunityZanModel {

	public String success;// ": "1",
	public String msg;// ": "success",
	public List<data> data;

	public class data {
		public String article_id;// ": "14",
		public String pt_customer_name;// ": "测试001",
		public String pt_customer_account;
		public String ROW_NUMBER;// ": "1"
	}






}
