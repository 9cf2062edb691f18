/*
 * Reuses the ordinary specification screen and supplies RingSpecFragment as its content through
 * the overridden onCreateFragment hook.
 */
package com.example.csmall.module.Specification;

import android.support.v4.app.Fragment;

import com.example.csmall.business.specification.OrdinarySpecificationActivity;

/**
 * 钻戒
 * <p>
 */
public class RingSpecActivity extends OrdinarySpecificationActivity {

    @Override
    protected Fragment onCreateFragment() {
        return new RingSpecFragment();
    }

}
