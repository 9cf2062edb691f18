/*
 * Holds the current user's account and profile in the inner data object plus the post-login
 * events. Every profile value is a String, including ids, dates and the verification flags, and
 * nickname and avatar are the only fields whose getters replace null. The UserEvents entries are
 * plain type/value pairs whose meaning depends on type.
 */
package com.example.csmall.model;

import java.util.List;

/**
 * 登录、注册和个人信息接口的返回 {success, msg, data:{...}}；data 是当前用户的信息。
 */
public class User {

	/**
	 * The field has the same name as its type, so inside User the word data means this field in
	 * expressions and the inner class in declarations.
	 */
	public data data;

	/**
	 * 用户信息。非静态内部类：LoginPreferenceHelper 用 user.new data() 创建。
	 * 每个字段在本地以同名的键保存（PersonMessagePreferencesUtils.storeInfo）。
	 */
	public class data {
		public String token;
		public String typeId;
		public String levelId;
		public String customerId;
		public String nickname;
		public String username;
		public String familyName;
		public String name;
		public String sex;
		public String birthday;
		public String birthplace;
		public String mobile;
		public String tel;
		public String email;
		public String avatar;
		public String qq;
		public String msn;
		public String weibo;
		public String regTime;
		public String lastLoginTime;
		public String mobileVerification;
		public String emailVerification;
		public String referrerMobile;
		public String wx;
		public String address;
		public String signature;
		public String levelName;
		/**
		 * 登录后的活动（领礼品、领优惠券、打开网页），不保存到本地
		 */
		public List<UserEvents> events;

		public String getToken() {
			return token;
		}

		/**
		 * 没有昵称时返回 ""
		 */
		public String getNickname() {
			// Only null is replaced; an empty or blank nickname is returned unchanged.
			return nickname == null ? "" : nickname;
		}

		/**
		 * 没有头像时返回 ""
		 */
		public String getAvatar() {
			return avatar == null ? "" : avatar;
		}

		/**
		 * Returned as stored, so unlike getNickname and getAvatar this and getSignature can return
		 * null.
		 */
		public String getName() {
			return name;
		}

		public String getSignature() {
			return signature;
		}

		/**
		 * Every field except events has a setter, matching the fields kept locally; events has
		 * none and is not saved.
		 */
		public void setToken(String token) {
			this.token = token;
		}

		public void setTypeId(String typeId) {
			this.typeId = typeId;
		}

		public void setLevelId(String levelId) {
			this.levelId = levelId;
		}

		public void setCustomerId(String customerId) {
			this.customerId = customerId;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public void setFamilyName(String familyName) {
			this.familyName = familyName;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public void setBirthplace(String birthplace) {
			this.birthplace = birthplace;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public void setQq(String qq) {
			this.qq = qq;
		}

		public void setMsn(String msn) {
			this.msn = msn;
		}

		public void setWeibo(String weibo) {
			this.weibo = weibo;
		}

		public void setRegTime(String regTime) {
			this.regTime = regTime;
		}

		public void setLastLoginTime(String lastLoginTime) {
			this.lastLoginTime = lastLoginTime;
		}

		public void setMobileVerification(String mobileVerification) {
			this.mobileVerification = mobileVerification;
		}

		public void setEmailVerification(String emailVerification) {
			this.emailVerification = emailVerification;
		}

		public void setReferrerMobile(String referrerMobile) {
			this.referrerMobile = referrerMobile;
		}

		public void setWx(String wx) {
			this.wx = wx;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

		public void setLevelName(String levelName) {
			this.levelName = levelName;
		}
	}

	/**
	 * 登录后的活动：type 为 getGifts、getCoupons 或 html，value 为对应的值
	 */
	public static class UserEvents {
		public String type;
		public String value;
	}
}
