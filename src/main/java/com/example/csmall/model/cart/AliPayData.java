/*
 * Wraps a nested Data record holding out_trade_no and name strings, extending BaseModel.
 */
package com.example.csmall.model.cart;

import com.example.csmall.model.BaseModel;

public class AliPayData extends BaseModel{
    public Data data;
    public static class Data{
        public String out_trade_no;
        public String name;
    }
}
