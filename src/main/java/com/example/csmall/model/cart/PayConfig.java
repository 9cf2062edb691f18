/*
 * Holds payment setup: deliverType lists key and name delivery options, and accountList groups
 * PayWay entries under a typeId and typeName.
 */
package com.example.csmall.model.cart;

import com.example.csmall.model.BaseModel;

import java.util.List;

public class PayConfig extends BaseModel{
    public Data data;
    public static class Data{
        public List<DeliverType> deliverType;
        public List<Account> accountList;
    }
    public static class DeliverType{
        public String key;
        public String name;
    }
    /**
     * One group of PayWay entries, labelled by typeId and typeName.
     */
    public static class Account{
        public String typeId;
        public String typeName;
        public List<PayWay> accounts;
    }
    public static class PayWay{
        public String id;
        public String logo;
        public String name;
        public String desc;
    }
}
