/*
 * Shows each task of a list as one row: the publisher's avatar and name, bounty, publish-type
 * badge, title, content, a first image, area, bid count and expiry. getView reuses rows through a
 * ViewHolder kept in the view's tag and fills each field from the TaskAll at that position. Null
 * values and the literal string "null" both count as missing and fall back to placeholder text or
 * images. Tapping a row's image opens ImagePagerActivity with every image URL of that task joined
 * by commas.
 */
package com.example.csmall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.Activity.Task.ImagePagerActivity;
import com.example.csmall.R;
import com.example.csmall.model.PloyTaskAll;
import com.example.csmall.toolers.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 全部任务adapter
 */

public class TaskAllAdapter extends BaseAdapter {

    /**
     * Tag for the debug log that prints each row's avatar URL and name.
     */
    private static final String TAG = "TaskAllAdapter";

    /**
     * Backing list, kept as passed in; getCount, getItem and the click listener all read it
     * directly.
     */
    private List<PloyTaskAll.TaskAll> taskall;
    private Context context;
    /**
     * Shared image options: task_zwtp is shown while loading, on failure and for an empty URI.
     * Bitmaps are cached in memory and on disk and decoded as RGB_565, which takes 2 bytes per
     * pixel instead of 4 for ARGB_8888.
     */
    private DisplayImageOptions optionsHeiDesigner;

