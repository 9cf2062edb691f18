/*
 * Shows one task's details from the extras of the launching Intent, lists the task's comments, and
 * lets the signed-in user comment on, accept or collect the task. onCreate checks for a user, then
 * builds the views, reads every extra into fields, fills a ListView header from them and only then
 * starts network work, because that work reads the header views and the extras. Comment loading
 * goes through initData, whose reply fills ployComment and posts message 2 so the handler
 * refreshes CommentAdapter. Accepting, collecting and the accept-state check all go through
 * acceptOrGood, which tells them apart by its req code.
 */
package com.example.csmall.Activity.Task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.model.PloyComment;
import com.example.csmall.model.User;
import com.example.csmall.toolers.CircleImageView;
import com.example.csmall.toolers.ImageIndicatorView.OnItemClickListener;
import com.example.csmall.toolers.NetworkImageIndicatorView;
import com.example.csmall.toolers.ToastProUtils;
import com.example.csmall.ui.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务详情页
 */
public class TaskInfoActivity extends BaseActivity implements OnClickListener {

    private ListView task_info_lv;
    private FrameLayout header;
    private DisplayImageOptions optionsHeiDesigner;
    /**
     * Shared ImageLoader singleton; every image in the header, the work thumbnails and the comment
     * rows is loaded through it with optionsHeiDesigner.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Signed-in user read from MyApplication in onCreate; when it is null the screen leaves at
     * once, and onClick checks it again before any action.
     */
    private User.data user;
    private Button header_task_info_accept;
    private Button task_info_comment_bt;
    private CircleImageView header_task_info_header;
    private TextView header_task_info_title;
    private TextView header_task_info_name;
    private TextView header_task_info_connet;
    private TextView header_task_info_price;
    private TextView header_task_info_location;
    private TextView header_task_info_number_person;
    private TextView header_task_info_time;
    private EditText task_info_comment_content;
    private TextView header_task_info_collect;
    private String intentHeader;
    private String intentTitle;
    private String intentName;
    private String intentConnet;
    private String intentPrice;
    private String intentCity;
    private String intentAlresum;
    private String intentNumber;
    private String intentTime;
    /**
     * Collect count parsed from the "collection" extra; a status-0 collect reply changes it by one
     * and redraws the "(n)" label from it, so it only holds what this screen has seen.
     */
    private int currentCollection;
    private String intentCollection;
    private NetworkImageIndicatorView viewPager;
    /**
     * Reused by every click handler and by the accept reply for the next Intent to start, so it
     * holds whichever Intent was built last.
     */
    private Intent intent;
    private String intentImageUrl;
    private String intentTaskId;
    /**
     * Last parsed comment reply; null until the first successful load, in which case
     * CommentAdapter reports zero rows.
     */
    private PloyComment ployComment;
    private String intentprovince;
    private String intentReleaseId;
    private LinearLayout task_info_my_works;
    /**
     * When the "works" extra is non-null, addHeader shows the my-works block inside the header.
     */
    private String intentWork;
    private String intentWorkDetail;
    private String intentWorkImageUrl;
    private ImageView item_ploy_task_comment_header;
    private TextView item_ploy_task_comment_name;
    private TextView item_ploy_task_manage_time;
    private ImageView item_task_manage_iv1;
    private ImageView item_task_manage_iv2;
    private ImageView item_task_manage_iv3;
    private ImageView item_task_manage_iv4;
    private String intentCTime;
    private HttpUtils httpUtils;
    private Gson gson;
    private ImageView top_bar_left_img;
    private ViewPager header_view_pager;
    private String intentWorkTitle;

