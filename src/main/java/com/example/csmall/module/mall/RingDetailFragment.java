/*
 * Ring detail page whose data loading and view setup do nothing.
 */
package com.example.csmall.module.mall;

/**
 * “钻戒”详情页
 */
public class RingDetailFragment extends BaseDetailFragment {

    @Override
    protected void getData() {
    }

    @Override
    protected void initView() {
    }
}