    public TaskAllAdapter(List<PloyTaskAll.TaskAll> taskall, Context context) {
        super();
        this.taskall = taskall;
        this.context = context;

        optionsHeiDesigner = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.task_zwtp) //
                .showImageOnFail(R.drawable.task_zwtp) //
                .cacheInMemory(true) //
                .cacheOnDisk(true) //
                .showImageForEmptyUri(R.drawable.task_zwtp)//
                .bitmapConfig(Bitmap.Config.RGB_565)//
                .build();
    }

    @Override
    public int getCount() {
        return taskall.size();
    }

    @Override
    public Object getItem(int position) {
        return taskall.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the task itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A recycled view with no tag is inflated afresh, so the cast in the else branch only ever
        // runs on a view whose tag is a ViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_task_all, null);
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
            holder.item_accept_task_area = (TextView) convertView
                    .findViewById(R.id.item_accept_task_area);
            holder.item_accept_task_bid = (TextView) convertView
                    .findViewById(R.id.item_accept_task_bid);
            holder.item_accept_task_expire = (TextView) convertView
                    .findViewById(R.id.item_accept_task_expire);
            holder.item_task_all_game_type = (ImageView) convertView
                    .findViewById(R.id.item_task_all_game_type);

            // Keeping the holder in the tag lets later calls skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry skips all binding, and the view is returned as it was inflated or recycled.
        if (taskall.get(position) != null) {
            // When userinfo is null, the avatar and name views are left as they are.
            if (taskall.get(position).userinfo != null) {
                Log.d(TAG, "pt_customer_image:" + taskall.get(position).userinfo.pt_customer_image + " pt_customer_name:" + taskall.get(position).userinfo.pt_customer_name);
                if (taskall.get(position).userinfo.pt_customer_image != null) {
                    ImageLoader.getInstance().displayImage(
                            taskall.get(position).userinfo.pt_customer_image,
                            holder.item_accept_task_head, optionsHeiDesigner);
                } else {
                    // A user without an image URL gets the img_bg drawable instead of a network
                    // load.
                    holder.item_accept_task_head.setImageResource(R.drawable.img_bg);
                }

                if (taskall.get(position).userinfo.pt_customer_name != null) {
                    holder.item_accept_task_name
                            .setText(taskall.get(position).userinfo.pt_customer_name);
                } else {
                    holder.item_accept_task_name.setText("匿名用户");
                }
            }
            if (taskall.get(position).zy_task_price == null
                    || taskall.get(position).zy_task_price.equals("null")) {
                holder.item_accept_task_price.setText(String.format("任务：%s￥", "0"));
            } else {
                holder.item_accept_task_price.setText(String.format("任务：%s￥",
                        taskall.get(position).zy_task_price));
            }

            // The publish type is trimmed first, so " 1 " still shows task_game_type; any other
            // value shows promulgator_type.
            if (taskall.get(position).zy_task_publishtype.trim().equals("1")) {
                holder.item_task_all_game_type.setImageResource(R.drawable.task_game_type);
            } else {
                holder.item_task_all_game_type.setImageResource(R.drawable.promulgator_type);
            }

            // A null or "null" price shows 赏金待议; otherwise the price is appended as is, e.g. "50"
            // shows 赏金：￥50.
            if (taskall.get(position).zy_task_price == null
                    || taskall.get(position).zy_task_price.equals("null")) {
                holder.item_accept_task_price.setText("赏金待议");
            } else {
                holder.item_accept_task_price.setText("赏金：￥"
                        + taskall.get(position).zy_task_price);
            }

            if (taskall.get(position).zy_task_publishtype.trim().equals("1")) {
                holder.item_task_all_game_type.setImageResource(R.drawable.task_game_type);
            } else {
                holder.item_task_all_game_type.setImageResource(R.drawable.promulgator_type);
            }

            // A missing title still keeps the 标题： label with nothing after it.
            if (taskall.get(position).zy_task_title == null
                    || taskall.get(position).zy_task_title.equals("null")) {
                holder.item_accept_task_title.setText(String.format("标题：%s", ""));
            } else {
                holder.item_accept_task_title.setText(String.format("标题：%s",
                        taskall.get(position).zy_task_title));
            }

            if (taskall.get(position).zy_task_center == null
                    || taskall.get(position).zy_task_center.equals("null")) {
                holder.item_accept_task_content.setText("");
            } else {
                holder.item_accept_task_content.setText(taskall.get(position).zy_task_center);
            }

            // All four checks must pass before the first image's URL is read. The literal "null"
            // string counts as absent.
            if (taskall.get(position).imgall != null
                    && taskall.get(position).imgall.size() > 0
                    && taskall.get(position).imgall.get(0).zy_taskimg_url != null
                    && !taskall.get(position).imgall.get(0).zy_taskimg_url.equals("null")) {
                // One URL field may hold several comma-separated URLs. Only the first of the first
                // entry becomes the thumbnail.
                String[] urlArray = taskall.get(position).imgall.get(0).zy_taskimg_url.split(",");
                if (urlArray.length > 0) {
                    ImageLoader.getInstance().displayImage(urlArray[0],
                            holder.item_accept_task_image, optionsHeiDesigner);
                }
                // The position is copied into a final local so the listener below can read the
                // task when the image is clicked.
                final int clickPosition = position;

                // Clickable is set again here because a reused view may have had it turned off in
                // the else branch below.
                holder.item_accept_task_image.setClickable(true);
                holder.item_accept_task_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 把所有图片地址用逗号拼接后交给图片浏览页
                        Intent intent = new Intent(context, ImagePagerActivity.class);
                        intent.putExtra("image_index", 0);
                        // Starts from the first entry's whole field and appends every later entry
                        // after a comma. For example, "a,b" followed by "c" gives "a,b,c". The
                        // pager opens at index 0.
                        StringBuffer url = new StringBuffer(taskall.get(clickPosition).imgall.get(0).zy_taskimg_url);
                        for (int i = 1; i < taskall.get(clickPosition).imgall.size(); i++) {
                            url.append(",");
                            url.append(taskall.get(clickPosition).imgall.get(i).zy_taskimg_url);
                        }
                        intent.putExtra("image_urls", url.toString());
                        intent.putExtra("image_title1", taskall.get(clickPosition).zy_task_title);
                        intent.putExtra("image_title", taskall.get(clickPosition).zy_task_center);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.item_accept_task_image.setImageResource(R.drawable.task_zwtp);
                // Turning off clicks keeps a listener left over from an earlier row on this reused
                // view from firing.
                holder.item_accept_task_image.setClickable(false);
            }

            // The first city is shown unless it is 不限 or empty. In that case the first province is
            // used, and with no province the area falls back to 全国.
            if (taskall.get(position).city != null
                    && taskall.get(position).city.size() > 0
                    && !taskall.get(position).city.get(0).equals("不限")
                    && !taskall.get(position).city.get(0).equals("")) {
                holder.item_accept_task_area.setText(taskall.get(position).city.get(0));
            } else {
                if (taskall.get(position).province != null
                        && taskall.get(position).province.size() > 0) {
                    holder.item_accept_task_area.setText(taskall.get(position).province.get(0));
                } else {
                    holder.item_accept_task_area.setText("全国");
                }
            }

            if (taskall.get(position).alresum == null
                    || taskall.get(position).alresum.equals("null")) {
                holder.item_accept_task_bid.setText("");
            } else {
                // The count is inserted as text, e.g. "3" shows 3人投标.
                holder.item_accept_task_bid.setText(String.format("%s人投标",
                        taskall.get(position).alresum));
            }

            if (taskall.get(position).zy_task_dateofcomp == null
                    || taskall.get(position).zy_task_dateofcomp.equals("null")) {
                holder.item_accept_task_expire.setText("");
            } else {
                // The split is limited to 2 parts at the first hyphen, so everything before it is
                // dropped and later hyphens stay. For example, "a-b-c" shows b-c到期. The value must
                // contain a hyphen for index 1 to exist.
                holder.item_accept_task_expire.setText(String.format("%s到期",
                        taskall.get(position).zy_task_dateofcomp.split("-", 2)[1]));
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views so they are looked up once per inflated row.
     */
    class ViewHolder {
        CircleImageView item_accept_task_head;
        TextView item_accept_task_name;
        TextView item_accept_task_title;
        TextView item_accept_task_price;
        TextView item_accept_task_content;
        ImageView item_accept_task_image;
        TextView item_accept_task_area;
        TextView item_accept_task_expire;
        TextView item_accept_task_bid;
        ImageView item_task_all_game_type;
    }
}
