// Stands in for the xUtils library (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils.exception;

/**
 * A failed request: the HTTP status code (>= 300), or 0 when no answer came (I/O error).
 */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
