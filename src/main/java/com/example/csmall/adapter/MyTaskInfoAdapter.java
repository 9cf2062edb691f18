/*
 * Binds a list of task records to rows that show the title, description, reward price and first
 * image. The type string passed at construction fixes the list's mode. getView inflates or reuses
 * a row, fills it from infoList, and uses type to decide whether the failure-reason block, the
 * submit button or the whole submit row is shown. Tapping the image opens a pager over all of the
 * task's image URLs. The delete and submit buttons carry their row position as a tag, which the
 * adapter's own onClick reads back to start the delete or re-release screen for that task.
 */
package com.example.csmall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.csmall.Activity.Task.DeleteTaskReasonActivity;
import com.example.csmall.Activity.Task.ImagePagerActivity;
import com.example.csmall.Activity.Task.ReleaseTaskActivity;
import com.example.csmall.R;
import com.example.csmall.model.PloyMyTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Description    审核认证中任务
 */
public class MyTaskInfoAdapter extends BaseAdapter implements View.OnClickListener{
    private Activity context;
    private List<PloyMyTask.Mytask> infoList;
    private String type;
    /**
     * Reused by onClick for whichever screen is launched; each click replaces it with a new
     * Intent.
     */
    private Intent intent;
	/**
	 * Shared by every row's image load: the same placeholder drawable shows while loading, on
	 * failure and for an empty URI. Images are cached in memory and on disk, and RGB_565 uses two
	 * bytes per pixel instead of four.
	 */
	private DisplayImageOptions optionsHeiDesigner;
	public MyTaskInfoAdapter(Activity context, List<PloyMyTask.Mytask> infoList,String type) {
        this.context = context;
        this.infoList = infoList;
        this.type = type;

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
        // The row count follows infoList directly, so changes to that list show only after the
        // list view asks again, e.g. after a data-set-changed notification.
        return infoList.size();
    }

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
        ViewHolder holder = null;
        // Builds the holder once per inflated row, so later reuses skip the findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_my_task_verifier,
                    null);
            holder = new ViewHolder();
            holder.item_accept_task_title = (TextView) convertView
                    .findViewById(R.id.item_accept_task_title);
            holder.item_accept_task_content = (TextView) convertView
                    .findViewById(R.id.item_accept_task_content);
            holder.item_my_task_fail_reason = (TextView) convertView
                    .findViewById(R.id.item_my_task_fail_reason);
            holder.item_accept_task_image = (ImageView) convertView
                    .findViewById(R.id.item_accept_task_image);
            holder.item_accept_task_submit = (TextView) convertView
                    .findViewById(R.id.item_accept_task_submit);
            holder.item_accept_task_delete = (TextView) convertView
                    .findViewById(R.id.item_accept_task_delete);
            holder.item_accept_task_price = (TextView) convertView
                    .findViewById(R.id.item_accept_task_price);
            holder.item_my_task_fail_reason_lineLayout = (LinearLayout) convertView
                    .findViewById(R.id.item_my_task_fail_reason_linear);
            holder.item_accept_task_submit_ll = (LinearLayout) convertView
                    .findViewById(R.id.item_accept_task_submit_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 描述
        if (infoList.get(position).zy_task_center != null
                && !infoList.get(position).zy_task_center.equals("null")) {
            holder.item_accept_task_content
                    .setText(infoList.get(position).zy_task_center);
        } else {
            holder.item_accept_task_content.setText("");
        }
        // 标题
        if (infoList.get(position).zy_task_title != null
                && !infoList.get(position).zy_task_title.equals("null")) {
            holder.item_accept_task_title
                    .setText(infoList.get(position).zy_task_title);
        } else {
            holder.item_accept_task_title.setText("");
        }
        // 赏金价格
        if (infoList.get(position).zy_task_price != null
                && !infoList.get(position).zy_task_price.equals("null")) {
            // A missing price falls back to a zero amount rather than an empty label; e.g. price
            // "20" shows the reward prefix followed by 20.
            holder.item_accept_task_price.setText("赏金￥"
                    + infoList.get(position).zy_task_price);
        } else {
            holder.item_accept_task_price.setText("0￥");
        }

        // Only mode 3 fills the failure reason; every other mode hides its container. Since type
        // does not change for an adapter, a recycled row already has the same visibility and needs
        // no reset.
        if (type.equals("3")) {
            // 未通过原因
            if (infoList.get(position).zy_task_reason != null
                    && !infoList.get(position).zy_task_reason.equals("null")) {
                holder.item_my_task_fail_reason
                        .setText((infoList.get(position).zy_task_reason));
            } else {
                holder.item_my_task_fail_reason.setText("");
            }
        } else {
            holder.item_my_task_fail_reason_lineLayout.setVisibility(View.GONE);
        }
        // Mode 2 hides just the submit button, while mode 4 hides the row that holds it. The two
        // checks are independent, so other modes leave both visible.
        if (type.equals("2")) {
            holder.item_accept_task_submit.setVisibility(View.GONE);
        }
        if (type.equals("4")) {
            holder.item_accept_task_submit_ll.setVisibility(View.GONE);
        }
        // 任务图标
        if (infoList.get(position).imgall != null
                && infoList.get(position).imgall.size() > 0) {
        	// Copied into a final local so the anonymous listener can read the row index when
        	// clicked.
        	final int clickPosition = position;
        	// Re-enabled here because a recycled row may come from a task without images, where
        	// the else branch turned clicking off.
        	holder.item_accept_task_image.setClickable(true);
        	ImageLoader.getInstance().displayImage(infoList.get(position).imgall.get(0).zy_taskimg_url,
        			holder.item_accept_task_image, optionsHeiDesigner);
        	holder.item_accept_task_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		            Intent intent = new Intent(context, ImagePagerActivity.class);
		            intent.putExtra("image_index", 0);
		    		
		    		// Joins every image URL of the task with commas, first one first; e.g. images
		    		// a, b, c give "a,b,c", and index 0 makes the pager open on a.
		    		StringBuffer sb = new StringBuffer(infoList.get(clickPosition).imgall.get(0).zy_taskimg_url);
		    		for (int i = 1; i < infoList.get(clickPosition).imgall.size(); i++) {
		    			sb.append(",");
		    			sb.append(infoList.get(clickPosition).imgall.get(i).zy_taskimg_url);
					}
		    		
		            intent.putExtra("image_urls",sb.toString());
		            intent.putExtra("image_title1", infoList.get(clickPosition).zy_task_title);
		            intent.putExtra("image_title", infoList.get(clickPosition).zy_task_center);
		            context.startActivity(intent);
				}
			});
        } else {
        	// Setting the placeholder explicitly matters for recycled rows, which would otherwise
        	// keep showing the previous task's image.
        	holder.item_accept_task_image.setImageResource(R.drawable.task_zwtp);
        	holder.item_accept_task_image.setClickable(false);
        }
        // Both buttons share this adapter as listener and get their position tag on every bind, so
        // a recycled row always reports its current position rather than the one it was first
        // created for.
        holder.item_accept_task_delete.setOnClickListener(this);
        holder.item_accept_task_delete.setTag(position);
        holder.item_accept_task_submit.setOnClickListener(this);
        holder.item_accept_task_submit.setTag(position);
        return convertView;
    }

	/**
	 * Holds the row's child views and is stored as the row's tag, so reuse finds them without
	 * searching the layout again.
	 */
	private class ViewHolder {
        TextView item_accept_task_title;
        TextView item_accept_task_content;
        TextView item_my_task_fail_reason;
        ImageView item_accept_task_image;
        TextView item_accept_task_submit;
        TextView item_accept_task_delete;
        TextView item_accept_task_price;
        LinearLayout item_my_task_fail_reason_lineLayout;
        LinearLayout item_accept_task_submit_ll;

    }

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; the row position comes from the tag set in getView.
		switch (v.getId()) {
		case R.id.item_accept_task_delete:
			
			// Starts the delete-reason screen with just the task id, and without a result request,
			// unlike the submit branch.
			intent = new Intent(context, DeleteTaskReasonActivity.class);
			intent.putExtra("taskid", infoList.get((Integer) v.getTag()).zy_task_id);
			context.startActivity(intent);
		
			break;
		case R.id.item_accept_task_submit:
			// Passes the task's id, text, price, count and, when present, the first province and
			// city, so the release screen receives this task's values.
			intent = new Intent(context, ReleaseTaskActivity.class);
			intent.putExtra("taskid", infoList.get((Integer) v.getTag()).zy_task_id);
			intent.putExtra("zy_task_center", infoList.get((Integer) v.getTag()).zy_task_center);//描述
			intent.putExtra("zy_task_title", infoList.get((Integer) v.getTag()).zy_task_title);//标题
			intent.putExtra("zy_task_price", infoList.get((Integer) v.getTag()).zy_task_price);//赏金价格
			// Province and city are lists; only the first element is sent. The extra is left out
			// entirely when the list is null or empty, so the receiver sees no key for it.
			if (infoList.get((Integer) v.getTag()).province != null && infoList.get((Integer) v.getTag()).province.size() > 0) {
				intent.putExtra("province", infoList.get((Integer) v.getTag()).province.get(0));//所处省
			}
			if (infoList.get((Integer) v.getTag()).city != null && infoList.get((Integer) v.getTag()).city.size() > 0) {
				intent.putExtra("city", infoList.get((Integer) v.getTag()).city.get(0));//所处市
			}
			intent.putExtra("zy_task_number", infoList.get((Integer) v.getTag()).zy_task_number);//任务数量
			// Started for a result with request code 1, so the hosting activity's onActivityResult
			// receives the outcome.
			context.startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
		
		
	}

}
