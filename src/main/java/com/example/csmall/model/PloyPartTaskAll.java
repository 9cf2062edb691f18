/*
 * Holds a paged task list: top-level status strings plus a list of TaskAll records. Each TaskAll
 * carries its publisher's UserInfo, its Imgall image rows, city and province lists, and one
 * AccpInfo bid record. AccpInfo in turn nests UrlData image rows and a TaskUserInfo, which has
 * five of the customer fields found in UserInfo. Every nested type is a non-static inner class, so
 * each instance belongs to an enclosing PloyPartTaskAll instance. Every scalar is a String, so
 * counts, prices and flags must be parsed before any arithmetic.
 */
package com.example.csmall.model;

import java.util.List;

public class PloyPartTaskAll {
	
	public String code;
	public String msg;
	public String pagesum;
	public String statue;
	/**
	 * Starts as null because nothing initializes it; each element is a TaskAll bound to this outer
	 * object.
	 */
	public List<TaskAll> taskall;
	
	
	
	
	public class TaskAll{
		public String ROW_NUMBER;
		public String alresum;  //--参与任务竞拍人数
		public String zy_task_center;
		public String zy_task_ctime;
		public String zy_task_dateofcomp;
		public String zy_task_id;
		public String zy_task_statue;
		public String zy_task_title;
		public String zy_task_number;
		public String zy_task_collection; //----被收藏次数
		public String zy_task_price; //----任务金额
		public String zy_task_addr; //----区域
		public String zy_task_type; //----任务类型
		public String zy_task_uid; //----任务发布人ID
		public String zy_task_valid; //----任务周期
		public String zy_task_reason;
		
		public String zy_taskaccp_id; //--------任务竞标ID
		
		public String zy_task_publishtype; //-------任务发布类型
		public String zy_task_delifs;
		public String zy_task_topifs; //------用户是否置顶
		
		/**
		 * Full customer record, in contrast to the five-field TaskUserInfo that AccpInfo uses for
		 * the bidder.
		 */
		public UserInfo userinfo;  //-----任务发布者信息
		
		public String current;
		
		public List<Imgall> imgall;
		public List<String> city;
		public List<String> province; 
		
		
		
		
		/**
		 * Single bid record for this task; its images and user use UrlData and TaskUserInfo rather
		 * than Imgall and UserInfo.
		 */
		public AccpInfo zy_taskaccp_info;
	}
	
	
	
	/**
	 * Reduced customer record referenced only from AccpInfo; its field names match the same
	 * columns in UserInfo.
	 */
	public class  TaskUserInfo{
		
		 public String pt_customer_id;  //--用户id
		 public String pt_customer_createfold;  //--用户创建主页名字
		 public String pt_customer_image;   //--用户头像
		 public String pt_customer_name;   //--用户联系方式
		 public String pt_customer_truename ;   //--用户姓名
		
		
	}
	
	
	public class UserInfo{
		
		public String ROW_NUMBER;
		public String pt_customer_account;
		public String pt_customer_bankcard;
		public String pt_customer_createfold;
		public String pt_customer_ctime;
		public String pt_customer_defaultaddress;
		public String pt_customer_id;
		public String pt_customer_image;
		public String pt_customer_integral;
		public String pt_customer_name;
		public String pt_customer_openbank;
		public String pt_customer_password;
		public String pt_customer_points;
		public String pt_customer_rebate;
		public String pt_customer_sheetdate;
		public String pt_customer_shopgg;
		public String pt_customer_shoplogo;
		public String pt_customer_shopname;
		public String pt_customer_state;
		public String pt_customer_tel;
		public String pt_customer_truename;
		
	}
	
	
	public class Imgall{
		
		public String zy_taskimg_id;
		public String zy_task_id;
		public String zy_taskimg_url;
		public String zy_taskimg_ctime;
		public String ROW_NUMBER;
		
	}
	
	/**
	 * Same five fields as Imgall under a separate type, referenced only from AccpInfo.
	 */
	public class UrlData{
		
		public String zy_taskimg_id;  //----图片ID
		public String zy_task_id;
		 public String zy_taskimg_url;   //--图片URL
		 public String zy_taskimg_ctime;
		 public String ROW_NUMBER;
		 
	}
	
	
	public class AccpInfo{
		
		public String ROW_NUMBER;
		
		public String zy_taskaccp_id;
		
		 public String zy_task_id;   //--任务ID

		 public String zy_taskaccp_uid;   //--竞标人用户
		 public String zy_taskaccp_title;   //--竞标标题
		 public String zy_taskaccp_name;   //--竞标人名称
		 public String zy_taskaccp_ctime;   //--竞标时间
		 public String zy_taskaccp_statue;   //--竞标状态
		 public String zy_taskaccp_finaltime;   //--竞标中标等待时间
		 public String zy_taskaccp_tel;   //--竞标人联系方式
		 public String zy_taskaccp_detail;   //--竞标描述
		 public String zy_taskaccp_collection;   //--竞标记入收藏数量
		 public String zy_taskaccp_qq;   //--竞标者联系方式QQ
		 /**
		  * Each row carries the task id next to the image id and URL, using the same columns as
		  * the task's own image rows.
		  */
		 public List<UrlData> zy_taskimg_url_data;
		 public TaskUserInfo zy_taskaccp_userinfo;
		
	}
	
	

	
	
	
	
	

}
