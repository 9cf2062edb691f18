/*
 * One cart line to send: specId, a count kept as a string, and a checked flag.
 */
package com.example.csmall.model.cart;

public class SyncCartParamItem {
    public String specId;
    public String count;
    public boolean isChecked;
}
