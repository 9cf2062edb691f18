package com.example.csmall.module.mall;

import com.example.csmall.business.specification.OrdinarySpecificationFragment;

/**
 * 众筹规格
 * <p>
 * The picker shows the chosen stock's price after the layout's ￥, as the ordinary picker does;
 * the crowd-fund tiers below it show on the product page (CrowdFundView).
 */
public class CrowdFundSpecFragment extends OrdinarySpecificationFragment {
}
