// Stands in for the xUtils library (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils.http;

/**
 * The answer of a successful request, handed to RequestCallBack.onSuccess.
 */
public final class ResponseInfo<T> {

    /** The response body (decoded as text). */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
