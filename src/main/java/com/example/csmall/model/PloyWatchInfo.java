/*
 * Holds status strings and a list of contest id and name pairs.
 */
package com.example.csmall.model;

import java.util.List;

public class PloyWatchInfo {
	
	public String code;
	public List<Data> data;
	public String msg;
	public String statue;
	
	
	public class Data{
		public String  contestid;
		public String  contestname;
	}

}
