/*
 * ToCartParam plus cfId, which only toCartCrowdFund posts.
 */
package com.example.csmall.business.dao.cart;

public class ToCartParamCrowdFund extends ToCartParam {
    public String cfId;//众筹id

}
