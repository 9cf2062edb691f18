/*
 * Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase), WeChat's answer to a
 * request, of the SDK no registry serves. With no WeChat app here no answer ever arrives.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0: done; anything else: failed or cancelled. */
    public int errCode;
    /** The transaction id of the request answered. */
    public String transaction;

    /** The kind of request answered (5: payment). */
    public abstract int getType();
}
