/*
 * Holds a list of SaleData entries, each a CrowdFundDetailData plus a DataProduct with img, name,
 * salesCount and subscription.
 */
package com.example.csmall.model.mall;

import java.util.List;

public class PreSaleModel {
    public class DataProduct{
        public String img;
        public String name;
        public String salesCount;
        public String subscription;
    }

    public class SaleData extends CrowdFundDetailData{
        public DataProduct product;
    }

    public String msg;
    public Boolean success;
    public List<SaleData> data;
}
