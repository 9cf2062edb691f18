/*
 * List adapter for pre-sale items that keeps the list reference it is given. Each row shows the
 * product name, the deposit with the currency label and an image loaded through BitmapUtils. A
 * ViewHolder stored in the row's tag saves repeated view lookups. The leaveTime and preProgress
 * views are found but not filled here, and the item id is just the position.
 */
package com.example.csmall;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.Util.Utils;
import com.example.csmall.model.mall.PreSaleModel;
import com.example.csmall.ui.view.CrowdFundView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class PreSaleAdapter extends BaseAdapter {

	private List<PreSaleModel.SaleData> mList;
	private Activity mActivity;
	private BitmapUtils mBitmapUtils;
	
	public PreSaleAdapter(Activity activity,List<PreSaleModel.SaleData> list) {
		mActivity = activity;
		mList = list;
		mBitmapUtils = new BitmapUtils(activity);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final PreSaleModel.SaleData item = mList.get(position);
		// Inflate a new row and attach its holder only when no recycled view is offered; otherwise
		// reuse the holder from the recycled row's tag.
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.layout_presale_list_view, null);
			holder = new ViewHolder();
			holder.leaveTime = (TextView) convertView.findViewById(R.id.leave_time);
			holder.preImg = (ImageView) convertView.findViewById(R.id.pre_img);
			holder.preMoney = (TextView) convertView.findViewById(R.id.pre_money);
			holder.preProductName = (TextView) convertView.findViewById(R.id.sale_title);
			holder.preProgress = (CrowdFundView) convertView.findViewById(R.id.pre_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.preProductName.setText(item.product.name);
		// Deposit label, then the currency string resource, then the product's subscription
		// amount, joined into one string.
		holder.preMoney.setText("预付定金 " + mActivity.getResources().getString(R.string.price_yuan)+item.product.subscription);
		// Builds the image address from the product image and the screen width through
		// Utils.LoadImgHaveHead; BitmapUtils then loads it into the row's ImageView.
		String img = Utils.LoadImgHaveHead(item.product.img, Utils.getWindowWidth(mActivity), 0, 80);
		mBitmapUtils.display(holder.preImg, img);
		return convertView;
	}
	public static class ViewHolder{
		TextView preProductName,leaveTime,preMoney;
		ImageView preImg;
		CrowdFundView preProgress;
	}

}
