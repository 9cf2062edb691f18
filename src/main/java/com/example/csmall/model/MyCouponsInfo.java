/*
 * Mirrors a user coupon list response: code, statue and message, then data entries that each
 * record one issued coupon and nest its discont definition. The entry's zy_discont_id and the
 * nested discont's zy_discont_id carry the same value in the sample, linking the two.
 */
package com.example.csmall.model;

import java.util.List;

public class MyCouponsInfo {

	public String code;// ": 1,
	public String statue;// ": 1,
	public String msg;// ": "success",
	public List<data> data;// ":

	public class data {
		public String zy_disclist_state;// ": 0,
		public String zy_disclist_id;// ": 254269455165431816,
		public String zy_discont_id;// ": 254269442834747396,
		public String zy_disclist_ctime;// ": 2017-08-19 15:04:40.913,
		public String ROW_NUMBER;// ": 1,
		public discont discont;// ":
		public String zy_disclist_uid;// ": 208702197511502349
	}

	public class discont {

		public String zy_discont_viletime;// ": 2,
		public String zy_discont_mold;// ": 1,
		public String zy_discont_ctime;// ": "2017-07-28 11:41:17",
		public String zy_discont_type;// ": "-",
		public String brandname;
		public String zy_discont_num;// ": 13,
		public String zy_discont_forcetime;// ": 4,
		public String ROW_NUMBER;// ": 1,
		/**
		 * A bracketed array encoded as one string, so it must be parsed separately to get the
		 * codes.
		 */
		public String zy_discont_range;// ": "[\"CTDG\"]",
		public String zy_discont_id;// ": 254269442834747396,
		public String zy_discont_discount;// ": 20,
		public String zy_discont_full;// ": 1,
		public String zy_discont_no;// ": "243984608",
		public String zy_discont_aid;// ": 23418,
		public String zy_discont_balance;
	}
}
