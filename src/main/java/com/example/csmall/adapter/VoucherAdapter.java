/*
 * Fills one row of a coupon list for each VoucherModel.data entry. getView reuses rows through a
 * ViewHolder stored in the view's tag. The coupon's active value picks the header image and the
 * text colour. The face value is shown as a whole number, and the validity range is shown as two
 * converted times or 无限期.
 */
package com.example.csmall.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.Util.DateUtil;
import com.example.csmall.model.VoucherModel;

import java.util.List;

/**
 * 代金券Adapter
 */

public class VoucherAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and to read colour resources.
     */
    private Activity activity;
    private List<VoucherModel.data> voucherModel;

    public VoucherAdapter(Activity activity, List<VoucherModel.data> voucherModel) {
        this.activity = activity;
        this.voucherModel = voucherModel;
    }


    @Override
    public int getCount() {
        return this.voucherModel.size();
    }

    @Override
    public VoucherModel.data getItem(int i) {
        return this.voucherModel.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Only a newly inflated row builds a holder. A recycled row's tag is assumed to hold one.
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(R.layout.item_my_coupons, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        VoucherModel.data allInfo = getItem(i);
        String active = allInfo.active;
        // "2" uses couponheader3 with ALL_TEXTCOLOR, "1" uses couponheader with green, and "3"
        // uses couponheader2 with blue, applied to the number, price and price-tag text.
        if(active.equals("2")) {
            viewHolder.titleImageView.setBackgroundResource(R.drawable.couponheader3);
            viewHolder.numTextView.setTextColor(activity.getResources().getColor(R.color.ALL_TEXTCOLOR));
            viewHolder.priceTextView.setTextColor(activity.getResources().getColor(R.color.ALL_TEXTCOLOR));
            viewHolder.pricetagTextView.setTextColor(activity.getResources().getColor(R.color.ALL_TEXTCOLOR));
        }else if(active.equals("1")) {
            viewHolder.numTextView.setTextColor(activity.getResources().getColor(R.color.COUPON_TEXT_GREEN));
            viewHolder.priceTextView.setTextColor(activity.getResources().getColor(R.color.COUPON_TEXT_GREEN));
            viewHolder.pricetagTextView.setTextColor(activity.getResources().getColor(R.color.COUPON_TEXT_GREEN));
            viewHolder.titleImageView.setBackgroundResource(R.drawable.couponheader);
        }else if(active.equals("3")) {
            viewHolder.numTextView.setTextColor(activity.getResources().getColor(R.color.COUPON_TEXT_BLUE));
            viewHolder.priceTextView.setTextColor(activity.getResources().getColor(R.color.COUPON_TEXT_BLUE));
            viewHolder.pricetagTextView.setTextColor(activity.getResources().getColor(R.color.COUPON_TEXT_BLUE));
            viewHolder.titleImageView.setBackgroundResource(R.drawable.couponheader2);
        }
        viewHolder.brandsTextView.setText(allInfo.name);
        // The denomination string is parsed as a double and then cut to an int, so "50.80" becomes
        // 50 and shows 50代金券. A non-numeric string makes Double.valueOf throw
        // NumberFormatException.
        double denominationDouble = Double.valueOf(allInfo.denomination);
        int denomination = (int) denominationDouble;
        viewHolder.priceTextView.setText(denomination+"代金券");
        viewHolder.noteTextView.setText(allInfo.remark);
        // If either end of the range is null or empty, the coupon is shown as unlimited.
        if(TextUtils.isEmpty(allInfo.startTime) || TextUtils.isEmpty(allInfo.endTime)){
            viewHolder.timeTextView.setText("无限期");
        }else{
            viewHolder.timeTextView.setText(DateUtil.getTimes(allInfo.startTime) +" -- "+ DateUtil.getTimes(allInfo.endTime));
        }

        // The number label shows the coupon's shopId.
        viewHolder.numTextView.setText("编号："+allInfo.shopId);
        return view;
    }

    public class ViewHolder {
        public LinearLayout linearLayout;
        public ImageView titleImageView;
        public ImageView haveUseImageView;
        public TextView priceTextView;
        public TextView pricetagTextView;
        public TextView brandsTextView;
        public TextView numTextView;
        public TextView noteTextView;
        public TextView timeTextView;

        /**
         * Looks up eight views by id; haveUseImageView is not assigned here.
         */
        public ViewHolder(View root) {
            priceTextView = (TextView) root.findViewById(R.id.ploy_my_coupond_price);
            brandsTextView = (TextView) root.findViewById(R.id.ploy_my_coupond_brands);
            noteTextView = (TextView) root.findViewById(R.id.ploy_my_coupond_note);
            timeTextView = (TextView) root.findViewById(R.id.ploy_my_coupond_time);
            numTextView = (TextView) root.findViewById(R.id.ploy_my_coupond_num);
            titleImageView = (ImageView) root.findViewById(R.id.ploy_my_coupond_titleimg);
            pricetagTextView = (TextView) root.findViewById(R.id.ploy_my_coupond_pricetag);
            linearLayout = (LinearLayout) root.findViewById(R.id.item_coupons_line);
        }
    }
}
