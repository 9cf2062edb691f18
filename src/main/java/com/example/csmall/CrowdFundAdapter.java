/*
 * Binds a list of crowd-funding items to rows of layout_presale_list_view for a ListView. getView
 * reuses recycled rows through a ViewHolder kept in each row's tag. It writes either an ended
 * state or a countdown, then the name, deposit, buyer count and progress, and it loads the product
 * image only when that image changed. The countdown adds elapsedMillis, set through setNowSec, to
 * each row's own server time, so a caller moves every row forward by calling setNowSec and
 * redrawing. Each row's pay button opens CrowdFundActivity for its item.
 */
package com.example.csmall;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.Util.TimeHelpUtils;
import com.example.csmall.Util.Utils;
import com.example.csmall.component.TimeSyncer;
import com.example.csmall.model.mall.CrowdFundModel.DataList;
import com.example.csmall.module.mall.CrowdFundActivity;
import com.example.csmall.ui.util.ViewUtil;
import com.example.csmall.ui.view.CrowdFundView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class CrowdFundAdapter extends BaseAdapter {

	/**
	 * The list passed to the constructor, not a copy; addList appends to it and getView indexes
	 * into it.
	 */
	private List<DataList> mList;
	private Activity mActivity;
	private BitmapUtils mBitmapUtils;
	private static final String TAG = CrowdFundAdapter.class.getSimpleName();
	private ViewHolder viewHolder;
	private long elapsedMillis;
	private TimeSyncer mTimeSyncer;

	public CrowdFundAdapter(Activity mActivity, List<DataList> mlist) {
		this.mActivity = mActivity;
		this.mList = mlist;
		mBitmapUtils = new BitmapUtils(mActivity);
	}

	/**
	 * Appends to the shared list and returns it, and an empty argument changes nothing. No refresh
	 * of the list view is triggered here.
	 */
	public List<DataList> addList(List<DataList> mlist) {
		mList.addAll(mlist);
		return mList;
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

	/**
	 * Stores the argument times 1000, so elapsedMillis holds milliseconds. For example, 30 becomes 30000,
	 * which getView adds to each row's own time.
	 */
	public void setNowSec(long nowSec) {
		this.elapsedMillis = nowSec * 1000;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataList mDataList = mList.get(position);
		// Holds only the row currently being bound and is reset on every call.
		viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(mActivity,
					R.layout.layout_presale_list_view, null);
			viewHolder = new ViewHolder();
			viewHolder.leaveTime = (TextView) convertView
					.findViewById(R.id.leave_time);
			viewHolder.preImg = (ImageView) convertView
					.findViewById(R.id.pre_img);
			viewHolder.preMoney = (TextView) convertView
					.findViewById(R.id.pre_money);
			viewHolder.preProductName = (TextView) convertView
					.findViewById(R.id.sale_title);
			viewHolder.preProgress = (CrowdFundView) convertView
					.findViewById(R.id.pre_progress);
			viewHolder.pay = (Button) convertView.findViewById(R.id.pay);
			viewHolder.payCount = (TextView) convertView
					.findViewById(R.id.pay_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The choice is made from the row's stored now and endTime alone; elapsedMillis does not
		// enter this test.
		if (mDataList.now >= mDataList.endTime) {
			viewHolder.leaveTime.setText("时间已截止，下次早点来哦");
			viewHolder.pay.setEnabled(false);
			viewHolder.pay.setText("已结束");
		} else {
			viewHolder.pay.setText("参与购买");
			viewHolder.pay.setEnabled(true);
			// Both stored times are treated as seconds and scaled to milliseconds. Example: now
			// 1000, endTime 1060 and setNowSec(30) pass 1060000 and 1030000 to getDatePoor.
			viewHolder.leaveTime.setText(TimeHelpUtils.getDatePoor(
					mDataList.endTime * 1000L, mDataList.now * 1000L + elapsedMillis));
		}
		ViewUtil.modifyMatchView(viewHolder.preImg);
		viewHolder.preProductName.setText(mDataList.product.name);
		viewHolder.preMoney.setText("预付定金 "
				+ mActivity.getResources().getString(R.string.price_yuan)
				+ mDataList.subscription);
		viewHolder.payCount.setText("已有" + mDataList.buyCount + "购买");

		String url = Utils.LoadImgHaveHead(mDataList.product.image,
				Utils.getWindowWidth(mActivity), Utils.getWindowWidth(mActivity),
				80);
		// A recycled row that last showed the same image skips the reload. The holder remembers
		// the raw product.image value, not the built url.
		if (!mDataList.product.image.equals(viewHolder.url)) {
			Log.d(TAG, "**********");
			mBitmapUtils.display(viewHolder.preImg,url);
			viewHolder.url = mDataList.product.image;
		}
		viewHolder.preProgress.setListData(mDataList.priceConfig,
				mDataList.buyCount);
		// The listener reads its item back from the button's tag, so a recycled button opens the
		// item it was bound to last.
		viewHolder.pay.setTag(mDataList);
		viewHolder.pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataList mData = (DataList) v.getTag();
				Intent mIntent = new Intent(mActivity, CrowdFundActivity.class);
				mIntent.putExtra("BUNDLE_KEY_PARAM", mData.productId);
				mIntent.putExtra("BUNDLE_KEY_CROWD_FUND", mData.id);
				mActivity.startActivity(mIntent);
			}

		});
		return convertView;
	}

	public static class ViewHolder {
		TextView leaveTime;
		ImageView preImg;
		TextView preMoney;
		TextView preProductName;
		CrowdFundView preProgress;
		Button pay;
		TextView payCount;
		String url;
	}
}
