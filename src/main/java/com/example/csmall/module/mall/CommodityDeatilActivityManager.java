/*
 * Keeps a static list of activities and caps its size. addList appends, checkActivity finishes and
 * drops the oldest entry when more than two are held, and removeList drops an entry by identity.
 */
package com.example.csmall.module.mall;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CommodityDeatilActivityManager {
	
	private static final String TAG = "DeatilActivityManager";
	public static  List<Activity> activityList = new ArrayList<Activity>();
	
	/** 检测ACTIVITY的LIST SIZE*/
	public static void checkActivity(){
		// Example: after a third add, the size is 3, so entry 0 is finished and removed, leaving
		// two.
		if(activityList.size()>2){
			Activity activity = activityList.get(0);
			activity.finish();
			activityList.remove(0);
			Log.i(TAG, "删除了第0个CommodityActivity");
		}
	}
	
	/** 添加ACTIVITY到LIST中*/
	public static void addList(Activity activity) {
		activityList.add(activity);

	}
	
	/** 删除ACTIVITY从LIST中*/
	public static void removeList(Context context) {
		int del = -1;
		for (int i = 0; i < activityList.size(); i++) {
			// The comparison is by identity, and when several entries match, only the last
			// matching index is removed.
			if (activityList.get(i) == context) {
				del = i;
				Log.i(TAG, "删除了第" + i + "个");
			}
		}
		if (del != -1) {
			activityList.remove(del);
		}

	}
}
