/*
 * Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase), the base of a request
 * handed to WeChat, of the SDK no registry serves.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
