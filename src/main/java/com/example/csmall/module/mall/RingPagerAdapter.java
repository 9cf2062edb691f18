/*
 * Builds the pages of the ring detail pager from the commodity given to the constructor. Page 0 is
 * the ring detail, built from a CommodityDetailParam. Page 1 shows comments for the commodity id,
 * and page 2 shows the brand by brand id. Any other index gives the service page for the commodity
 * code.
 */
package com.example.csmall.module.mall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.example.csmall.model.mall.CommodityModel;

/**
 * 钻戒详情 FragmentPager 适配器
 */
public class RingPagerAdapter extends AppSectionsPagerAdapter {

    public RingPagerAdapter(FragmentManager fm, CommodityModel.Data commodity) {
        super(fm, commodity);
    }

    @Override
    public Fragment getItem(int i) {
        // Every call creates a new fragment and a new argument bundle.
        Fragment fragment = null;
        Bundle bundle = new Bundle();

        switch (i) {
            case 0:
                CommodityDetailParam detailParam = new CommodityDetailParam();
                detailParam.brand = mCommodity.brand;
                detailParam.descImages = mCommodity.descImages;
                detailParam.extend = mCommodity.extend;
                detailParam.code = mCommodity.code;

                fragment = new RingDetailFragment();
                // The detail parameters are stored under the "CommodityDetailFragment" key.
                bundle.putParcelable("CommodityDetailFragment", detailParam);
                fragment.setArguments(bundle);
                return fragment;

            case 1:
                fragment = new CommentFragment();
                bundle.putString("BUNDLE_KEY_PARAM", mCommodity.id);
                fragment.setArguments(bundle);
                return fragment;

            case 2:
                fragment = new BrandFragment();
                // Requires mCommodity.brand to be non-null.
                bundle.putString("BUNDLE_KEY_PARAM", mCommodity.brand.id);
                fragment.setArguments(bundle);
                return fragment;

            // Index 3 and any higher index get the service page.
            default:
                fragment = new ServiceFragment();
                bundle.putString("BUNDLE_KEY_PARAM", mCommodity.code);
                fragment.setArguments(bundle);
                return fragment;
        }
    }
}
