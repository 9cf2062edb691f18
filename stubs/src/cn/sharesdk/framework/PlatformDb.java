/*
 * Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework.PlatformDb), the record of the user
 * signed in on one platform. Sign-in is always refused here, so no user is ever recorded.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    /**
     * The platform's id (openid) of the signed-in user; null, as nobody can sign in here.
     */
    public String getUserId() {
        return null;
    }
}
