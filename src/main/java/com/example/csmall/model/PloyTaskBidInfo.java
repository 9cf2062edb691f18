/*
 * Holds status strings and a list of bid rows, each mixing bid columns with a user record and
 * image rows borrowed from other model classes.
 */
package com.example.csmall.model;

import java.util.List;

public class PloyTaskBidInfo {
	

	
	  public String code;
      public List<Data> data;
	  public String msg;
	  public String statue;
	  
	  
	  public class Data{

		  public String ROW_NUMBER;
		  public String zy_task_id;
		  public String zy_taskaccp_collection;
		  public String zy_taskaccp_ctime;
		  public String zy_taskaccp_detail;
		  public String zy_taskaccp_finaltime;
		  public String zy_taskaccp_id;
		  public String zy_taskaccp_mark;
		  public String zy_taskaccp_name;
		  public String zy_taskaccp_qq;
		  public String zy_taskaccp_rank;
		  public String zy_taskaccp_statue;
		  public String zy_taskaccp_sumcoll;
		  public String zy_taskaccp_title;
		  public String zy_taskaccp_uid;
		  public String zy_taskaccp_unread;
		  /**
		   * Reuses PloyTaskAll's UserInfo type, so printing it gives that class's full toString
		   * output.
		   */
		  public PloyTaskAll.UserInfo userinfo;
		  public List<PloyMyTask.Imgall> imgall;
	  }
	  
	  
	  
	  
	  
	  
	

}
