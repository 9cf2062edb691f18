/*
 * Saves each profile field of user.data as a string preference under a key matching the field's
 * name, through PreferencesUtils. It also stores a separate boolean flag under "UpVersionCode".
 * Both methods write one entry per key and read nothing back.
 */
package com.example.csmall.Util;

import android.content.Context;

import com.example.csmall.model.User;

public class PersonMessagePreferencesUtils {
	// 这个是个人中心获取的用户信息的保存
	// 包括登陆以及注册完成后用户信息的保存
	public static void storeInfo(Context activity, User user) {
		// user and user.data must be non-null, because every field is read through them. Each call
		// writes the same set of keys, so storing a later user replaces the earlier user's values
		// under those keys.
		PreferencesUtils.putString(activity, "token", user.data.token);
		PreferencesUtils.putString(activity, "typeId", user.data.typeId);
		PreferencesUtils.putString(activity, "levelId", user.data.levelId);
		PreferencesUtils.putString(activity, "customerId", user.data.customerId);
		PreferencesUtils.putString(activity, "nickname", user.data.nickname);
		PreferencesUtils.putString(activity, "username", user.data.username);
		PreferencesUtils.putString(activity, "familyName", user.data.familyName);
		PreferencesUtils.putString(activity, "name", user.data.name);
		PreferencesUtils.putString(activity, "sex", user.data.sex);
		PreferencesUtils.putString(activity, "birthday", user.data.birthday);
		PreferencesUtils.putString(activity, "birthplace", user.data.birthplace);
		PreferencesUtils.putString(activity, "mobile", user.data.mobile);
		PreferencesUtils.putString(activity, "tel", user.data.tel);
		PreferencesUtils.putString(activity, "email", user.data.email);
		PreferencesUtils.putString(activity, "avatar", user.data.avatar);
		PreferencesUtils.putString(activity, "qq", user.data.qq);
		PreferencesUtils.putString(activity, "msn", user.data.msn);
		PreferencesUtils.putString(activity, "weibo", user.data.weibo);
		PreferencesUtils.putString(activity, "familyName", user.data.familyName);
		PreferencesUtils.putString(activity, "regTime", user.data.regTime);
		PreferencesUtils.putString(activity, "lastLoginTime",
				user.data.lastLoginTime);
		PreferencesUtils.putString(activity, "mobileVerification",
				user.data.mobileVerification);
		PreferencesUtils.putString(activity, "emailVerification",
				user.data.emailVerification);
		PreferencesUtils.putString(activity, "referrerMobile",
				user.data.referrerMobile);
		PreferencesUtils.putString(activity, "wx", user.data.wx);
		PreferencesUtils.putString(activity, "address", user.data.address);
		PreferencesUtils.putString(activity, "signature",
				user.data.signature);
		PreferencesUtils.putString(activity, "levelName", user.data.levelName);
	}

	public static void UpVersionCode(Context activity, Boolean value) {
		PreferencesUtils.putBoolean(activity, "UpVersionCode", value);
	}

}
