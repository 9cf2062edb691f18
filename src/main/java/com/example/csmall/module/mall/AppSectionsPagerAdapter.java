/*
 * Builds the four tab pages for one commodity from a single CommodityModel.Data. Each getItem call
 * creates a new fragment and packs only the slice of the commodity that page needs into its
 * argument Bundle. Page order is detail, comments, brand, then service outlets.
 */
package com.example.csmall.module.mall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.csmall.model.mall.CommodityModel;

/**
 * 产品的 商品详情 服务网点 品牌信息 评论 的Adapter
 */
public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Source for every page; getItem reads it only when the pager asks for a page.
     */
    protected final CommodityModel.Data mCommodity;

    public AppSectionsPagerAdapter(FragmentManager fm, CommodityModel.Data commodity) {
        super(fm);
        mCommodity = commodity;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment;
        Bundle args = new Bundle();
        switch (i) {
            case 0: {
                CommodityDetailParam p = new CommodityDetailParam();
                // The detail page gets a parcelable subset rather than the whole model;
                // BaseDetailFragment shows nothing if code is empty.
                p.brand = mCommodity.brand;
                p.descImages = mCommodity.descImages;
                p.extend = mCommodity.extend;
                p.code = mCommodity.code;

                fragment = new CommodityDetailFragment();
                args.putParcelable(BaseDetailFragment.BUNDLE_KEY_PARAM, p);
                fragment.setArguments(args);
                return fragment;
            }
            case 1: {
                fragment = new CommentFragment();
                args.putString(CommentFragment.BUNDLE_KEY_PARAM, mCommodity.id);
                fragment.setArguments(args);
                return fragment;
            }
            case 2: {
                fragment = new BrandFragment();
                // Requires mCommodity.brand to be non-null; this id is what BrandFragment appends
                // to its request URL.
                args.putString(BrandFragment.BUNDLE_KEY_PARAM, mCommodity.brand.id);
                fragment.setArguments(args);
                return fragment;
            }

            // Reached only for index 3, since getCount is 4; the literal key is the same string as
            // BrandFragment.BUNDLE_KEY_PARAM and CommentFragment.BUNDLE_KEY_PARAM.
            default: {
                fragment = new ServiceFragment();
                args.putString("BUNDLE_KEY_PARAM", mCommodity.code);
                fragment.setArguments(args);
                return fragment;
            }

        }
    }

    @Override
    public int getCount() {
        return 4;
    }

}
