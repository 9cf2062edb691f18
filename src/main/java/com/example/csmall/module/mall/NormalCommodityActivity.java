/*
 * Price display for commodity detail screens with standard specs: the two price views are bound
 * once the layout exists, filled from the commodity data, and the real price is replaced by the
 * picked stock's price after a spec is chosen.
 */
package com.example.csmall.module.mall;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.example.csmall.R;

/**
 * 一般规格的商品详情
 */

public abstract class NormalCommodityActivity extends CommodityActivity {
    private static final String TAG = "NormalCommodityActivity";

    private TextView tvPriceOriginal;
    TextView tvPriceReal;

    @Override
    protected void onViewCreated() {
        tvPriceOriginal = (TextView) findViewById(R.id.commoditydetail_tv_price_false);
        // The strike-through flag is OR-ed in so the view's other paint flags are kept.
        tvPriceOriginal.setPaintFlags(tvPriceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvPriceReal = (TextView) findViewById(R.id.commoditydetail_tv_price_real);
    }

    @Override
    protected void onNetDataCommodity() {
        // A market price of exactly "0" means none, so the original price is hidden instead of
        // shown.
        if (mCommodity.marketPrice.equals("0")) {
            tvPriceOriginal.setVisibility(View.GONE);
        } else {
            tvPriceOriginal.setText(String.format("￥%s", mCommodity.marketPrice));
        }
        tvPriceReal.setText(mCommodity.price);
    }

    @Override
    protected void onSpecReturn() {
        tvPriceReal.setText(mStock.price);
    }
}