    /**
     * Setup order matters: initView must run before addHeader, which adds to task_info_lv;
     * getIntentInfo must also come before addHeader, which reads the intent fields; initData runs
     * last because its replies touch header views and the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_info);
        // ALWAYS_HIDDEN keeps the soft keyboard down when the window gains focus, so the comment
        // EditText does not open it on entry.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        httpUtils = new HttpUtils();
        // A zero cache expiry makes each request go to the server, so reloading comments after
        // posting one sees the new comment.
        httpUtils.configCurrentHttpCacheExpiry(0);
        gson = new Gson();
        user = ((MyApplication) getApplication()).getUser_2();
        // With no user the screen only starts LoginActivity and finishes; none of the views or
        // intent fields are set up in that case.
        if(user == null) {
            intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Every image here shares these options: the task_zwtp drawable while loading, on
            // failure and for an empty URL, cached in memory and on disk, decoded as RGB_565 to
            // halve pixel memory.
            optionsHeiDesigner = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.task_zwtp) // resource or
                                                                                                                    // drawable
                    .showImageOnFail(R.drawable.task_zwtp) // resource or drawable
                    .cacheInMemory(true).cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.task_zwtp)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            initView();

            getIntentInfo();

            addHeader();

            initData();
        }

    }

    /**
     * Runs from onCreate and again after each comment posts. Each run first sends the req "2"
     * accept-state check, then fetches the comment list for the task. Without a taskid extra it
     * does nothing.
     */
    private void initData() {
        if(intentTaskId != null) {
            acceptOrGood("2", null);
            RequestParams params = new RequestParams();
            params.addBodyParameter("taskid", intentTaskId);
            // A failed fetch is ignored, and so is a reply without "success", so the list keeps
            // whatever it last showed.
            httpUtils.send(HttpMethod.POST, UrlHelper.ployGetTaskComment, params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String msg) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    if(response.result.contains("success")) {
                        ployComment = gson.fromJson(response.result, PloyComment.class);
                        // Message 2 hands the refresh to the handler, which owns the adapter
                        // update.
                        handler.sendEmptyMessage(2);
                    }

                }
            });
        }

    }

    /**
     * Copies each extra into its own field, so the rest of the class reads fields rather than the
     * Intent. Any missing extra leaves its field null, and each display step checks for that.
     */
    private void getIntentInfo() {

        intentHeader = getIntent().getStringExtra("header");
        intentTitle = getIntent().getStringExtra("title");
        intentName = getIntent().getStringExtra("name");
        intentConnet = getIntent().getStringExtra("connet");
        intentPrice = getIntent().getStringExtra("price");
        intentCity = getIntent().getStringExtra("city");
        intentAlresum = getIntent().getStringExtra("alresum");
        intentprovince = getIntent().getStringExtra("province");
        intentNumber = getIntent().getStringExtra("number");
        intentTime = getIntent().getStringExtra("time");

        intentImageUrl = getIntent().getStringExtra("imageUrl");
        intentTaskId = getIntent().getStringExtra("taskid");
        intentReleaseId = getIntent().getStringExtra("releaseid");
        intentCollection = getIntent().getStringExtra("collection");
        // The collection extra must hold a whole number, with spaces allowed around it, because it
        // is parsed as an Integer; without it the count starts at 0.
        if(intentCollection != null) {
            currentCollection = Integer.valueOf(intentCollection.trim());
        }
        intentWork = getIntent().getStringExtra("works");
        intentWorkDetail = getIntent().getStringExtra("workDetail");
        intentWorkImageUrl = getIntent().getStringExtra("workImageUrl");
        intentCTime = getIntent().getStringExtra("ctime");
        intentWorkTitle = getIntent().getStringExtra("workTitle");
    }

    /**
     * Wires the views that sit outside the list header: the comment box and its send button, and
     * the top bar with its back image and fixed title.
     */
    private void initView() {
        task_info_lv = (ListView) findViewById(R.id.task_info_lv);
        header_view_pager = (ViewPager) findViewById(R.id.viewPager);
        task_info_comment_bt = (Button) findViewById(R.id.task_info_comment_bt);
        task_info_comment_content = (EditText) findViewById(R.id.task_info_comment_content);
        task_info_comment_bt.setOnClickListener(this);

        top_bar_left_img = (ImageView) findViewById(R.id.top_bar_left_img);
        top_bar_left_img.setVisibility(View.VISIBLE);
        top_bar_left_img.setImageResource(R.drawable.btn_back);
        top_bar_left_img.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.top_bar_title);
        title.setText("任务详情");

    }

    /**
     * Inflates the detail header into the ListView so it scrolls with the comments, then fills it
     * from the intent fields. Collect and accept clicks both go to this activity's onClick.
     */
    private void addHeader() {
        View headerView = View.inflate(TaskInfoActivity.this, R.layout.header_task_info, null);
        task_info_lv.addHeaderView(headerView);

        header_task_info_header = (CircleImageView) headerView.findViewById(R.id.header_task_info_header);
        header_task_info_title = (TextView) headerView.findViewById(R.id.header_task_info_title);
        header_task_info_name = (TextView) headerView.findViewById(R.id.header_task_info_name);
        header_task_info_connet = (TextView) headerView.findViewById(R.id.header_task_info_connet);
        header_task_info_price = (TextView) headerView.findViewById(R.id.header_task_info_price);
        header_task_info_location = (TextView) headerView.findViewById(R.id.header_task_info_location);
        header_task_info_number_person = (TextView) headerView.findViewById(R.id.header_task_info_number_person);
        header_task_info_time = (TextView) headerView.findViewById(R.id.header_task_info_time);
        header_task_info_collect = (TextView) headerView.findViewById(R.id.header_task_info_collect);
        viewPager = (NetworkImageIndicatorView) headerView.findViewById(R.id.viewPager);

        header_task_info_accept = (Button) headerView.findViewById(R.id.header_task_info_accept);

        task_info_my_works = (LinearLayout) headerView.findViewById(R.id.task_info_my_works);
        header_task_info_accept.setOnClickListener(this);
        header_task_info_collect.setOnClickListener(this);

        // The works block shows the signed-in user's own avatar and name, not the task
        // publisher's, and hides the number and see entries of that item layout.
        if(intentWork != null) {
            task_info_my_works.setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.item_ploy_task_number).setVisibility(View.GONE);
            headerView.findViewById(R.id.item_ploy_task_manage_see).setVisibility(View.GONE);
            item_ploy_task_comment_header = (ImageView) headerView.findViewById(R.id.item_ploy_task_comment_header);
            item_task_manage_iv1 = (ImageView) headerView.findViewById(R.id.item_task_manage_iv1);
            item_task_manage_iv2 = (ImageView) headerView.findViewById(R.id.item_task_manage_iv2);
            item_task_manage_iv3 = (ImageView) headerView.findViewById(R.id.item_task_manage_iv3);
            item_task_manage_iv4 = (ImageView) headerView.findViewById(R.id.item_task_manage_iv4);
            item_ploy_task_comment_name = (TextView) headerView.findViewById(R.id.item_ploy_task_comment_name);
            item_ploy_task_manage_time = (TextView) headerView.findViewById(R.id.item_ploy_task_manage_time);
            imageLoader.displayImage(user.getAvatar(), item_ploy_task_comment_header, optionsHeiDesigner);
            item_ploy_task_comment_name.setText(user.getName());
            if(intentCTime != null) {
                // The creation time must contain a dash: split with limit 2 keeps everything after
                // the first one, so "a-b-c" shows as "b-c".
                item_ploy_task_manage_time.setText(intentCTime.split("-", 2)[1]);
            }
            // The work's comma-separated image URLs, of which at most the first four get
            // thumbnails; "a,b,c" fills three. Each thumbnail opens the pager at its own index and
            // passes the whole URL list.
            final String[] split = intentWorkImageUrl != null ? intentWorkImageUrl.split(",") : new String[0];
            if(split.length > 0) {
                item_task_manage_iv1.setVisibility(View.VISIBLE);
                imageLoader.displayImage(split[0], item_task_manage_iv1, optionsHeiDesigner);
                item_task_manage_iv1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Every thumbnail sends the same three extras and differs only in
                        // image_index, which tells the pager where to start within the full URL
                        // list.
                        intent = new Intent(TaskInfoActivity.this, ImagePagerActivity.class);
                        // 图片下标，图片标题，图片地址
                        intent.putExtra("image_index", 0);
                        intent.putExtra("image_title", intentWorkDetail);
                        intent.putExtra("image_urls", intentWorkImageUrl);
                        intent.putExtra("image_title1", intentWorkTitle);
                        startActivity(intent);
                    }
                });
            }
            if(split.length > 1) {
                item_task_manage_iv2.setVisibility(View.VISIBLE);
                imageLoader.displayImage(split[1], item_task_manage_iv2, optionsHeiDesigner);
                item_task_manage_iv2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        intent = new Intent(TaskInfoActivity.this, ImagePagerActivity.class);
                        // 图片下标，图片标题，图片地址
                        intent.putExtra("image_index", 1);
                        intent.putExtra("image_title", intentWorkDetail);
                        intent.putExtra("image_urls", intentWorkImageUrl);
                        intent.putExtra("image_title1", intentWorkTitle);
                        startActivity(intent);
                    }
                });
            }
            if(split.length > 2) {
                item_task_manage_iv3.setVisibility(View.VISIBLE);
                imageLoader.displayImage(split[2], item_task_manage_iv3, optionsHeiDesigner);
                item_task_manage_iv3.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        intent = new Intent(TaskInfoActivity.this, ImagePagerActivity.class);
                        // 图片下标，图片标题，图片地址
                        intent.putExtra("image_index", 2);
                        intent.putExtra("image_title", intentWorkDetail);
                        intent.putExtra("image_urls", intentWorkImageUrl);
                        intent.putExtra("image_title1", intentWorkTitle);
                        startActivity(intent);
                    }
                });
            }
            if(split.length > 3) {
                item_task_manage_iv4.setVisibility(View.VISIBLE);
                imageLoader.displayImage(split[3], item_task_manage_iv4, optionsHeiDesigner);
                item_task_manage_iv4.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        intent = new Intent(TaskInfoActivity.this, ImagePagerActivity.class);
                        // 图片下标，图片标题，图片地址
                        intent.putExtra("image_index", 3);
                        intent.putExtra("image_title", intentWorkDetail);
                        intent.putExtra("image_urls", intentWorkImageUrl);
                        intent.putExtra("image_title1", intentWorkTitle);
                        startActivity(intent);
                    }
                });
            }
        }

        // The publisher avatar loads even when the header extra is null; the options then show the
        // task_zwtp placeholder.
        imageLoader.displayImage(intentHeader, header_task_info_header, optionsHeiDesigner);

        // The collect label starts selected, whatever the count.
        header_task_info_collect.setSelected(true);
        if(intentTitle != null) {
            header_task_info_title.setText("标题:" + intentTitle);
        }
        if(intentName != null) {
            header_task_info_name.setText(intentName);
        }
        if(intentConnet != null) {
            header_task_info_connet.setText(intentConnet);
        }
        if(intentPrice != null) {
            header_task_info_price.setText("赏金￥" + intentPrice);
        }
        // Location is the province, but a city that is neither "不限" nor empty replaces it; both
        // inner branches assign the city. A province with no usable city shows just the province,
        // and with neither the label keeps its layout text.
        String result = null;
        if(intentprovince != null) {
            result = intentprovince;
        }
        if(intentCity != null && !(intentCity.equals("不限")) && !(intentCity.equals(""))) {
            if(result == null) {
                result = intentCity;
            } else {
                result = intentCity;
            }
        }
        if(result != null) {
            header_task_info_location.setText(result);
        }
        // Shows taken/total as "(alresum/number)", for example "(3/10)", and only when both extras
        // exist.
        if(intentAlresum != null && intentNumber != null) {
            header_task_info_number_person.setText(String.format("(%s/%s)", intentAlresum, intentNumber));
        }
        if(intentTime != null) {
            // Same rule as the creation time: the text after the first dash is shown, so the value
            // must contain one.
            header_task_info_time.setText(intentTime.split("-", 2)[1]);
        }
        if(intentCollection != null) {
            header_task_info_collect.setText(String.format("(%s)", intentCollection));
        } else {
            header_task_info_collect.setText("(0)");
        }
        // With no imageUrl extra the image pager is hidden; otherwise the comma-separated list is
        // split and each URL becomes one page.
        if(intentImageUrl == null) {
            viewPager.setVisibility(View.GONE);
        } else {
            String[] split = intentImageUrl.split(",");
            if(split != null) {
                viewPager.setupLayoutByImageUrlArray(split);
            }
        }

        // Creating the adapter here means the handler normally only has to call
        // notifyDataSetChanged.
        commentAdapter = new CommentAdapter();
        task_info_lv.setAdapter(commentAdapter);

        viewPager.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void OnItemClick(View view, int position) {
                // Pager taps open the full-screen viewer at the tapped page, with the task content
                // and title as captions.
                intent = new Intent(TaskInfoActivity.this, ImagePagerActivity.class);
                // 图片下标，图片标题，图片地址
                intent.putExtra("image_index", position);
                intent.putExtra("image_urls", intentImageUrl);
                intent.putExtra("image_title", intentConnet);
                intent.putExtra("image_title1", intentTitle);
                startActivity(intent);
            }
        });

    }

    /**
     * Created on the main thread in onCreate, so messages sent from the request callbacks are
     * handled on that thread. Only what == 2 is handled; it refreshes the list, or attaches a new
     * adapter if none exists yet.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 2:
                if(commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                } else {
                    commentAdapter = new CommentAdapter();
                    task_info_lv.setAdapter(commentAdapter);
                }
                break;
            }
        }
    };
    private CommentAdapter commentAdapter;

    /**
     * Every action needs a signed-in user; otherwise the screen opens LoginActivity and closes
     * itself, whichever view was tapped.
     */
    @Override
    public void onClick(View v) {

        if(user != null) {
            switch(v.getId()) {
            case R.id.header_task_info_accept:
                acceptOrGood("1", null);

                break;
            case R.id.task_info_comment_bt:
                // Blank or space-only input shows a toast. Valid input is sent only when both the
                // taskid and releaseid extras exist; if either is missing, the tap does nothing
                // and the text stays in the box.
                if(task_info_comment_content.getText() != null
                        && !(task_info_comment_content.getText().toString().trim().equals(""))) {
                    if(intentTaskId != null && intentReleaseId != null) {
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("content", task_info_comment_content.getText().toString().trim());
                        params.addBodyParameter("taskid", intentTaskId);
                        // The server receives the user's token as userid and the task publisher's
                        // release id as touserid.
                        params.addBodyParameter("userid", user.getToken());
                        params.addBodyParameter("touserid", intentReleaseId);
                        // The keyboard is closed and the box cleared before the request goes out,
                        // so the typed text is gone even if posting then fails.
                        closeKeyBoard();
                        task_info_comment_content.setText("");
                        httpUtils.send(HttpMethod.POST, UrlHelper.ployCommentTask, params,
                                new RequestCallBack<String>() {

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        // The literal 0 passed as duration equals
                                        // Toast.LENGTH_SHORT.
                                        Toast.makeText(getApplicationContext(), "评论失败", 0).show();
                                    }

                                    @Override
                                    public void onSuccess(ResponseInfo<String> response) {
                                        if(response.result.contains("success")) {
                                            // A successful post reloads through initData. That
                                            // reload also sends the accept-state check again, and
                                            // the refreshed list shows the new comment.
                                            initData();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "评论失败", 0).show();
                                        }

                                    }
                                });
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "评论内容不能为空", 0).show();
                }
                break;

            case R.id.top_bar_left_img:
                finish();
                break;
            case R.id.header_task_info_collect:
                // Collect always starts with type "1" and shows the ToastProUtils indicator, which
                // a status-0 reply or a failed request cancels.
                acceptOrGood("0", "1");
                ToastProUtils.getInstanse(this).show();
                break;
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Rows come straight from ployComment.date.evaluate, read on each call, so a
     * notifyDataSetChanged after ployComment is replaced is enough to redraw them.
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Zero rows when nothing has loaded or the evaluate list is null or empty. A non-null
            // ployComment is expected to carry a non-null date.
            return ployComment != null && ployComment.date.evaluate != null
                    && ployComment.date.evaluate.size() > 0 ? ployComment.date.evaluate.size() : 0;
        }

        @Override
        public Object getItem(int position) {

            // No item objects or ids are exposed; the rows are built only through getView.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard holder reuse: new rows inflate the item layout and keep their views in a
            // ViewHolder tag, and recycled rows take the holder back from the tag.
            if(convertView == null) {
                convertView = View.inflate(TaskInfoActivity.this, R.layout.item_ploy_task_comment, null);
                holder = new ViewHolder();
                holder.item_ploy_task_comment_header = (CircleImageView) convertView
                        .findViewById(R.id.item_ploy_task_comment_header);
                holder.item_ploy_task_comment_name = (TextView) convertView
                        .findViewById(R.id.item_ploy_task_comment_name);
                holder.item_ploy_task_comment_content = (TextView) convertView
                        .findViewById(R.id.item_ploy_task_comment_content);
                holder.item_ploy_task_comment_floor_number = (TextView) convertView
                        .findViewById(R.id.item_ploy_task_comment_floor_number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each field is set in both branches, falling back to ic_launcher or empty text, so a
            // recycled row never keeps the previous comment's avatar, name or content.
            if(ployComment.date.evaluate.get(position) != null) {
                if(ployComment.date.evaluate.get(position).userimg != null) {
                    ImageLoader.getInstance().displayImage(ployComment.date.evaluate.get(position).userimg,
                            holder.item_ploy_task_comment_header, optionsHeiDesigner);
                } else {
                    holder.item_ploy_task_comment_header.setImageResource(R.drawable.ic_launcher);
                }
                if(ployComment.date.evaluate.get(position).name != null) {
                    holder.item_ploy_task_comment_name.setText(ployComment.date.evaluate.get(position).name);
                } else {
                    holder.item_ploy_task_comment_name.setText("");
                }
                if(ployComment.date.evaluate.get(position).pt_article_evaluate_content != null) {
                    holder.item_ploy_task_comment_content
                            .setText(ployComment.date.evaluate.get(position).pt_article_evaluate_content);
                } else {
                    holder.item_ploy_task_comment_content.setText("");
                }

            }

            // Floor labels count from one, so position 0 shows "1楼".
            holder.item_ploy_task_comment_floor_number.setText((position + 1) + "楼");

            return convertView;
        }

    }

    /**
     * Keeps a comment row's four views so getView does not look them up again on each bind.
     */
    private class ViewHolder {

        CircleImageView item_ploy_task_comment_header;
        TextView item_ploy_task_comment_name;
        TextView item_ploy_task_comment_content;
        TextView item_ploy_task_comment_floor_number;
    }

    /**
     * Uses the decor view's window token, so the keyboard hides whichever view in the window has
     * focus.
     */
    public void closeKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * req chooses the action: "0" collect, with type "1" to add or "0" to remove and the type sent
     * only for this code; "1" accept; "2" accept-state check. Each request carries the taskid
     * extra and the user's token as uid.
     */
    private void acceptOrGood(final String req, final String type) {
        RequestParams _params = new RequestParams();
        _params.addBodyParameter("req", req);
        if(req.equals("0")) {
            _params.addBodyParameter("type", type);
        }
        _params.addBodyParameter("taskid", intentTaskId);
        _params.addBodyParameter("uid", user.getToken());
        httpUtils.send(HttpMethod.POST, UrlHelper.ployAcceptOrGood, _params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // Only a failed collect gets feedback: the progress indicator is cancelled and a
                // failure toast shown. Failed accepts and checks are silent.
                if(req.equals("0")) {
                    ToastProUtils.getInstanse(TaskInfoActivity.this).cancle();
                    Toast.makeText(getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                if(req.equals("1")) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.result);
                        ToastProUtils.getInstanse(TaskInfoActivity.this).cancle();
                        // The reply's "statue" string is parsed as a number. 0 means accepted, 1
                        // and 2 failure, 3 already taken, and 4 no places left, each shown as a
                        // toast.
                        switch(Integer.valueOf(jsonObject.getString("statue"))) {
                        case 0:
                            Toast.makeText(getApplicationContext(), "恭喜你，任务接受成功", Toast.LENGTH_SHORT).show();
                            // The taken count is redrawn locally as one more than the extra, so
                            // "3" with number "10" shows "(4/10)". The count is not fetched again.
                            if(intentAlresum != null) {
                                header_task_info_number_person.setText(String.format("(%s/%s)",
                                        Integer.valueOf(Integer.valueOf(intentAlresum.trim()) + 1), intentNumber));
                            }

                            // After a successful accept, MyTaskInfoActivity opens with type "1"
                            // and part "2", and result code 10 is set for whoever started this
                            // screen.
                            intent = new Intent(TaskInfoActivity.this, MyTaskInfoActivity.class);
                            intent.putExtra("type", "1");
                            intent.putExtra("part", "2");
                            startActivity(intent);
                            setResult(10);
                            break;
                        case 1:
                            Toast.makeText(getApplicationContext(), "领取任务失败", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(getApplicationContext(), "领取任务失败", Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            Toast.makeText(getApplicationContext(), "领取已经领取过", Toast.LENGTH_SHORT).show();
                            break;
                        case 4:
                            Toast.makeText(getApplicationContext(), "领取人数已经满了", Toast.LENGTH_SHORT).show();
                            break;

                        }
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }

                } else if(req.equals("2")) {
                    // Any reply without "success" turns the accept button grey and unclickable. A
                    // "success" reply leaves the button as the layout built it.
                    if(!response.result.contains("success")) {
                        header_task_info_accept.setClickable(false);
                        header_task_info_accept.setTextColor(getResources().getColor(R.color.ALL_TEXTCOLOR));
                        header_task_info_accept.setBackgroundResource(R.drawable.gray_myshop_btn_blank_p);
                    }
                } else {
                    try {
                        // Collect reply: status 0 cancels the indicator and changes the local
                        // count by one in the direction of type, so 5 becomes "(6)" when adding or
                        // "(4)" when removing. Status 5 sends the request again with type "0" as a
                        // removal, and the indicator stays up until that reply.
                        switch(Integer.valueOf(new JSONObject(response.result).getString("statue"))) {
                        case 0:

                            ToastProUtils.getInstanse(TaskInfoActivity.this).cancle();
                            if(type.equals("1")) {
                                header_task_info_collect.setText(String.format("(%s)", ++currentCollection));

                            } else {
                                header_task_info_collect.setText(String.format("(%s)", --currentCollection));
                            }
                            break;
                        case 5:
                            acceptOrGood("0", "0");
                            break;
                        }

                    } catch(NumberFormatException e) {
                        e.printStackTrace();
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Sets the static ToastProUtils.instanse field to null on every pause, before the superclass
     * call, so the object obtained through getInstanse(this) during this visit is not kept in that
     * field afterwards.
     */
    @Override
    protected void onPause() {
        ToastProUtils.instanse = null;
        super.onPause();
    }

}
