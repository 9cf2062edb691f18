/*
 * Mirrors an income record response: a status and message, then a Datalist with a money sum, total
 * record count and DataList2 rows, each with bank, amount, remaining, number, time, type and state
 * as text.
 */
package com.example.csmall.model;

import java.util.List;

public class IncomeDetail {

	public String success;//1,
	public String message;//成功获取数据",
	public Datalist datalist;

	public class Datalist{
		public String money_sum;//720551,
		public String totalRecord;//345",
		public List<DataList2> datalist;

	}

	public class DataList2{
		public String bankname;//招商银行",
		public String bankcard;
		public String money;//100984",
		public String remaining;//500",
		public String number;//D201810141537794",
		public String id;//257680784191529030",
		public String uid;//257681386409909411",
		public String ctime;//2018-10-14 16:00:03",
		public String type;//1",
		public String state;//0",
		public String ROW_NUMBER;//1"
	}
}
