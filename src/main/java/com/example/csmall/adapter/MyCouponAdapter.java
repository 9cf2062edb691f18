/*
 * Shows one coupon per MyCouponsInfo.data entry using the item_my_coupons layout. getView reuses
 * rows through a ViewHolder and resets every varying field on each call. It picks the colour
 * scheme and header image from the discount range and the usage stamp from the state. It falls
 * back to fixed text whenever a field is null or is the string "null".
 */
package com.example.csmall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.model.MyCouponsInfo;

import java.util.List;

public class MyCouponAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater mInflater;
	private List<MyCouponsInfo.data> allCouponsInfos;
	
	public MyCouponAdapter(Context context, List<MyCouponsInfo.data> allCouponsInfo){
		this.context = context;
		this.allCouponsInfos = allCouponsInfo;
		// from is static, so this call resolves to LayoutInflater.from(context) even though the
		// field is still null at this point.
		mInflater = mInflater.from(context);
	}
	@Override
	public int getCount() {
		return allCouponsInfos.size();
	}

	@Override
	public MyCouponsInfo.data getItem(int position) {
		return allCouponsInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_my_coupons, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MyCouponsInfo.data allInfo = allCouponsInfos.get(position);
		
		// A range of "0" selects the green text, the couponheader image and a brand-limited
		// message. Any other value, including null, selects the blue text, couponheader2 and the
		// general-goods message.
		if (allInfo.discont.zy_discont_range != null &&
				allInfo.discont.zy_discont_range.equals("0")) {
			holder.numTextView.setTextColor(context.getResources().getColor(R.color.COUPON_TEXT_GREEN));
			holder.priceTextView.setTextColor(context.getResources().getColor(R.color.COUPON_TEXT_GREEN));
			holder.pricetagTextView.setTextColor(context.getResources().getColor(R.color.COUPON_TEXT_GREEN));
			holder.titleImageView.setBackgroundResource(R.drawable.couponheader);
			// The server may send the literal string "null", so it is treated the same as a
			// missing brand.
			if (allInfo.discont.brandname != null && !allInfo.discont.brandname.equals("null")) {
				holder.brandsTextView.setText("仅限于购买"+allInfo.discont.brandname+"商品");
			} else {
				holder.brandsTextView.setText("仅限于购买优选坊商品");
			}
		} else {
			holder.numTextView.setTextColor(context.getResources().getColor(R.color.COUPON_TEXT_BLUE));
			holder.priceTextView.setTextColor(context.getResources().getColor(R.color.COUPON_TEXT_BLUE));
			holder.pricetagTextView.setTextColor(context.getResources().getColor(R.color.COUPON_TEXT_BLUE));
			holder.titleImageView.setBackgroundResource(R.drawable.couponheader2);
			holder.brandsTextView.setText("可购买优选坊通用商品");
		}
		
		// The state string is parsed with Integer.valueOf, so a null or non-numeric value throws
		// NumberFormatException. A value other than 0, 1 or 2 leaves the stamp as the recycled row
		// had it.
		switch (Integer.valueOf(allInfo.zy_disclist_state)) {
		case 0:
			holder.haveUseImageView.setVisibility(View.GONE);
			break;
		case 1:
			holder.haveUseImageView.setVisibility(View.VISIBLE);
			holder.haveUseImageView.setImageResource(R.drawable.coupons_isuse);
			break;
		case 2:
			holder.haveUseImageView.setVisibility(View.VISIBLE);
			holder.haveUseImageView.setImageResource(R.drawable.coupons_overtime);
			break;
		}
		
		// A missing discount is shown as "0".
		if (allInfo.discont.zy_discont_discount != null && 
				!allInfo.discont.zy_discont_discount.equals("null")) {
			holder.priceTextView.setText(allInfo.discont.zy_discont_discount);
		} else {
			holder.priceTextView.setText("0");
		}
		
		if (allInfo.discont.zy_discont_full != null &&
				!allInfo.discont.zy_discont_full.equals("null")) {
			holder.noteTextView.setText("满"+allInfo.discont.zy_discont_full+"可用");
		} else {
			holder.noteTextView.setText("满0元可用");
		}
		
		// Both the start and the end time must be present; otherwise only the separator is shown.
		if (allInfo.discont.zy_discont_forcetime != null &&
				!allInfo.discont.zy_discont_forcetime.equals("null") &&
				allInfo.discont.zy_discont_viletime != null && 
				!allInfo.discont.zy_discont_viletime.equals("null")) {
			holder.timeTextView.setText(allInfo.discont.zy_discont_forcetime + " -- " + allInfo.discont.zy_discont_viletime);
		} else {
			holder.timeTextView.setText(" -- ");
		}
		
		// The number label keeps its prefix even when the number is missing.
		if (allInfo.discont.zy_discont_no != null && 
				!allInfo.discont.zy_discont_no.equals("null")) {
			holder.numTextView.setText("编号："+allInfo.discont.zy_discont_no);
		} else {
			holder.numTextView.setText("编号：");
		}
		return convertView;
	}
	
	public class ViewHolder {
		public TextView priceTextView;
		public TextView brandsTextView;
		public TextView noteTextView;
		public TextView timeTextView;
		public TextView pricetagTextView;
		public TextView numTextView;
		public ImageView titleImageView;
		public ImageView haveUseImageView;
		
        /**
         * Looks up each child view once per inflated row, so getView can rebind it without further
         * findViewById calls.
         */
        public ViewHolder(View view) {
        	priceTextView = (TextView)view.findViewById(R.id.ploy_my_coupond_price);
        	brandsTextView = (TextView)view.findViewById(R.id.ploy_my_coupond_brands);
        	noteTextView = (TextView)view.findViewById(R.id.ploy_my_coupond_note);
        	timeTextView = (TextView)view.findViewById(R.id.ploy_my_coupond_time);
        	numTextView = (TextView)view.findViewById(R.id.ploy_my_coupond_num);
        	titleImageView = (ImageView)view.findViewById(R.id.ploy_my_coupond_titleimg);
        	haveUseImageView = (ImageView)view.findViewById(R.id.poly_my_coupon_ifuse_img);
        	pricetagTextView = (TextView)view.findViewById(R.id.ploy_my_coupond_pricetag);
        }
	}
}
