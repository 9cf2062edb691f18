/*
 * Reuses the ordinary specification screen but supplies a CrowdFundSpecFragment as its content.
 */
package com.example.csmall.module.mall;

import android.support.v4.app.Fragment;

import com.example.csmall.business.specification.OrdinarySpecificationActivity;

public class CrowdFundSpecificationActivity extends OrdinarySpecificationActivity{

	@Override
	protected Fragment onCreateFragment() {
		return new CrowdFundSpecFragment();
	}

}
