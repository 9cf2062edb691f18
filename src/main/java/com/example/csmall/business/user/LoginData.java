package com.example.csmall.business.user;

import com.example.csmall.model.User;

/**
 * Passed to LoginListener.onLogin, built from the current user.
 */
public class LoginData {
    public String userToken;   //User token. Return when login success.
    public User.data user;   //User info. Return when login success.
}
