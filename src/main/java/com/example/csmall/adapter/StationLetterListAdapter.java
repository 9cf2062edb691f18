/*
 * Lists site letters with title, formatted time and an indicator icon, reading straight from the
 * data list inside the model passed in. addNewItem appends to that same list, so the next getCount
 * and getView calls see the new entries once the list view refreshes.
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
import com.example.csmall.Util.DateUtil;
import com.example.csmall.model.StationLetterListModel;

import java.util.List;

public class StationLetterListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private StationLetterListModel stationLetterListModel;
	
	public StationLetterListAdapter(Context context,StationLetterListModel stationLetterListModel) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.stationLetterListModel = stationLetterListModel;
	}

	@Override
	public int getCount() {
		// The count comes from the model's list each time it is asked, so appended letters are
		// counted without rebuilding the adapter.
		return stationLetterListModel.data.size();
	}

	@Override
	public StationLetterListModel.data getItem(int position) {
		return stationLetterListModel.data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_stationletter_list, null);
			holder.titleTv=(TextView) convertView.findViewById(R.id.stationlett_title);
			holder.timeTv=(TextView) convertView.findViewById(R.id.stationlett_time);
			holder.isShowIv=(ImageView) convertView.findViewById(R.id.stationlett_iv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.titleTv.setText(stationLetterListModel.data.get(position).title);
		// The stored time is trimmed first, so surrounding spaces are removed before formatting.
		holder.timeTv.setText(getTimes(stationLetterListModel.data.get(position).time.trim()));
		
		// isShow is text parsed as an integer: any positive value shows the icon, zero or a
		// negative value hides it, and non-numeric text throws NumberFormatException out of
		// getView.
		if (Integer.valueOf(stationLetterListModel.data.get(position).isShow)>0) {
			holder.isShowIv.setVisibility(View.VISIBLE);
		} else {
			holder.isShowIv.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Same as DateUtil.getTimes: seconds, e.g. "1500000000", or date text such as
	 * "2018-09-20 09:30:49", shown as "yyyy-MM-dd" in the device's default time zone.
	 */
	public static String getTimes(String data){//秒级时间戳字符串
		return DateUtil.getTimes(data);
	}
	/**
	 * Appends in place without notifying the list view; e.g. 10 letters plus 5 new ones give a
	 * count of 15, which the list shows only after the caller invokes notifyDataSetChanged.
	 */
	public void addNewItem(List<StationLetterListModel.data> data){
        for (StationLetterListModel.data i : data) {
        	stationLetterListModel.data.add(i);
        }
	}
	
	/**
	 * The row's child views, kept as the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder{
		TextView titleTv;
		TextView timeTv;
		ImageView isShowIv;
	}
}
