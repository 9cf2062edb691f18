/*
 * Shows redeemable gifts with image, name, point cost and exchange deadline, each row with a check
 * box whose state is kept by position. isSelected holds one flag per position and isSelectInfo
 * holds the chosen gift objects. The check-box listener, init and allSelect keep the two in step,
 * and getdata hands the chosen list to callers. isSelectInfo is static, so every instance of this
 * adapter reads and writes the same list.
 */
package com.example.csmall.adapter;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.Util.DateUtil;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.Utils;
import com.example.csmall.model.ForCeremonyModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Description  奖品
 */
public class PersonGiftAdapter extends BaseAdapter {
	private Activity activity;
	private ForCeremonyModel forCeremonyModel;
	/**
	 * Static and shared by all instances; a new adapter empties it through init.
	 */
	public static List<ForCeremonyModel.data> isSelectInfo = new ArrayList<ForCeremonyModel.data>();
	/**
	 * Missing keys read as false, so a position never put here still binds as unchecked.
	 */
	public  SparseBooleanArray isSelected = new SparseBooleanArray();
	
	public PersonGiftAdapter(Activity activity, ForCeremonyModel forCeremonyModel) {
		this.activity = activity;
		this.forCeremonyModel = forCeremonyModel;
		init();
	}

	@Override
	public int getCount() {
		return forCeremonyModel.data.size();
	}

	@Override
	public ForCeremonyModel.data getItem(int position) {
		return forCeremonyModel.data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public SparseBooleanArray getIsSelected() {
		return isSelected;
	}
	
	/**
	 * Marks every position unchecked and empties the shared selection. The clearing sits inside
	 * the loop, so with an empty gift list the loop never runs and an earlier selection stays in
	 * place.
	 */
	public void init(){
		for (int i = 0; i < forCeremonyModel.data.size(); i++) {
			isSelected.put(i, false);
			isSelectInfo.clear();
		}
	}
	
	/**
	 * Sets every flag and puts every gift in isSelectInfo, rows not yet shown too.
	 */
	public void allSelect(){
		isSelectInfo.clear();
		for (int i = 0; i < forCeremonyModel.data.size(); i++) {
			isSelected.put(i, true);
			isSelectInfo.add(getItem(i));
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.item_person_gift, null);
			
			holder.img=(ImageView) convertView.findViewById(R.id.person_giftiv);
			holder.titleNameTextView=(TextView)convertView.findViewById(R.id.person_gifttitle);
			holder.jifenTextView=(TextView) convertView.findViewById(R.id.person_giftjifen);
			holder.timeTextView=(TextView) convertView.findViewById(R.id.person_gifttime);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		final ForCeremonyModel.data datas=getItem(position);
		// Looked up on each bind instead of being kept in the holder.
		CheckBox checkBox=(CheckBox) convertView.findViewById(R.id.checkbox_gift);
		// The listener is replaced before setChecked because setChecked fires whatever listener is
		// attached. On a recycled row, the old listener would otherwise write its former
		// position's flag and gift instead of this row's.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView,
	                    boolean isChecked) {
	            	ForCeremonyModel.data useInfo = getItem(position);
	                if (isChecked) {
	                    isSelected.put(position, true);
	                    // The contains check keeps each gift in the list only once, since
	                    // setChecked during every bind calls this listener again with the stored
	                    // state.
	                    if (!isSelectInfo.contains(useInfo)) isSelectInfo.add(useInfo);
	                } else {
	                    isSelected.put(position, false);
	                    isSelectInfo.remove(useInfo);
	                }
	            }
	        });
		checkBox.setChecked(isSelected.get(position));
		String url = Utils.LoadImgHaveHead(datas.img , 180 , 180 ,80);
		ImageLoader.getInstance().displayImage(url, holder.img,
                DisplayImageOptionsUnits.getIns().displayImageOptions());
		holder.titleNameTextView.setText(datas.name);
		holder.jifenTextView.setText("花费积分  "+datas.integral);
		// An empty endTime shows a no-statement text; otherwise DateUtil.getTimes formats it as a
		// date after the deadline prefix.
		if (datas.endTime.isEmpty()) {
			holder.timeTextView.setText("暂无声明");
		}else{
			String theTime = DateUtil.getTimes(datas.endTime);
			holder.timeTextView.setText("兑换截止"+theTime);
		}
		
		return convertView;
	}
    /**
     * Returns the shared static list itself, so later checks and unchecks change what the caller
     * holds.
     */
    public List<ForCeremonyModel.data> getdata() {
        return isSelectInfo;
    }
	public class ViewHolder{
		ImageView img;
		TextView titleNameTextView;
		TextView jifenTextView;
		TextView timeTextView;
	}
}
