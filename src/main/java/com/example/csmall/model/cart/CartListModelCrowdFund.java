/*
 * Same shape as CartListModel, but its data is a CartResultCrowdFund.
 */
package com.example.csmall.model.cart;

import com.example.csmall.model.BaseModel;

public class CartListModelCrowdFund extends BaseModel{
    public String token;
    public CartResultCrowdFund data;
}
