/*
 * Pairs a token string with a CartResult payload, extending BaseModel.
 */
package com.example.csmall.model.cart;

import com.example.csmall.model.BaseModel;

public class CartListModel extends BaseModel{
    public String token;
    public CartResult data;
}
