/*
 * Holds a list page: SaleData has totalLength and DataList entries, each a CrowdFundDetailData
 * extended with a DataProduct of name, price and image.
 */
package com.example.csmall.model.mall;

import java.util.List;

public class CrowdFundModel {

    public class DataProduct{
        public String name;
        public String price;
        public String image;
    }

    public class  DataList extends CrowdFundDetailData{
        public DataProduct   product;
    }

    public class  SaleData{
        public int totalLength;
        public List<DataList>  list;
    }

    public String msg;
    public Boolean success;
    public SaleData data;
}
