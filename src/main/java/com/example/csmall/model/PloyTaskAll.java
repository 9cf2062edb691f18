/*
 * Holds a task list response: code and msg strings plus TaskAll records, each with Imgall image
 * rows, a UserInfo record and city and province lists. Unlike PloyPartTaskAll, every class here
 * overrides toString. The outer toString prints the list, which prints each TaskAll, which in turn
 * prints its images and user, so one call renders the whole tree. Nested classes are non-static
 * inner classes, so each instance is tied to an outer PloyTaskAll.
 */
package com.example.csmall.model;

import java.util.List;

public class PloyTaskAll {
	
	public String code;
	public String msg;
	/**
	 * Left null until assigned; toString then prints the word null in place of a list.
	 */
	public List<TaskAll> taskall;
	
	public class TaskAll{
		public String ROW_NUMBER;
		public String alresum;  //--参与任务竞拍人数
		public String zy_task_center;
		public String zy_task_collection;
		public String zy_task_ctime;
		public String zy_task_dateofcomp;
		public String zy_task_id;
		public String zy_task_statue;
		public String zy_task_title;
		public String zy_task_type;
		public String zy_task_uid;
		public String zy_task_valid;
		public String zy_task_price;
		public String zy_task_addr;
		/**
		 * Single image id held on the task itself, alongside the imgall list of full image rows.
		 */
		public String zy_task_imgid;
		public String zy_task_number;
		public String zy_task_perimaddr;
		public String zy_task_publishtype; //任务发布类型，"1" 为游戏任务
		public List<Imgall> imgall;
		public UserInfo userinfo;
		public List<String> city;
		public List<String> province;
		
		/**
		 * Prints every field except zy_task_publishtype; null fields print as null through string
		 * concatenation, and imgall and userinfo delegate to their own toString overrides.
		 */
		@Override
		public String toString() {
			return "TaskAll [ROW_NUMBER=" + ROW_NUMBER + ", alresum=" + alresum + ", zy_task_center=" + zy_task_center
					+ ", zy_task_collection=" + zy_task_collection + ", zy_task_ctime=" + zy_task_ctime
					+ ", zy_task_dateofcomp=" + zy_task_dateofcomp + ", zy_task_id=" + zy_task_id + ", zy_task_statue="
					+ zy_task_statue + ", zy_task_title=" + zy_task_title + ", zy_task_type=" + zy_task_type
					+ ", zy_task_uid=" + zy_task_uid + ", zy_task_valid=" + zy_task_valid + ", zy_task_price="
					+ zy_task_price + ", zy_task_addr=" + zy_task_addr + ", zy_task_imgid=" + zy_task_imgid
					+ ", zy_task_number=" + zy_task_number + ", zy_task_perimaddr=" + zy_task_perimaddr + ", imgall="
					+ imgall + ", userinfo=" + userinfo + ", city=" + city + ", province=" + province + "]";
		}
		
		
		
	}
	
	
	
	public class Imgall{
		
		public String zy_task_id;
		public String zy_taskimg_ctime;
		public String zy_taskimg_id;
		public String zy_taskimg_url;
		public String ROW_NUMBER;
		/**
		 * Prints the image id before the task id, an order different from the field declarations.
		 */
		@Override
		public String toString() {
			return "Imgall [zy_taskimg_id=" + zy_taskimg_id + ", zy_task_id=" + zy_task_id + ", zy_taskimg_url="
					+ zy_taskimg_url + ", zy_taskimg_ctime=" + zy_taskimg_ctime + ", ROW_NUMBER=" + ROW_NUMBER + "]";
		}
		
		
		
	}
	
	
	
	/**
	 * Customer record printed by TaskAll.toString and reused as the user type of
	 * PloyTaskBidInfo.Data.
	 */
	public class UserInfo{
		
		public String ROW_NUMBER;
		public String pt_customer_account; //--用户账户
		public String pt_customer_bankcard; //--用户银行卡号
		public String pt_customer_createfold; //--用户主页创建名
		public String pt_customer_ctime; //--用户创建时间
		public String pt_customer_defaultaddress; //--默认地址
		public String pt_customer_id; //--用户ID
		public String pt_customer_image; //--用户头像
		public String pt_customer_integral; //--用户积分
		public String pt_customer_name; //--用户名称
		public String pt_customer_openbank; //--用户开户行
		public String pt_customer_password; //--用户密码
		public String pt_customer_points; //--用户点券
		public String pt_customer_rebate; //--用户返利
		public String pt_customer_sheetdate; //--排序时间
		public String pt_customer_shopgg; //--店铺公告
		public String pt_customer_shoplogo; //--店铺Logo
		public String pt_customer_shopname; //--店铺名
		public String pt_customer_state; //--用户状态
		public String pt_customer_tel ; //--用户联系方式
		public String pt_customer_truename; //--用户真实名称
		
		
		
		/**
		 * Prints all twenty-one fields in declaration order; any field left unset appears as null.
		 */
		@Override
		public String toString() {
			return "UserInfo [ROW_NUMBER=" + ROW_NUMBER + ", pt_customer_account=" + pt_customer_account
					+ ", pt_customer_bankcard=" + pt_customer_bankcard + ", pt_customer_createfold="
					+ pt_customer_createfold + ", pt_customer_ctime=" + pt_customer_ctime
					+ ", pt_customer_defaultaddress=" + pt_customer_defaultaddress + ", pt_customer_id="
					+ pt_customer_id + ", pt_customer_image=" + pt_customer_image + ", pt_customer_integral="
					+ pt_customer_integral + ", pt_customer_name=" + pt_customer_name + ", pt_customer_openbank="
					+ pt_customer_openbank + ", pt_customer_password=" + pt_customer_password + ", pt_customer_points="
					+ pt_customer_points + ", pt_customer_rebate=" + pt_customer_rebate + ", pt_customer_sheetdate="
					+ pt_customer_sheetdate + ", pt_customer_shopgg=" + pt_customer_shopgg + ", pt_customer_shoplogo="
					+ pt_customer_shoplogo + ", pt_customer_shopname=" + pt_customer_shopname + ", pt_customer_state="
					+ pt_customer_state + ", pt_customer_tel=" + pt_customer_tel + ", pt_customer_truename="
					+ pt_customer_truename + "]";
		}
		
		
		
	}

	/**
	 * Covers all three outer fields; taskall expands through List.toString into each TaskAll's own
	 * output, so a long list yields a long string.
	 */
	@Override
	public String toString() {
		return "PloyTaskAll [code=" + code + ", msg=" + msg + ", taskall=" + taskall + "]";
	}
	
	
	

}
