/*
 * Lists custom diamonds in a ListView, each row showing code, color/clarity/cut text, weight in
 * carats and price over a fixed diamond image. Tapping a row opens DiamondActivity with that row's
 * productId. Rows are recycled through a ViewHolder stored as the view's tag. The backing list is
 * the caller's own list, which addList grows in place.
 */
package com.example.csmall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.model.mall.DiamodCustomModel;
import com.example.csmall.module.mall.DiamondActivity;
import com.example.csmall.ui.util.ViewUtil;

import java.util.List;

/**
 * "钻石定制"列表的适配器
 */
public class DiamodCustomAdapter extends BaseAdapter {
    private static final String TAG = DiamodCustomAdapter.class
            .getSimpleName();
    private Activity mActivity = null;
    private List<DiamodCustomModel.DataList> mList = null;

    /**
     * Keeps the given list by reference, so later changes to it from either side are seen by the
     * adapter.
     */
    public DiamodCustomAdapter(Activity activity, List<DiamodCustomModel.DataList> list) {
        mActivity = activity;
        mList = list;
        Log.d(TAG, "DiamodCustomAdapter ");

    }

    /**
     * Appends a further batch of items; the caller must call notifyDataSetChanged for the ListView
     * to show them.
     */
    public void addList(List<DiamodCustomModel.DataList> list) {

        mList.addAll(list);
    }

    @Override
    public int getCount() {
        Log.d(TAG, "size = " + mList.size());

        return mList.size();
    }

    @Override
    public Object getItem(int position) {

        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the row index as the id, so an item's id changes if items before it change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "I = " + position);
        DiamodCustomModel.DataList dataList = mList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.activity_diamond_custom_list_item, null);
            holder.diamondItem = (RelativeLayout) convertView.findViewById(R.id.diamond_item);
            holder.diamondImage = (ImageView) convertView.findViewById(R.id.diamond_image);
            holder.diamondCode = (TextView) convertView.findViewById(R.id.diamond_code);
            holder.diamondColor = (TextView) convertView.findViewById(R.id.diamond_color_neatness);
            holder.diamondHeavy = (TextView) convertView.findViewById(R.id.diamond_hy);
            holder.diamondPrice = (TextView) convertView.findViewById(R.id.diamond_price);
            // The two ViewUtil calls run only when a row view is first inflated, so the image
            // sizing is applied once per view rather than on every bind.
            ViewUtil.modifyMatchWidthView(holder.diamondImage, 0.25f);
            ViewUtil.modifyMatchView(holder.diamondImage, 0.25f);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String colorText = "颜色" + dataList.color + "净度" + dataList.neatness + "切工" + dataList.cut;
        // The productId is kept as the item view's tag so the click handler reads the id of the
        // data bound now, not the data the view showed when it was first created.
        holder.diamondItem.setTag(dataList.productId);
        holder.diamondImage.setImageResource(R.drawable.diamond);
        // The price text is the price_yuan string resource followed by the raw price value.
        holder.diamondPrice.setText(mActivity.getResources().getString(R.string.price_yuan) + dataList.price);
        holder.diamondCode.setText("编码:" + dataList.code);
        holder.diamondHeavy.setText(dataList.karat + "克拉");
        holder.diamondColor.setText(colorText);

        holder.diamondItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads back the productId set as the tag during binding and passes it to
                // DiamondActivity under the BUNDLE_KEY_PARAM extra.
                String productId = (String) view.getTag();
                Log.d(TAG, "id = " + productId);
                Intent buildIntent = new Intent(mActivity, DiamondActivity.class);
                buildIntent.putExtra("BUNDLE_KEY_PARAM", productId);
                mActivity.startActivity(buildIntent);

            }
        });
        return convertView;
    }

    public static class ViewHolder {
        RelativeLayout diamondItem;
        ImageView diamondImage;
        TextView diamondCode;
        TextView diamondColor;
        TextView diamondHeavy;
        TextView diamondPrice;
    }
}
