/*
 * Wraps a nested Data carrying only the orderId string, extending BaseModel.
 */
package com.example.csmall.model.cart;

import com.example.csmall.model.BaseModel;

public class CommitOrderResult extends BaseModel{
    public Data data;
    public static class Data{
        public String orderId;
    }
}
