/*
 * A specification fragment whose price label shows mStock's getPriceFalse() value as plain text,
 * replacing the inherited updatePrice.
 */
package com.example.csmall.module.Specification;

import com.example.csmall.business.specification.OrdinarySpecificationFragment;

/**
 * 钻戒
 * <p>
 */
public class RingSpecFragment extends OrdinarySpecificationFragment {

    @Override
    public void updatePrice() {
        tvPrice.setText(String.valueOf(mStock.getPriceFalse()));
    }
}
