/*
 * Holds code and msg status text and a list of advertising rows, each with image, URL, type and id
 * strings.
 */
package com.example.csmall.model;

import java.util.List;

public class PloyTaskLunBoTu {
	
	public String code;
	public List<Data> data;
	public String msg;
	
	
public class Data{
	  public String ROW_NUMBER;
	  public String zy_advertising_aid;
	  public String zy_advertising_ctime;
	  public String zy_advertising_id;
	  public String zy_advertising_img;
	  public String zy_advertising_type;
	  public String zy_advertising_url;
	  public String zy_advertising_wid;

	
	
}
}
