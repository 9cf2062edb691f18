/*
 * Callback interface for an async operation: success, or failure with a code and a message.
 */
package com.example.csmall.component;

public interface AsyncListener {

    void onSucceed();

    void onFail(int statuCode,String msg);
}
