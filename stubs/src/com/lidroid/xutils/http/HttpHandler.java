// Stands in for the xUtils library (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils.http;

/**
 * Handle of a request that has been sent; returned by the send methods.
 */
public final class HttpHandler<T> {

    public HttpHandler() {
    }
}
