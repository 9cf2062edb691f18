/*
 * Mirrors a home page image list response and doubles as an ORMLite table: each data entry is both
 * a parsed item and a row in the table named by TABLE_NAME.
 */
package com.example.csmall.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

public class HomeFragmentInfo {

	public String success;// ": "1",
	public String msg;// ": "success",
	public List<data> data;// ":[

	@DatabaseTable(tableName = HomeFragmentInfo.TABLE_NAME)
	public static class data {
		/**
		 * _id is assigned by the database on insert and is separate from the response's own id.
		 */
		@DatabaseField(generatedId = true)
		public int _id;
		@DatabaseField
		public String id;// ": 1,
		@DatabaseField
		public String title;// ": "第一页推荐图",
		@DatabaseField
		public String img;
		@DatabaseField
		public String desc;// ": "",
		@DatabaseField
		public String url;// ": ""

		/**
		 * ORMLite needs this no-argument constructor to build rows it reads back.
		 */
		data() {}
	}

	/**
	 * 本地数据库表的表名
	 */
	public static final String TABLE_NAME = "HomeImageInfo";

}
