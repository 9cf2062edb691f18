package com.example.csmall.module.mall;

import android.support.v4.app.Fragment;

import com.example.csmall.business.specification.OrdinarySpecificationActivity;

/**
 * 商品规格选择: hosts SpecificationFragment (add to cart, buy now, or choose for the cart). The
 * caller reads the choice under SpecificationFragment.BUNDLE_KEY_RESULT.
 */
public class SpecificationActivity extends OrdinarySpecificationActivity {

    @Override
    protected Fragment onCreateFragment() {
        return new SpecificationFragment();
    }
}
