/*
 * Form fields posted by toCart; count starts at 1 when unset.
 */
package com.example.csmall.business.dao.cart;

public class ToCartParam {

    public String specId;
    public int count = 1;
    public String desc;
    public String direct;
}
