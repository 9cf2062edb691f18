/*
 * Binds a list of coupon records to list rows, inflating the coupon item layout only for new rows
 * and caching its child views in a ViewHolder kept as the row's tag. Each row is styled by the
 * record's collect flag: collected coupons get the couponheader3 header and ALL_TEXTCOLOR text,
 * others get couponheader2 and COUPON_TEXT_BLUE. The constructor keeps the caller's list itself,
 * so addNewItem and setValueChang change that list; only setValueChang redraws the view.
 */
package com.example.csmall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.Util.DateUtil;
import com.example.csmall.model.AllCouponsInfo;

import java.util.List;

/**
 *  Description：所有优惠券ListView适配器类
 */
public class AllCouponsAdapter extends BaseAdapter {

    /**
     * Backing list read on every getCount and getView call, so it must not be null; it is the
     * caller's own instance.
     */
    private List<AllCouponsInfo.data> allCouponsInfos;
    private Context context;
    private LayoutInflater mInflater;

    public AllCouponsAdapter(Context context, List<AllCouponsInfo.data> allCouponsInfo) {
        this.context = context;
        this.allCouponsInfos = allCouponsInfo;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return allCouponsInfos.size();
    }

    @Override
    public AllCouponsInfo.data getItem(int position) {
        return allCouponsInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its ViewHolder as tag, so findViewById runs only when a
        // fresh row is inflated.
        ViewHolder holder = null;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_my_coupons, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        AllCouponsInfo.data allInfo = allCouponsInfos.get(position);
        // Both branches set the same header and three colors because a recycled row may still show
        // the other state's styling.
        if(allInfo.collect) {
            holder.titleImageView.setBackgroundResource(R.drawable.couponheader3);
            holder.numTextView.setTextColor(context.getResources().getColor(R.color.ALL_TEXTCOLOR));
            holder.priceTextView.setTextColor(context.getResources().getColor(R.color.ALL_TEXTCOLOR));
            holder.pricetagTextView.setTextColor(context.getResources().getColor(R.color.ALL_TEXTCOLOR));
        }else {
            holder.numTextView.setTextColor(context.getResources().getColor(R.color.COUPON_TEXT_BLUE));
            holder.priceTextView.setTextColor(context.getResources().getColor(R.color.COUPON_TEXT_BLUE));
            holder.pricetagTextView.setTextColor(context.getResources().getColor(R.color.COUPON_TEXT_BLUE));
            holder.titleImageView.setBackgroundResource(R.drawable.couponheader2);
        }
        holder.brandsTextView.setText(allInfo.name);
        holder.priceTextView.setText(allInfo.price);
        // A full value of 100 yields "满100可用".
        holder.noteTextView.setText("满" + allInfo.full + "可用");
        // A date range needs both times; if either is null the row shows the open-ended text
        // instead of calling DateUtil.getTimes.
        if(allInfo.startTime != null && allInfo.endTime !=null)
            holder.timeTextView.setText(DateUtil.getTimes(allInfo.startTime) + " -- " + DateUtil.getTimes(allInfo.endTime));
        else
            holder.timeTextView.setText("无限期");
        holder.numTextView.setText("编号：" + allInfo.code);
        return convertView;
    }

    /**
     * Appends in the given order and keeps duplicates, but does not redraw; the caller must call
     * notifyDataSetChanged for the new rows to appear.
     */
    public void addNewItem(List<AllCouponsInfo.data> data){
        for(AllCouponsInfo.data i : data){
            allCouponsInfos.add(i);
        }
    }

    /**
     * Marks one coupon collected and redraws, so getView switches that row to the collected header
     * and colors; an out-of-range position throws IndexOutOfBoundsException from get.
     */
    public void setValueChang(int postion){
        allCouponsInfos.get(postion).collect = true;
        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views, looked up once in the constructor from the item layout.
     */
    public class ViewHolder{
        public TextView priceTextView;
        public TextView brandsTextView;
        public TextView noteTextView;
        public TextView timeTextView;
        public TextView numTextView;
        public TextView pricetagTextView;   //¥
        public ImageView titleImageView;    //头部背景图
        public ImageView haveUseImageView;  //已使用
        public LinearLayout linearLayout;   //被点击的控件
        public ViewHolder(View view) {
            priceTextView = (TextView) view.findViewById(R.id.ploy_my_coupond_price);
            brandsTextView = (TextView) view.findViewById(R.id.ploy_my_coupond_brands);
            noteTextView = (TextView) view.findViewById(R.id.ploy_my_coupond_note);
            timeTextView = (TextView) view.findViewById(R.id.ploy_my_coupond_time);
            numTextView = (TextView) view.findViewById(R.id.ploy_my_coupond_num);
            titleImageView = (ImageView) view.findViewById(R.id.ploy_my_coupond_titleimg);
            pricetagTextView = (TextView) view.findViewById(R.id.ploy_my_coupond_pricetag);
            linearLayout = (LinearLayout) view.findViewById(R.id.item_coupons_line);
        }
    }
}
