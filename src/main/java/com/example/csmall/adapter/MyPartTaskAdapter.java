/*
 * Binds a list of TaskAll records to list rows, with the row layout chosen by the type string.
 * Types "1" and "3" show delete and submit buttons; types "2" and "4" show area, bid count and
 * deadline. getView fills a recycled ViewHolder for each row. The adapter itself handles clicks on
 * both buttons: with no userId it opens the login screen, otherwise it routes through
 * onClickDeleteOrSubmit. Delete asks for confirmation in a dialog, sends a POST, and on success
 * removes the task from infoList and redraws. Submit opens SubmitTaskActivity or TaskInfoActivity
 * with request code 10.
 */
package com.example.csmall.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.Activity.Task.ImagePagerActivity;
import com.example.csmall.Activity.Task.SubmitTaskActivity;
import com.example.csmall.Activity.Task.TaskInfoActivity;
import com.example.csmall.R;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.model.PloyPartTaskAll.TaskAll;
import com.example.csmall.toolers.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyPartTaskAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * Held by reference, not copied. getCount reads its size and a successful delete removes from
	 * it, so the caller's list changes too.
	 */
	private List<TaskAll> infoList;
	private Activity context;
	/**
	 * Row mode. It is compared with equals, so it must be non-null. Values other than "1" to "4"
	 * leave both layouts' visibility untouched.
	 */
	private String type;
	private HttpUtils httpUtils;
	/**
	 * Null means no logged-in user. onClick then opens LoginActivity instead of deleting or
	 * submitting.
	 */
	private String userId;
	private DisplayImageOptions optionsHeiDesigner;
	
	public MyPartTaskAdapter(Activity context, List<TaskAll> infoList, String type,
			String userId) {
		super();
		this.context = context;
		this.infoList = infoList;
		this.type = type;
		this.httpUtils = new HttpUtils(5000);
        // Cache expiry of 0 keeps xUtils from reusing cached responses for requests sent through
        // this instance.
        httpUtils.configCurrentHttpCacheExpiry(0); 
        this.userId=userId;

        // Shared by avatar and task images, with task_zwtp shown while loading, on failure and for
        // an empty URI. RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory.
        optionsHeiDesigner = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.task_zwtp)
		.showImageOnFail(R.drawable.task_zwtp)
		.cacheInMemory(true) 
		.cacheOnDisk(true)   
		.showImageForEmptyUri(R.drawable.task_zwtp) 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		return infoList.size();
	}

	/**
	 * Returns null for every row, and getItemId returns 0. Code that needs a row's data must index
	 * infoList directly.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Inflates only when there is no recycled view. The holder is kept in the view's tag, so
		// findViewById runs once per row view rather than once per bind.
		if (convertView == null) {

			convertView = View.inflate(context, R.layout.item_accept_task_need,
					null);

			holder = new ViewHolder();

			holder.item_accept_task_head = (CircleImageView) convertView
					.findViewById(R.id.item_accept_task_head);
			holder.item_accept_task_name = (TextView) convertView
					.findViewById(R.id.item_accept_task_name);
			holder.item_accept_task_price = (TextView) convertView
					.findViewById(R.id.item_accept_task_price);
			holder.item_accept_task_title = (TextView) convertView
					.findViewById(R.id.item_accept_task_title);
			holder.item_accept_task_content = (TextView) convertView
					.findViewById(R.id.item_accept_task_content);
			holder.item_accept_task_image = (ImageView) convertView
					.findViewById(R.id.item_accept_task_image);
			holder.item_accept_button_ll = (LinearLayout) convertView
					.findViewById(R.id.item_accept_button_ll);

			holder.item_accept_task_display_ll = (LinearLayout) convertView
					.findViewById(R.id.item_accept_task_display_ll);

			holder.item_accept_task_area = (TextView) convertView
					.findViewById(R.id.item_accept_task_area);
			holder.item_accept_task_bid = (TextView) convertView
					.findViewById(R.id.item_accept_task_bid);
			holder.item_accept_task_expire = (TextView) convertView
					.findViewById(R.id.item_accept_task_expire);

			holder.item_accept_task_delete = (TextView) convertView
					.findViewById(R.id.item_accept_task_delete);
			holder.item_accept_task_submit = (TextView) convertView
					.findViewById(R.id.item_accept_task_submit);
			holder.item_accept_game_type=(ImageView) convertView.findViewById(R.id.item_accept_game_type);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// Each branch sets both avatar and name. A recycled row would otherwise keep the previous
		// task's values. Here and below, the literal text "null" is treated the same as a missing
		// value.
		if (infoList.get(position).userinfo != null) {

			if (infoList.get(position).userinfo.pt_customer_image != null
					&& !infoList.get(position).userinfo.pt_customer_image
							.equals("null")) {

				ImageLoader.getInstance().displayImage(
						infoList.get(position).userinfo.pt_customer_image,
						holder.item_accept_task_head, optionsHeiDesigner);

			} else {

				holder.item_accept_task_head.setImageResource(R.drawable.img_bg);

			}

			if (infoList.get(position).userinfo.pt_customer_name != null
					&& !infoList.get(position).userinfo.pt_customer_name
							.equals("null")) {

				holder.item_accept_task_name
						.setText(infoList.get(position).userinfo.pt_customer_name);

			} else {

				holder.item_accept_task_name.setText("");

			}
		} else {
			
			 holder.item_accept_task_head.setImageResource(R.drawable.img_bg);
			 holder.item_accept_task_name.setText("");
		}

		// A price of "25" shows "任务:25￥"; a missing price shows "任务:0￥".
		if (infoList.get(position).zy_task_price != null
				&& !infoList.get(position).zy_task_price.equals("null")) {

			holder.item_accept_task_price.setText(String.format("任务:%s￥",
					infoList.get(position).zy_task_price));

		} else {

			holder.item_accept_task_price.setText("任务:0￥");

		}
		// A publish type of "1" shows the game icon. Anything else, including null, shows the
		// promulgator icon.
		if (infoList.get(position).zy_task_publishtype!=null && infoList.get(position).zy_task_publishtype.equals("1")) {
			holder.item_accept_game_type.setImageResource(R.drawable.task_game_type);
		}else {
			holder.item_accept_game_type.setImageResource(R.drawable.promulgator_type);
		}

		if (infoList.get(position).zy_task_title != null
				&& !infoList.get(position).zy_task_title.equals("null")) {

			holder.item_accept_task_title.setText(String.format("标题：%s",
					infoList.get(position).zy_task_title));

		} else {

			holder.item_accept_task_title.setText("标题：");

		}

		if (infoList.get(position).zy_task_center != null
				&& !infoList.get(position).zy_task_center.equals("null")) {

			holder.item_accept_task_content
					.setText(infoList.get(position).zy_task_center);
		} else {

			holder.item_accept_task_content.setText("");
		}

		// The image is shown and made clickable only when the first image URL is usable. Otherwise
		// the row gets the placeholder and is not clickable.
		if (infoList.get(position).imgall != null
				&& infoList.get(position).imgall.size() > 0
				&& infoList.get(position).imgall.get(0).zy_taskimg_url != null
				&& !infoList.get(position).imgall.get(0).zy_taskimg_url
						.equals("null")) {
			
			holder.item_accept_task_image.setClickable(true);
			ImageLoader.getInstance().displayImage(
					infoList.get(position).imgall.get(0).zy_taskimg_url,
					holder.item_accept_task_image, optionsHeiDesigner);
			
			// The listener captures the final position and reads infoList when clicked, so it sees
			// the list as it is at that moment.
			holder.item_accept_task_image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, ImagePagerActivity.class);
		    		intent.putExtra("image_index", 0);
		    		// Joins every image URL with commas, in order. For example, URLs a, b, c
		    		// become "a,b,c", and the pager opens at index 0.
		    		StringBuffer urls=new StringBuffer(infoList.get(position).imgall.get(0).zy_taskimg_url);
		    		for (int i = 1; i < infoList.get(position).imgall.size(); i++) {
		    			urls.append(",");
		    			urls.append(infoList.get(position).imgall.get(i).zy_taskimg_url);
		    		}
		    		intent.putExtra("image_urls", urls.toString());
		    		intent.putExtra("image_title1", infoList.get(position).zy_task_title);
		    		intent.putExtra("image_title", infoList.get(position).zy_task_center);
		    		context.startActivity(intent);
				}
			});

		} else {

			holder.item_accept_task_image.setImageResource(R.drawable.task_zwtp);
			holder.item_accept_task_image.setClickable(false);
		}


		// Button mode. Each button's tag holds the row position so the shared onClick can find the
		// task. The submit label is "提交" for type 1 and "再次领取" for type 3.
		if (type.equals("1") || type.equals("3")) {

			holder.item_accept_task_display_ll.setVisibility(View.GONE);
			holder.item_accept_button_ll.setVisibility(View.VISIBLE);
			
			holder.item_accept_task_delete.setOnClickListener(this);
			holder.item_accept_task_delete.setTag(position);
			if (type.equals("1")) {
				holder.item_accept_task_submit.setText("提交");
			}else {
				holder.item_accept_task_submit.setText("再次领取");
			}
			holder.item_accept_task_submit.setOnClickListener(this);
			holder.item_accept_task_submit.setTag(position);
		}

		if (type.equals("2") || type.equals("4")) {

			holder.item_accept_task_display_ll.setVisibility(View.VISIBLE);
			holder.item_accept_button_ll.setVisibility(View.GONE);

			// Uses the first city unless the city list is absent, empty, blank or "不限". In that
			// case it falls back to the first province, else "全国". For example, city ["不限"] and
			// province ["广东"] shows 广东.
			if (infoList.get(position).city == null
					|| infoList.get(position).city.size() <= 0
					|| infoList.get(position).city.get(0).trim().equals("")
					|| infoList.get(position).city.get(0).trim().equals("不限")) {

				if (infoList.get(position).province != null
						&& infoList.get(position).province.size() > 0) {
					holder.item_accept_task_area
							.setText(infoList.get(position).province.get(0));
				} else {
					holder.item_accept_task_area.setText("全国");
				}
			} else {

				holder.item_accept_task_area.setText(infoList.get(position).city.get(0));

			}

			if (infoList.get(position).alresum != null
					&& !infoList.get(position).alresum.equals("null")) {
				holder.item_accept_task_bid
						.setText(infoList.get(position).alresum + "人投标");
			} else {
				holder.item_accept_task_bid.setText("0人投标");
			}

			if (infoList.get(position).zy_task_dateofcomp != null
					&& !infoList.get(position).zy_task_dateofcomp.equals("null")) {
				// Drops everything up to the first hyphen, so "1-2-3" shows "2-3". The value must
				// contain at least one hyphen for index 1 to exist.
				holder.item_accept_task_expire.setText(infoList.get(position).zy_task_dateofcomp.split("-", 2)[1]);
			} else {

				holder.item_accept_task_expire.setText("");
			}
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so rebinding a recycled row skips the lookups.
	 */
	private class ViewHolder {
		
		CircleImageView item_accept_task_head;
		TextView item_accept_task_name;
		TextView item_accept_task_price;
		TextView item_accept_task_title;
		TextView item_accept_task_content;
		ImageView item_accept_task_image;
		LinearLayout item_accept_button_ll;

		LinearLayout item_accept_task_display_ll;
		TextView item_accept_task_area;
		TextView item_accept_task_bid;
		TextView item_accept_task_expire;

		TextView item_accept_task_delete;
		TextView item_accept_task_submit;
		ImageView item_accept_game_type;
	}
	
	 /**
	  * Handles both row buttons, which getView registers with this adapter. A null userId
	  * redirects to login instead of acting.
	  */
	 @Override
	 public void onClick(View v) {
	 if (userId!=null) {
	 onClickDeleteOrSubmit(v);
	 }else {
	 context.startActivity(new Intent(context, LoginActivity.class));
	 }
	 }

    private void onClickDeleteOrSubmit(View v){
    	// The tag is the Integer position set in getView. It is turned into a String here and
    	// parsed back with Integer.valueOf wherever a row is looked up.
    	final String tag=((Integer)v.getTag()).toString();
    	
    	switch (v.getId()) {
		case R.id.item_accept_task_delete:
             
			showExitGameAlert("是否删除任务",tag);			
			
			break;
		case R.id.item_accept_task_submit:
			
			   // Only types "1" and "3" wire the submit button. Type 1 opens SubmitTaskActivity
			   // with the accepted record's id, and type 3 opens TaskInfoActivity. Request code 10
			   // comes back to the hosting Activity's onActivityResult.
			   if (tag!=null&&infoList.get(Integer.valueOf(tag))!=null) {

				   if(type.equals("1")){
						Intent intent=new Intent(context, SubmitTaskActivity.class);
						intent.putExtra("accpid", infoList.get(Integer.valueOf(tag)).zy_taskaccp_info.zy_taskaccp_id);
						context.startActivityForResult(intent, 10);
					}else {
						startPartIntent(infoList.get(Integer.valueOf(tag)),TaskInfoActivity.class);
					}
								
					
				}
			
			break;

		default:
			break;
		}
    }
    
    private void showExitGameAlert(String message,final String tag) {
		// Looked up when the dialog opens and kept as an object. The later removal then hits this
		// task even if positions have shifted by the time the server replies.
		final TaskAll task = infoList.get(Integer.valueOf(tag));
		final AlertDialog dlg = new AlertDialog.Builder(context).create();

		// The dialog is shown before its window content is replaced with dialog_notifi, so the
		// custom layout takes the place of the default AlertDialog content.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_notifi);
		TextView titleTv = (TextView) window.findViewById(R.id.alert_main_title);
		TextView contentTv = (TextView) window.findViewById(R.id.alert_main_content);
		TextView okTv = (TextView) window.findViewById(R.id.alert_main_btnok);
		TextView cancelTv = (TextView) window.findViewById(R.id.alert_main_btncancel);
		titleTv.setText("友情提示");
		contentTv.setText(message);
		okTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.cancel();
				
				// Sends the delete only when the task has an accepted-record id. Otherwise
				// confirming just closes the dialog.
				if (tag!=null&&task.zy_taskaccp_id!=null) {
					RequestParams params = new RequestParams(); 
					params.addBodyParameter("uid", userId);
					params.addBodyParameter("accpid", task.zy_taskaccp_id);
					
					httpUtils.send(HttpRequest.HttpMethod.POST,
								UrlHelper.ployDeletePartTask,params,new RequestCallBack<String>() {
									@Override
									public void onFailure(HttpException error, String arg1) {
										// A network or HTTP failure only shows a toast, and the
										// list is unchanged.
										Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
									}
									
									@Override
									public void onSuccess(ResponseInfo<String> result) {
										// Success is judged by the response text containing
										// "success". Any other reply leaves the list as is and
										// shows nothing. Removing by object and then calling
										// notifyDataSetChanged redraws the rows without the task.
										if (result.result.contains("success")) {
											Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
											infoList.remove(task);
											notifyDataSetChanged();
										}
									}
								});
				}
			}
		});
		cancelTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel only closes the dialog; no request is sent.
				dlg.cancel();
			}
		});
	}
   
    /**
     * Dereferences zy_taskaccp_info without checks, so it must be non-null for the task passed in.
     * Publisher fields are sent only when userinfo is present.
     */
    private void startPartIntent(TaskAll myTask,Class<?> cls){
        	// Fields are copied as-is, so null or the text "null" reaches the target screen
        	// unchanged. Only the first city and first province are sent.
        	Intent intent=new Intent(context, cls);
        	
        	if (myTask.userinfo != null) {
        		intent.putExtra("header", myTask.userinfo.pt_customer_image);
        	}
        	intent.putExtra("title", myTask.zy_task_title);
        	if (myTask.userinfo != null) {
        		intent.putExtra("name", myTask.userinfo.pt_customer_name);
        	}
        	intent.putExtra("connet", myTask.zy_task_center);
        	intent.putExtra("price", myTask.zy_task_price);
        	
        	if (myTask.city!=null&&myTask.city.size()>0) {
            	intent.putExtra("city", myTask.city.get(0));
			}
        	if (myTask.province!=null&&myTask.province.size()>0) {
				intent.putExtra("province", myTask.province.get(0));
			}
        	intent.putExtra("alresum", myTask.alresum);
        	intent.putExtra("number", myTask.zy_task_number);
        	intent.putExtra("time", myTask.zy_task_dateofcomp);
        	

        	if (myTask.imgall!=null&&myTask.imgall.size()>0) {
        		// Same comma-joined URL list as the row's image click, sent under the key
        		// imageUrl.
        		StringBuffer urls=new StringBuffer(myTask.imgall.get(0).zy_taskimg_url);
        		for (int i = 1; i < myTask.imgall.size(); i++) {
        			urls.append(",");
        			urls.append(myTask.imgall.get(i).zy_taskimg_url);
				}
        		
        		intent.putExtra("imageUrl", urls.toString());
			}

        	intent.putExtra("collection", myTask.zy_task_collection);
        	
        	intent.putExtra("taskid", myTask.zy_task_id);
        	
        	if (myTask.userinfo != null) {
        		intent.putExtra("releaseid", myTask.userinfo.pt_customer_id);
        	}
        	
        	intent.putExtra("ctime", myTask.zy_taskaccp_info.zy_taskaccp_ctime);
        	

        	// Uses the same request code 10 as the SubmitTaskActivity path, so the host cannot
        	// tell the two apart by code alone.
        	context.startActivityForResult(intent, 10);
    }

}
