/*
 * Lists the products of one order for the nested list in `OrderGoodsAdapter`. Each row shows the
 * name, price, count with unit, the status label passed to the constructor and a picture. Tapping
 * a row opens `CommodityDetailActivity` with that product's code, which is read from the row's
 * `ViewHolder` when tapped.
 */
package com.example.csmall.adapter.OrderManagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.LogHelper;
import com.example.csmall.R;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.business.network.ImageUrlHelper;
import com.example.csmall.model.OrderPay;
import com.example.csmall.module.mall.CommodityDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** 
 * 类说明  
 * 具有商品图片、商品类型、描述等的列表！
 */
public class OrderGoodsItemAdapter extends BaseAdapter{

	private static final String TAG = "OrderGoodsItemAdapter";

	private Activity activity;
	
	protected List<OrderPay.productList> productList;
	
	private OrderPay orderPay;
	
	private String state;
	public OrderGoodsItemAdapter(Activity activity,List<OrderPay.productList> productList,
			String type,String state) {
		this.activity = activity;
		this.productList = productList;
		this.state = state;
	}

	@Override
	public int getCount() {
		// Requires a non-null `productList`; the outer adapter passes `datas.productList`
		// unchecked.
		return productList.size();
	}

	@Override
	public OrderPay.productList getItem(int position) {
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 final ViewHolder holder;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.item_orde_goods, null);
			holder.wait_goods_Name = (TextView) convertView.findViewById(R.id.wait_goods_Name);
			holder.wait_goods_Price = (TextView) convertView.findViewById(R.id.wait_goods_Price);
			holder.wait_goods_Count = (TextView) convertView.findViewById(R.id.wait_goods_Count);
			holder.my_pay_state_t = (TextView) convertView.findViewById(R.id.my_pay_state_t);
			holder.wait_goods_Image = (ImageView) convertView.findViewById(R.id.wait_goods_Image_t);
			// The click listener is attached once per inflated view. It reads the product code
			// from the tag at click time, so a recycled row opens the product it currently shows.
			convertView.setOnClickListener(new OrderGoodsOnClickListener());
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}	
		OrderPay.productList proList = getItem(position);
		//设置内容
		holder.wait_goods_Name.setText(proList.name);
		holder.wait_goods_Price.setText("¥"+proList.price);
		holder.wait_goods_Count.setText("共 "+proList.count+proList.unit);
		holder.my_pay_state_t.setText(state);
		// Refreshed on every bind so that the shared click listener sees this row's product code.
		holder.urlId = proList.code;
		
		//显示商品照片
		ImageLoader imageLoader = ImageLoader.getInstance();
		// A null or empty picture path shows the local `no_pic` drawable; otherwise the URL from
		// `ImageUrlHelper.checkUrl` is loaded asynchronously by the `ImageLoader` singleton.
		if (TextUtils.isEmpty(proList.pic)) {
			holder.wait_goods_Image.setImageResource(R.drawable.no_pic);
		}else{
			String picUrl = ImageUrlHelper.checkUrl(proList.pic, 0, 0);
			imageLoader.displayImage(	picUrl,
					holder.wait_goods_Image, DisplayImageOptionsUnits.getIns().displayImageOptions(), null);
		}
		LogHelper.i(TAG, "proList.pic:"+proList.pic);
		
		return convertView;
	}
	
	public class ViewHolder
	{
		private TextView wait_goods_Name,wait_goods_Price,wait_goods_Count,my_pay_state_t;
		public ImageView wait_goods_Image;
		//当前行商品的编号
		private String urlId;
	}

	/**
	 * item-->商品具体信息
	 */
	private class OrderGoodsOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			intent.setClass(activity, CommodityDetailActivity.class);
			// The product code is passed under the key "BUNDLE_KEY_PARAM".
			bundle.putString("BUNDLE_KEY_PARAM",((ViewHolder) v.getTag()).urlId);
			intent.putExtras(bundle);
			activity.startActivity(intent);

		}
	}
}
