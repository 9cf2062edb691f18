/*
 * Mirrors a user's photo wall response: code, message, statue and data entries describing a
 * submission to a task with title, detail, contact fields, times, status, rank and an imgall list
 * of images. userinfo reuses PloyDisplayWall.UserInfo, an inner non-static class, so its instances
 * belong to a PloyDisplayWall object.
 */
package com.example.csmall.model;

import java.util.List;

public class MyPhtopWallInfo {

	public String code;// : 1,
	public String msg;// : success,
	public String statue;// : 1,
	public List<data> data;// :

	public class data {
		public String zy_taskaccp_collection;// : 0,
		public String zy_taskaccp_name;
		public String ROW_NUMBER;// : 1,
		public String zy_taskaccp_detail;// : ,
		public String zy_taskaccp_tel;
		public PloyDisplayWall.UserInfo userinfo;// :
		public String zy_taskaccp_id;// : 256733081936920580,
		public String zy_taskaccp_sumcoll;// : 0,
		public String zy_task_id;// : 260786667637395458,
		public String zy_taskaccp_ctime;// : 2017-08-21 16:21:00,
		public String zy_taskaccp_title;// : ,
		public List<imgall> imgall;// :
		public String zy_taskaccp_finaltime;// : 2017-09-19 18:31:35,
		public String zy_taskaccp_uid;// : 260588987603808263,
		public String zy_taskaccp_statue;// : 1,
		public String zy_taskaccp_qq;// : ,
		public String zy_taskaccp_mark;// : ,
		public String zy_taskaccp_rank;// : 0,
		public String zy_taskaccp_unread;// : 0
	}

	/**
	 * Same shape as PloyDisplayWall.Imgall but a separate type, so lists of one cannot be assigned
	 * to the other.
	 */
	public class imgall {
		public String zy_taskimg_ctime;// : 2017-09-13 13:01:12,
		public String zy_task_id;// : 259177836324958212,
		public String ROW_NUMBER;// : 1,
		public String zy_taskimg_url;// : 127-gxtx-03.png,
		public String zy_taskimg_id;// : 264103834341141516
	}

}
