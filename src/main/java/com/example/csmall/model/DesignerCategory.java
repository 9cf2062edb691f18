/*
 * Mirrors a category list response: a code, message and classdata entries pairing a display title
 * with a category code.
 */
package com.example.csmall.model;

import java.util.List;

public class DesignerCategory {

	public String code;// ": 1,
	public String msg;// ": "success",
	public List<ClassData> classdata;// ":

	public class ClassData {
		public String zy_goods_category_title;// ": "挂饰",
		public String ROW_NUMBER;// ": 1,
		public String zy_goods_category;// ": "DCGS"
	}

}
