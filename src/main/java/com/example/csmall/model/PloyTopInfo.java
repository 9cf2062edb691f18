/*
 * Pairs a top bid list from PloyDisplayWall with PloyPartTaskAll task records.
 */
package com.example.csmall.model;

import java.util.List;

public class PloyTopInfo {
	
	  public String code;
	  public String msg;
	  public List<PloyDisplayWall.Data> topaccp;
	  public List<PloyTaskAll.TaskAll> topdata;
	  

}
