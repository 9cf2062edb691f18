/*
 * Callback for the login and logout events sent by LoginListenerManager.
 */
package com.example.csmall.business.user;

public interface LoginListener {
    public void onLogin(LoginData data);

    public void onLogout();
}
