/*
 * Wraps one CrowdFundDetailData as data, extending BaseModel.
 */
package com.example.csmall.model.mall;

import com.example.csmall.model.BaseModel;

public class CrowdFundDetailModel extends BaseModel{
    public CrowdFundDetailData data;
}
