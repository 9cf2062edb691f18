/*
 * Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), the app's link to the WeChat
 * app, of the SDK no registry serves.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    /** Registers the app id with WeChat; true when WeChat took it. */
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands a request (e.g. a payment) to WeChat; false when it could not be sent. */
    boolean sendReq(BaseReq req);
}
