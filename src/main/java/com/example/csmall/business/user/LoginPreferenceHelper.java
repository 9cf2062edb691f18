/*
 * Rebuilds the logged-in user from string preferences, which is how LoginManager restores a
 * session when it is first created.
 */
package com.example.csmall.business.user;

import android.content.Context;

import com.example.csmall.Util.PreferencesUtils;
import com.example.csmall.model.User;

public class LoginPreferenceHelper {

    /**
     * Returns null, meaning logged out, unless a non-empty "token" preference exists. In that case
     * each field is read as a string under its own key, so these key names must match the ones
     * used when the user was stored.
     */
    public static User.data getUserFromSp(Context context) {
        User.data info = null;
        String token = PreferencesUtils.getString(context, "token");
        if (token != null && token.length() > 0) {
            User dataInfo = new User();
            // data is an inner class of User, so it is created through a User instance that exists
            // only to enclose it.
            info = dataInfo.new data();
            info.setToken(PreferencesUtils.getString(context, "token"));
            info.setTypeId(PreferencesUtils.getString(context, "typeId"));
            info.setLevelId(PreferencesUtils.getString(context, "levelId"));
            info.setCustomerId(PreferencesUtils.getString(context, "customerId"));
            info.setNickname(PreferencesUtils.getString(context, "nickname"));
            info.setUsername(PreferencesUtils.getString(context, "username"));
            info.setFamilyName(PreferencesUtils.getString(context, "familyName"));
            info.setName(PreferencesUtils.getString(context, "name"));
            info.setSex(PreferencesUtils.getString(context, "sex"));
            info.setBirthday(PreferencesUtils.getString(context, "birthday"));
            info.setBirthplace(PreferencesUtils.getString(context, "birthplace"));
            info.setMobile(PreferencesUtils.getString(context, "mobile"));
            info.setTel(PreferencesUtils.getString(context, "tel"));
            info.setEmail(PreferencesUtils.getString(context, "email"));
            info.setAvatar(PreferencesUtils.getString(context, "avatar"));
            info.setQq(PreferencesUtils.getString(context, "qq"));
            info.setMsn(PreferencesUtils.getString(context, "msn"));
            info.setWeibo(PreferencesUtils.getString(context, "weibo"));
            info.setFamilyName(PreferencesUtils.getString(context, "familyName"));
            info.setRegTime(PreferencesUtils.getString(context, "regTime"));
            info.setLastLoginTime(PreferencesUtils.getString(context, "lastLoginTime"));
            info.setMobileVerification(PreferencesUtils.getString(context, "mobileVerification"));
            info.setEmailVerification(PreferencesUtils.getString(context, "emailVerification"));
            info.setReferrerMobile(PreferencesUtils.getString(context, "referrerMobile"));
            info.setWx(PreferencesUtils.getString(context, "wx"));
            info.setLevelName(PreferencesUtils.getString(context, "levelName"));
            info.setSignature(PreferencesUtils.getString(context, "signature"));
            info.setAddress(PreferencesUtils.getString(context, "address"));
        }
        return info;
    }
}
