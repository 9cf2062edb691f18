package com.example.csmall.module.mall;

import com.example.csmall.business.specification.OrdinarySpecificationFragment;

/**
 * 众筹规格
 * <p>
 * The crowd-fund price falls with the number of buyers (see CrowdFundView, where the product
 * price is the 原价 tier), so the picker shows the chosen stock's price as the 原价.
 */
public class CrowdFundSpecFragment extends OrdinarySpecificationFragment {

	@Override
	public void updatePrice() {
		tvPrice.setText(String.format("原价￥%s", mStock.getPrice()));
	}
}
