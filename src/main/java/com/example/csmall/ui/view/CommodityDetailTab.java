/*
 * RadioGroup of four tabs inflated from layout_commodity_detail_tab, each mapped to an index 0 to
 * 3 (basic info, evaluate, brand, service) in both directions. Clicks on a tab are reported as
 * that index through the nested OnClickListener, and setChecked(index) checks the matching button.
 * Checking a button underlines only that button's text; setCommentCount rewrites the evaluate
 * tab's label.
 */
package com.example.csmall.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.csmall.R;

public class CommodityDetailTab extends RadioGroup {

    /**
     * Receiver of index clicks; while it is null, clicks are ignored.
     */
    private OnClickListener mExternalClickListener;
    /**
     * Shared by all four buttons; turns the clicked view's id into its tab index, and ids outside
     * the four fall through with no call.
     */
    private android.view.View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mExternalClickListener != null) {
                switch (v.getId()) {
                case R.id.commoditydetail_tv_basicinfo:
                    mExternalClickListener.onClick(0);
                    break;
                case R.id.commoditydetail_tv_evaluate:
                    mExternalClickListener.onClick(1);
                    break;
                case R.id.commoditydetail_tv_brand:
                    mExternalClickListener.onClick(2);
                    break;
                case R.id.commoditydetail_tv_service:
                    mExternalClickListener.onClick(3);
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * Kept as a field, unlike the other buttons, because setCommentCount changes its text after
     * construction.
     */
    RadioButton rbEvaluate;

    public CommodityDetailTab(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_commodity_detail_tab, this, true);

        final RadioButton rbCommodity = (RadioButton) findViewById(R.id.commoditydetail_tv_basicinfo);
        rbEvaluate = (RadioButton) findViewById(R.id.commoditydetail_tv_evaluate);
        final RadioButton rbBrand = (RadioButton) findViewById(R.id.commoditydetail_tv_brand);
        final RadioButton rbService = (RadioButton) findViewById(R.id.commoditydetail_tv_service);

        // The first tab is underlined at construction; from then on, the check-change listener
        // below moves the underline.
        rbCommodity.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线

        rbCommodity.setOnClickListener(mClickListener);
        rbEvaluate.setOnClickListener(mClickListener);
        rbBrand.setOnClickListener(mClickListener);
        rbService.setOnClickListener(mClickListener);

        OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // setFlags replaces the paint's whole flag set, so 0 clears every flag and
                // UNDERLINE_TEXT_FLAG leaves underline as the only one set.
                switch (checkedId) {
                case R.id.commoditydetail_tv_basicinfo:
                    rbCommodity.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
                    rbEvaluate.getPaint().setFlags(0); // 取消下划线,更多的标记请看Paint文档
                    rbBrand.getPaint().setFlags(0);
                    rbService.getPaint().setFlags(0);
                    break;
                case R.id.commoditydetail_tv_evaluate:
                    rbEvaluate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
                    rbCommodity.getPaint().setFlags(0); // 取消下划线,更多的标记请看Paint文档
                    rbBrand.getPaint().setFlags(0);
                    rbService.getPaint().setFlags(0);
                    break;
                case R.id.commoditydetail_tv_brand:
                    rbBrand.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
                    rbEvaluate.getPaint().setFlags(0); // 取消下划线,更多的标记请看Paint文档
                    rbCommodity.getPaint().setFlags(0);
                    rbService.getPaint().setFlags(0);
                    break;
                case R.id.commoditydetail_tv_service:
                    rbService.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
                    rbEvaluate.getPaint().setFlags(0); // 取消下划线,更多的标记请看Paint文档
                    rbBrand.getPaint().setFlags(0);
                    rbCommodity.getPaint().setFlags(0);
                    break;

                default:
                    break;
                }
            }

        };

        // Registered on the group itself, so both user taps and setChecked calls move the
        // underline.
        this.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * 设置评论数量
     * 
     * @param commentCount
     */
    public void setCommentCount(int commentCount) {
        // Zero or a negative count shows the plain label; a count of 12 shows 累计评价(12).
        if (commentCount <= 0) {
            rbEvaluate.setText("累计评价");
        } else {
            rbEvaluate.setText("累计评价" + "(" + commentCount + ")");
        }
    }

    /**
     * Uses the same index-to-button mapping as the click listener; values outside 0 to 3 change
     * nothing.
     */
    public void setChecked(int index) {
        switch (index) {
        case 0:
            check(R.id.commoditydetail_tv_basicinfo);
            break;
        case 1:
            check(R.id.commoditydetail_tv_evaluate);
            break;
        case 2:
            check(R.id.commoditydetail_tv_brand);
            break;

        case 3:
            check(R.id.commoditydetail_tv_service);
            break;
        default:
            break;
        }
    }

    /**
     * Overloads View.setOnClickListener with the nested index-based interface; it only stores the
     * callback used by the button listener and does not attach anything to the group view.
     */
    public void setOnClickListener(OnClickListener clickListener) {
        mExternalClickListener = clickListener;
    }

    /**
     * Callback that receives the index, 0 to 3, of a clicked tab.
     */
    public interface OnClickListener {
        /**
         * 点击的index
         * 
         * @param index
         */
        public void onClick(int index);
    }

}
