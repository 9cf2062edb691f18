/*
 * Shows one task's details and the bids submitted for it, and lets the task owner mark, approve or
 * reject those bids. Task details come from the launching intent. Bids come from a POST in
 * initData; its callback refills allBidList and posts message 1 to the handler, which rebuilds the
 * list of marked bids and refreshes both adapters. One adapter class backs both the all-bids and
 * marked-bids tabs, with the task header always at adapter position 0. A row tap opens a choice
 * dialog, and a thumbnail tap opens the image pager; both store clickPosition, an index into
 * ployTaskBidInfo.data, which operBidToNet then reads to send an oper code for that bid.
 */
package com.example.csmall.Activity.Task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.model.PloyTaskBidInfo;
import com.example.csmall.model.User;
import com.example.csmall.toolers.CircleImageView;
import com.example.csmall.toolers.ImageIndicatorView;
import com.example.csmall.toolers.NetworkImageIndicatorView;
import com.example.csmall.toolers.ToastProUtils;
import com.example.csmall.ui.BaseActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务管理页面
 */
public class TaskManageActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView> {

	private ImageView top_bar_left_img;
	private TextView textview_title_text;
	private PullToRefreshListView task_manage_lv;
	/**
	 * Shared by initData and operBidToNet; caching is switched off in onCreate so each reload
	 * reaches the server.
	 */
	private HttpUtils httpUtils;
	private RequestParams params;
	private Gson gson;
	private Intent intent;
	private User.data user;
	/**
	 * Last successfully parsed bid response. clickPosition and dataIndex results index its data
	 * list, so it must be set before any dialog or image tap.
	 */
	private PloyTaskBidInfo ployTaskBidInfo;

	/**
	 * Adapter for the all-bids tab; it holds allBidList itself, so that list is refilled in place
	 * rather than replaced.
	 */
	private TaskBidAdapter taskBidAdapter;
	/**
	 * Adapter for the 备选 tab, holding prepareBidList. Swapping between the two adapters is how the
	 * tabs switch.
	 */
	private TaskBidAdapter prepareAdapter;

	/**
	 * The header views below are reassigned every time getView builds adapter position 0.
	 */
	private View header_task_manage;
	private CircleImageView header_task_info_header;
	private TextView header_task_info_title;
	private TextView header_task_info_name;
	private TextView header_task_info_connet;
	private TextView header_task_info_price;
	private TextView header_task_info_collect;
	private NetworkImageIndicatorView viewPager;
	private ImageView task_manage_already_release;
	private ImageView task_manage_already_release_point;
	private ImageView task_manage_submit_works;
	private ImageView task_manage_submit_works_point;
	private ImageView task_manage_select_work;
	private ImageView task_manage_select_work_point;
	private ImageView task_manage_check_work;
	private Button task_manage_alternative_bid;
	private Button task_manage_all_bid;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared display options for avatars and the poster image, with the launcher icon shown while
	 * loading, on failure or for an empty URI.
	 */
	private DisplayImageOptions optionsHeiDesigner;

	/**
	 * Filled once by getIntentInfo and read whenever the header row is bound.
	 */
	private String intentHeader;
	private String intentTitle;
	private String intentName;
	private String intentConnet;
	private String intentPrice;
	private String intentCity;
	private String intentAlresum;
	private String intentprovince;
	private String intentNumber;
	private String intentTime;
	private String intentImageUrl;
	private String intentCollection;
	/**
	 * Sent as "taskid" by both the bid fetch and the bid operation request.
	 */
	private String intentTaskId;
	private String intentReleaseId;
	private String intentCurrent;//当前任务阶段

	/**
	 * The last choice dialog shown by operDialog; operBidToNet dismisses it before sending.
	 */
	private Dialog dialog;
	/**
	 * Index into ployTaskBidInfo.data of the bid being acted on. It is set by operDialog and
	 * startImagePager and read later by operBidToNet and its callback.
	 */
	private int clickPosition;
	/**
	 * Parsed from the "collection" extra after trimming; it stays 0 when that extra is absent.
	 */
	private int currentCollection;
	private String type;//为 "4" 时不能操作投标

	private boolean isPrepare = false; // 是否是备选方案列表

	/**
	 * Holds only bids whose zy_taskaccp_mark is "1". It is rebuilt from ployTaskBidInfo.data, so
	 * it contains the same objects that the data list holds.
	 */
	private List<PloyTaskBidInfo.Data> prepareBidList = new ArrayList<PloyTaskBidInfo.Data>();
	private List<PloyTaskBidInfo.Data> allBidList = new ArrayList<PloyTaskBidInfo.Data>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ploy_task_manage);

		// No logged-in user sends the screen to login; finish() only schedules the close, so the
		// setup below still runs.
		user = ((MyApplication) getApplication()).getUser_2();
		if (user == null) {
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}

		httpUtils = new HttpUtils();
		// Expiry 0 for both the current and the default cache, so a pull-to-refresh or a
		// post-operation reload never gets a cached body back.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		gson = new Gson();

		optionsHeiDesigner = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).showImageForEmptyUri(R.drawable.ic_launcher)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Order matters: extras must be read before the header can bind them, initView must find
		// task_manage_lv before addHeader sets its adapter, and initData needs intentTaskId and
		// type.
		getIntentInfo();
		initView();
		addHeader();
		initData();
	}

	/**
	 * Fetches all bids for the task. Every outcome hides the progress indicator and ends the
	 * pull-to-refresh animation, and only a response containing "success" reaches the handler.
	 */
	private void initData() {
		ToastProUtils.getInstanse(this).show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("taskid", intentTaskId);
		// The intent must carry "type", since equals is called on it here and in onItemClick. When
		// it is "4", the extra "type"="1" is sent and the screen is read-only.
		if(type.equals("4")){
			params.addBodyParameter("type", "1");
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlHelper.ployGetBidInfo, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastProUtils.getInstanse(TaskManageActivity.this)
								.cancle();
						task_manage_lv.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The body is only checked for containing the text "success" before
							// being parsed. Any other body leaves the lists and the adapters
							// untouched.
							if (responseInfo.result.contains("success")) {
								ployTaskBidInfo = gson.fromJson(
										responseInfo.result,
										PloyTaskBidInfo.class);
								// The list is refilled in place because taskBidAdapter keeps this
								// same list object. A null data field leaves it empty, so only the
								// header row shows.
								allBidList.clear();
								if(ployTaskBidInfo.data!=null){
									allBidList.addAll(ployTaskBidInfo.data); // 所有投标信息服务器返回后，直接赋值给它
								}
								// The list rebuild and the adapter refresh are done in the handler
								// rather than inline.
								handler.sendEmptyMessage(1);
							} 
							
							ToastProUtils.getInstanse(TaskManageActivity.this)
							.cancle();
							task_manage_lv.onRefreshComplete();
						} catch (Exception e) {
							Toast.makeText(TaskManageActivity.this, "暂时无法获取数据", Toast.LENGTH_SHORT)
									.show();
							ToastProUtils.getInstanse(TaskManageActivity.this)
							.cancle();
							task_manage_lv.onRefreshComplete();
						}

					}
				});
	}

	/**
	 * Every value is a string extra. "current" must later parse as an integer, because the header
	 * binding calls Integer.valueOf on it.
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
		intentCurrent = getIntent().getStringExtra("current");
		type = getIntent().getStringExtra("type");
		if (intentCollection != null) {
			// A non-numeric "collection" extra throws NumberFormatException here, during onCreate.
			currentCollection = Integer.valueOf(intentCollection.trim());
		}

	}

	/**
	 * Sets the list's adapter, its row-tap handler and its refresh handler. The header itself is
	 * not a ListView header: it is adapter position 0 of both adapters.
	 */
	private void addHeader() {
		taskBidAdapter = new TaskBidAdapter(allBidList);
		task_manage_lv.setAdapter(taskBidAdapter);
		// This creates the 备选 adapter up front, so the tab button and the handler can use it
		// before any data arrives.
		if(prepareAdapter==null){
			prepareAdapter = new TaskBidAdapter(prepareBidList);
		}
		task_manage_lv.setOnItemClickListener(this);
		task_manage_lv.setOnRefreshListener(this);
	}

	private void initView() {
		task_manage_lv = (PullToRefreshListView) findViewById(R.id.task_manage_lv);
		top_bar_left_img = (ImageView) findViewById(R.id.top_bar_left_img);
		top_bar_left_img.setVisibility(View.VISIBLE);
		top_bar_left_img.setImageResource(R.drawable.btn_back);
		textview_title_text = (TextView) findViewById(R.id.top_bar_title);
		top_bar_left_img.setOnClickListener(this);
		textview_title_text.setText("任务管理");
	}

	/**
	 * Handles the two tab buttons in the header, the four bid thumbnails (tag = the row index p in
	 * the tab shown) and the back arrow.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.task_manage_all_bid:
			// isPrepare must match the adapter shown, because dataIndex uses it to turn a visible
			// row into an index into ployTaskBidInfo.data.
			isPrepare = false;
			task_manage_lv.setAdapter(taskBidAdapter);
			break;
		case R.id.task_manage_alternative_bid:
			task_manage_lv.setAdapter(prepareAdapter);
			isPrepare = true;
			break;
		case R.id.item_task_manage_iv1:
			startImagePager((Integer) view.getTag(), 0);

			break;
		case R.id.item_task_manage_iv2:
			startImagePager((Integer) view.getTag(), 1);

			break;
		case R.id.item_task_manage_iv3:
			startImagePager((Integer) view.getTag(), 2);

			break;
		case R.id.item_task_manage_iv4:
			startImagePager((Integer) view.getTag(), 3);

			break;
		case R.id.top_bar_left_img:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Created without an explicit Looper, so it runs on the thread that built the activity, where
	 * the adapters may be notified. Message 1 is the only message it handles.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (ployTaskBidInfo != null) {
					// prepareBidList is refilled in place for the same reason: prepareAdapter
					// keeps a reference to it. Only entries whose zy_taskaccp_mark is exactly "1"
					// go into it. If the response has no bid data, it is left empty.
					prepareBidList.clear();
					// The null check on data is part of the loop condition, so a response without
					// bids just leaves prepareBidList empty.
					for (int i = 0; ployTaskBidInfo.data != null && i < ployTaskBidInfo.data.size(); i++) {
						if (ployTaskBidInfo.data.get(i).zy_taskaccp_mark!=null
								&&ployTaskBidInfo.data.get(i).zy_taskaccp_mark
								.equals("1")) {
							prepareBidList.add(ployTaskBidInfo.data.get(i));
						}
					}
					if(prepareAdapter==null){
						prepareAdapter = new TaskBidAdapter(prepareBidList);
					}else{
						prepareAdapter.notifyDataSetChanged();
					}
				}
				// The adapter is normally set by addHeader already; the else branch only covers a
				// null adapter.
				if(taskBidAdapter!=null){
					taskBidAdapter.notifyDataSetChanged();
				}else{
					taskBidAdapter = new TaskBidAdapter(allBidList);
					task_manage_lv.setAdapter(taskBidAdapter);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the static ToastProUtils instance whenever this screen pauses.
		ToastProUtils.instanse = null;
	}

	/**
	 * Sends one operation on the bid at clickPosition. From the dialog, "1" marks, "2" unmarks,
	 * "5" approves (审核通过) and "4" rejects (审核不通过); startImagePager sends "3".
	 */
	private void operBidToNet(final String oper) {
		params = new RequestParams();
		// Closes the choice dialog before the request starts, because picking an item does not
		// close it.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (!oper.equals("3")) {// oper 为 3（查看图片后标为已读）时静默请求，不显示进度和提示
			ToastProUtils.getInstanse(this).show();
		}
		// clickPosition indexes all bids, whichever tab was tapped (see dataIndex).
		params.addBodyParameter("accpid",
				ployTaskBidInfo.data.get(clickPosition).zy_taskaccp_id);
		// clickPosition must still point at the same bid when the response arrives, because the
		// oper "3" branch writes to that entry.
		params.addBodyParameter("taskid", intentTaskId);
		params.addBodyParameter("oper", oper);
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlHelper.PloyMyTaskOperManage, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (!oper.equals("3")) {
							Toast.makeText(getApplicationContext(), "操作失败",
									Toast.LENGTH_SHORT).show();
							ToastProUtils.getInstanse(TaskManageActivity.this)
									.cancle();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!oper.equals("3")) {
							// For visible operations, a "success" response triggers a full reload
							// through initData, so marks and statuses come from the server.
							if (responseInfo.result.contains("success")) {
								Toast.makeText(getApplicationContext(),
										"操作成功", Toast.LENGTH_SHORT).show();
								initData();
							} else {
								Toast.makeText(getApplicationContext(),
										"操作失败", Toast.LENGTH_SHORT).show();
							}
							ToastProUtils.getInstanse(TaskManageActivity.this)
									.cancle();
						} else {
							// Oper "3" is not followed by a reload. Instead, the bid is flagged as
							// read locally ("0" shows 已查看), and the marked list is rebuilt so both
							// tabs show the change.
							ployTaskBidInfo.data.get(clickPosition).zy_taskaccp_unread = ""
									+ 0;
							prepareBidList.clear();
							for (int i = 0; i < ployTaskBidInfo.data.size(); i++) {
								if (ployTaskBidInfo.data.get(i).zy_taskaccp_mark!=null&&ployTaskBidInfo.data.get(i).zy_taskaccp_mark
										.equals("1")) {
									prepareBidList.add(ployTaskBidInfo.data
											.get(i));
								}
							}
							// Both adapters are notified, because the same bid object can appear
							// in both tabs.
							prepareAdapter.notifyDataSetChanged();
							taskBidAdapter.notifyDataSetChanged();
						}

					}
				});
	}

	/**
	 * Position 0 is always the task header, and position n shows list element n-1. For example,
	 * three bids give a count of 4, and position 3 shows bid 2 with floor number 3.
	 */
	private class TaskBidAdapter extends BaseAdapter {
		private List<PloyTaskBidInfo.Data> list;
		public TaskBidAdapter(List<PloyTaskBidInfo.Data> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// An empty or null list still gives a count of 1, so the header and its tab buttons
			// stay reachable.
			if (list != null && list != null && list.size() > 0) {
				return list.size() + 1;
			} else {
				return 1;
			}
		}

		@Override
		public Object getItem(int arg0) {
			// Items are reached through dataIndex and ployTaskBidInfo, not through getItem or
			// getItemId.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {

			ViewHolder holder;
			if (position == 0) {
				// The header is inflated afresh on each call, ignoring the recycled view. Any
				// recycled view would be a bid row, and the header fields and tab-button listeners
				// must point at the live header.
				header_task_manage = View.inflate(TaskManageActivity.this,
						R.layout.header_task_info, null);
				header_task_info_header = (CircleImageView) header_task_manage
						.findViewById(R.id.header_task_info_header);
				header_task_info_title = (TextView) header_task_manage
						.findViewById(R.id.header_task_info_title);
				header_task_info_name = (TextView) header_task_manage
						.findViewById(R.id.header_task_info_name);
				header_task_info_connet = (TextView) header_task_manage
						.findViewById(R.id.header_task_info_connet);
				header_task_info_price = (TextView) header_task_manage
						.findViewById(R.id.header_task_info_price);
				header_task_info_collect = (TextView) header_task_manage
						.findViewById(R.id.header_task_info_collect);
				viewPager = (NetworkImageIndicatorView) header_task_manage
						.findViewById(R.id.viewPager);
				// The same header layout serves another screen; here the task-progress section is
				// shown and the other section is hidden.
				header_task_manage.findViewById(R.id.task_info_ll_display)
						.setVisibility(View.GONE);
				header_task_manage.findViewById(R.id.task_manage_ll_display)
						.setVisibility(View.VISIBLE);
				task_manage_already_release = (ImageView) header_task_manage
						.findViewById(R.id.task_manage_already_release);
				task_manage_already_release_point = (ImageView) header_task_manage
						.findViewById(R.id.task_manage_already_release_point);
				task_manage_submit_works = (ImageView) header_task_manage
						.findViewById(R.id.task_manage_submit_works);
				task_manage_submit_works_point = (ImageView) header_task_manage
						.findViewById(R.id.task_manage_submit_works_point);
				task_manage_select_work = (ImageView) header_task_manage
						.findViewById(R.id.task_manage_select_work);
				task_manage_select_work_point = (ImageView) header_task_manage
						.findViewById(R.id.task_manage_select_work_point);
				task_manage_check_work = (ImageView) header_task_manage
						.findViewById(R.id.task_manage_check_work);
				task_manage_all_bid = (Button) header_task_manage
						.findViewById(R.id.task_manage_all_bid);
				task_manage_alternative_bid = (Button) header_task_manage
						.findViewById(R.id.task_manage_alternative_bid);
				task_manage_all_bid.setOnClickListener(TaskManageActivity.this);
				task_manage_alternative_bid
						.setOnClickListener(TaskManageActivity.this);
				imageLoader.displayImage(intentHeader, header_task_info_header,
						optionsHeiDesigner);
				// Null or the literal text "null" from an extra is shown as empty. Price, name and
				// content follow the same rule.
				if (intentTitle != null && !intentTitle.trim().equals("null")) {
					header_task_info_title.setText(String.format("标题：%s",
							intentTitle));
				} else {
					header_task_info_title.setText("");
				}
				if (intentName != null && !intentName.trim().equals("null")) {
					header_task_info_name.setText(intentName);
				} else {
					header_task_info_name.setText("");
				}
				if (intentConnet != null && !intentConnet.trim().equals("null")) {
					header_task_info_connet.setText(intentConnet);
				} else {
					header_task_info_connet.setText("");
				}
				if (intentPrice != null && !intentPrice.trim().equals("null")) {
					header_task_info_price.setText(String.format("%s￥",
							intentPrice));
				} else {
					header_task_info_price.setText("");
				}
				// currentCollection is 0 both for a missing extra and for a real count of 0, and
				// both show "(0)".
				if (currentCollection != 0) {
					header_task_info_collect
							.setText(String.format("(%s)", currentCollection));
				} else {
					header_task_info_collect.setText("(0)");
				}

				if (intentPrice != null && !intentPrice.trim().equals("null")) {
					header_task_info_price.setText(String.format("%s￥",
							intentPrice));
				} else {
					header_task_info_price.setText("");
				}
				// The poster URLs arrive as one comma-separated string, for example "a,b" gives
				// two pages. The same string is passed on untouched to the pager on tap.
				if (intentImageUrl != null) {
					String[] split = intentImageUrl.split(",");
					viewPager.setupLayoutByImageUrlArray(split);
				}

				viewPager
						.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {

							private Intent intent;

							@Override
							public void OnItemClick(View view, int position) {

								intent = new Intent(TaskManageActivity.this,
										ImagePagerActivity.class);
								intent.putExtra("image_index",
										position);
								intent.putExtra("image_urls",
										intentImageUrl);
								intent.putExtra("image_title",
										intentConnet);
								intent.putExtra(
										"image_title1",
										intentTitle);
								startActivity(intent);
							}
						});
				// The "current" extra must be numeric. Stage 2 highlights submit-works; stage 3
				// adds select-work; stage 4 adds check-work. Other values keep the layout's
				// default images.
				switch (Integer.valueOf(intentCurrent)) {
				case 2:
					task_manage_submit_works
							.setImageResource(R.drawable.task_manage_round_blue);
					task_manage_submit_works_point
							.setImageResource(R.drawable.task_manage_point_blue);
					break;
				case 3:
					task_manage_select_work
							.setImageResource(R.drawable.task_manage_round_blue);
					task_manage_submit_works_point
							.setImageResource(R.drawable.task_manage_point_blue);
					task_manage_submit_works
							.setImageResource(R.drawable.task_manage_round_blue);
					task_manage_select_work_point
							.setImageResource(R.drawable.task_manage_point_blue);
					break;
				case 4:
					task_manage_check_work
							.setImageResource(R.drawable.task_manage_round_blue);
					task_manage_select_work
							.setImageResource(R.drawable.task_manage_round_blue);
					task_manage_select_work_point
							.setImageResource(R.drawable.task_manage_point_blue);
					task_manage_submit_works
							.setImageResource(R.drawable.task_manage_round_blue);
					task_manage_submit_works_point
							.setImageResource(R.drawable.task_manage_point_blue);
					break;
				}
				// The header view carries no ViewHolder tag, which is what stops it being reused
				// as a bid row below.
				view = header_task_manage;

			} else {
				int p = position - 1;

				// A recycled view is reused only if it has a holder tag, so the tagless header
				// view is never rebound as a row.
				if (view != null && view.getTag() != null) {
					holder = (ViewHolder) view.getTag();
				} else {
					view = View.inflate(TaskManageActivity.this,
							R.layout.item_ploy_task_manage, null);
					holder = new ViewHolder();
					holder.item_ploy_task_comment_header = (CircleImageView) view
							.findViewById(R.id.item_ploy_task_comment_header);
					holder.item_ploy_task_comment_name = (TextView) view
							.findViewById(R.id.item_ploy_task_comment_name);
					holder.item_ploy_task_manage_see = (TextView) view
							.findViewById(R.id.item_ploy_task_manage_see);
					holder.item_ploy_task_manage_time = (TextView) view
							.findViewById(R.id.item_ploy_task_manage_time);
					holder.item_ploy_task_comment_floor_number = (TextView) view
							.findViewById(R.id.item_ploy_task_comment_floor_number);
					holder.item_task_manage_iv1 = (ImageView) view
							.findViewById(R.id.item_task_manage_iv1);
					holder.item_task_manage_iv2 = (ImageView) view
							.findViewById(R.id.item_task_manage_iv2);
					holder.item_task_manage_iv3 = (ImageView) view
							.findViewById(R.id.item_task_manage_iv3);
					holder.item_task_manage_iv4 = (ImageView) view
							.findViewById(R.id.item_task_manage_iv4);
					holder.item_task_photo_ll = (LinearLayout) view
							.findViewById(R.id.item_task_photo_ll);
					holder.item_ploy_task_comment_mark = (TextView) view
							.findViewById(R.id.item_ploy_task_comment_mark);
					view.setTag(holder);
				}
				// If p is past the end of the list, only the floor number is set and the rest
				// keeps the recycled view's content.
				if (list != null && list.size() > p) {
					if (list.get(p).userinfo != null
							&& list.get(p).userinfo.pt_customer_image != null) {
						imageLoader.displayImage(
								list.get(p).userinfo.pt_customer_image,
								holder.item_ploy_task_comment_header,
								optionsHeiDesigner);
					} else {
						holder.item_ploy_task_comment_header
								.setImageResource(R.drawable.ic_launcher);
					}
					if (list.get(p).userinfo != null
							&& list.get(p).userinfo.pt_customer_name != null
							&& !list.get(p).userinfo.pt_customer_name.trim()
									.equals("null")) {
						holder.item_ploy_task_comment_name
								.setText(list.get(p).userinfo.pt_customer_name
										.trim());
					} else {
						holder.item_ploy_task_comment_name.setText("");
					}
					if (list.get(p).zy_taskaccp_finaltime != null
							&& !list.get(p).zy_taskaccp_finaltime.trim()
									.equals("null")) {
						// Shows the text after the first '-', so a "yyyy-MM-dd HH:mm" value shows
						// as "MM-dd HH:mm". A value without '-' has no element [1].
						holder.item_ploy_task_manage_time
								.setText(list.get(p).zy_taskaccp_finaltime.trim()
										.split("-", 2)[1]);
					} else {
						holder.item_ploy_task_manage_time.setText("");
					}
					// Only an unread value of "1" shows 未查看. Null, "null" and anything else show
					// 已查看.
					if (list.get(p).zy_taskaccp_unread != null
							&& !list.get(p).zy_taskaccp_unread.trim().equals(
									"null")) {
						if (list.get(p).zy_taskaccp_unread.trim().equals("1")) {
							holder.item_ploy_task_manage_see.setText("未查看");
						} else {
							holder.item_ploy_task_manage_see.setText("已查看");
						}
					} else {
						holder.item_ploy_task_manage_see.setText("已查看");
					}
					// Up to four thumbnails are shown; images past the fourth are only seen in the
					// pager. Missing slots become INVISIBLE, so the row keeps its width.
					if (list.get(p).imgall != null && list.get(p).imgall.size() > 0) {
						holder.item_task_photo_ll
								.setVisibility(View.VISIBLE);

						if (list.get(p).imgall.size() >= 1) {
							holder.item_task_manage_iv1
									.setVisibility(View.VISIBLE);
							imageLoader.displayImage(list.get(p).imgall.get(0).zy_taskimg_url, holder.item_task_manage_iv1);
							holder.item_task_manage_iv1.setOnClickListener(TaskManageActivity.this);
							// The tag is the row index in the current tab. startImagePager turns
							// it into a data index through dataIndex.
							holder.item_task_manage_iv1
									.setTag(Integer.valueOf(p));
						} else {
							holder.item_task_manage_iv1
									.setVisibility(View.INVISIBLE);
						}

						if (list.get(p).imgall.size() >= 2) {
							holder.item_task_manage_iv2
									.setVisibility(View.VISIBLE);
							imageLoader.displayImage(list.get(p).imgall.get(1).zy_taskimg_url, holder.item_task_manage_iv2);
							holder.item_task_manage_iv2.setOnClickListener(TaskManageActivity.this);
							holder.item_task_manage_iv2
									.setTag(Integer.valueOf(p));
						} else {
							holder.item_task_manage_iv2
									.setVisibility(View.INVISIBLE);
						}

						if (list.get(p).imgall.size() >= 3) {
							holder.item_task_manage_iv3
									.setVisibility(View.VISIBLE);
							imageLoader.displayImage(list.get(p).imgall.get(2).zy_taskimg_url, holder.item_task_manage_iv3);
							holder.item_task_manage_iv3.setOnClickListener(TaskManageActivity.this);
							holder.item_task_manage_iv3
									.setTag(Integer.valueOf(p));
						} else {
							holder.item_task_manage_iv3
									.setVisibility(View.INVISIBLE);
						}

						if (list.get(p).imgall.size() >= 4) {
							holder.item_task_manage_iv4
									.setVisibility(View.VISIBLE);
							imageLoader.displayImage(list.get(p).imgall.get(3).zy_taskimg_url, holder.item_task_manage_iv4);
							holder.item_task_manage_iv4.setOnClickListener(TaskManageActivity.this);
							holder.item_task_manage_iv4
									.setTag(Integer.valueOf(p));
						} else {
							holder.item_task_manage_iv4
									.setVisibility(View.INVISIBLE);
						}

					} else {
						holder.item_task_photo_ll
								.setVisibility(View.GONE);
					}

					// zy_taskaccp_statue must be a non-null integer string. Values other than 0–3
					// leave the mark text as it was.
					switch (Integer.valueOf(list.get(p).zy_taskaccp_statue.trim())) {
					case 0: // 未审核
						holder.item_ploy_task_comment_mark.setText("");
						break;
					case 1:// 已标记
						// Status 1 shows 已标记 only when the bid's mark is also exactly "1".
						if(list.get(p).zy_taskaccp_mark != null&&!list.get(p).zy_taskaccp_mark.equals("null")&&list.get(p).zy_taskaccp_mark.equals("1")){
							holder.item_ploy_task_comment_mark.setText("已标记");
						}else{
							holder.item_ploy_task_comment_mark.setText("");
						}
						break;
					case 2:// 审核未通过
						holder.item_ploy_task_comment_mark.setText("审核不通过");
						break;
					case 3:// 审核通过
						holder.item_ploy_task_comment_mark.setText("审核通过");
						break;
					}

				}
				// The floor number is 1-based, so the first bid shows "1".
				holder.item_ploy_task_comment_floor_number.setText(p + 1 + "");
			}
			return view;
		}
	}

	/**
	 * Caches a bid row's child views in the row's tag, so recycled rows skip the findViewById
	 * calls.
	 */
	class ViewHolder {
		CircleImageView item_ploy_task_comment_header;
		TextView item_ploy_task_comment_name;
		TextView item_ploy_task_comment_floor_number;
		TextView item_ploy_task_manage_see;
		TextView item_ploy_task_manage_time;
		ImageView item_task_manage_iv1;
		ImageView item_task_manage_iv2;
		ImageView item_task_manage_iv3;
		ImageView item_task_manage_iv4;
		LinearLayout item_task_photo_ll;
		TextView item_ploy_task_comment_mark;
	}

	/**
	 * Pull-to-refresh just repeats the full fetch; initData ends the refresh animation itself.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// With type "4", row taps do nothing, so no bid operation can be started from this screen.
		if(!type.equals("4")){
			// List positions run two ahead of bid rows: one row comes before the adapter, and then
			// the header at adapter position 0. So position 2 is row 0 and position 3 is row 1.
			if (position != 0&&position!=1) {
				operDialog(dataIndex(position-2));
			}
		}
	}

	/**
	 * The index in all bids (ployTaskBidInfo.data) of row p of the list shown: the 备选 tab
	 * shows only the marked bids.
	 */
	private int dataIndex(int p) {
		// For example, with marked bids at data indexes 2 and 5, the 备选 tab shows them as rows 0
		// and 1, and row 1 maps to 5.
		return isPrepare ? ployTaskBidInfo.data.indexOf(prepareBidList.get(p)) : p;
	}

	/**
	 * The position must already be a data index (see dataIndex). The items offered depend on
	 * whether that bid is currently marked.
	 */
	private void operDialog(final int position) {
		clickPosition = position;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择你的操作:");
		if (ployTaskBidInfo.data.get(position).zy_taskaccp_mark!=null&&!ployTaskBidInfo.data.get(position).zy_taskaccp_mark
				.equals("null")&&ployTaskBidInfo.data.get(position).zy_taskaccp_mark
				.equals("1")) {
			// Offered for a marked bid, so the first item takes the mark off.
			String[] items = new String[] { "取消标记", "审核通过", "审核不通过" };
			builder.setSingleChoiceItems(items, 0,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
							// In this branch the mark is "1", so the "0" test fails and "2" is
							// sent.
							case 0:
								if (ployTaskBidInfo.data.get(clickPosition).zy_taskaccp_mark!=null&&!ployTaskBidInfo.data
										.get(clickPosition).zy_taskaccp_mark
										.equals("null")
										&&ployTaskBidInfo.data.get(clickPosition).zy_taskaccp_mark
										.equals("0")) {

									operBidToNet("1");
								} else {
									operBidToNet("2");
								}
								break;
							case 1:
								operBidToNet("5");
								break;
							case 2:
								operBidToNet("4");
								break;
							}

						}
					});
		} else {
			// Offered for an unmarked bid, so the first item sets the mark.
			String[] items = new String[] { "标记", "审核通过", "审核不通过" };
			builder.setSingleChoiceItems(items, 0,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
							case 0:
								// The mark here is never "1" (null, "null", "0" or anything else),
								// so this sends "1".
								if (!"1".equals(ployTaskBidInfo.data.get(clickPosition).zy_taskaccp_mark)) {

									operBidToNet("1");
								} else {
									operBidToNet("2");
								}
								break;
							case 1:
								operBidToNet("5");
								break;
							case 2:
								operBidToNet("4");
								break;
							}

						}
					});
		}
		// Cancelling closes the dialog without sending any request.
		builder.setNegativeButton("取消操作", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		// The dialog is kept so that operBidToNet can dismiss it once an item is picked.
		dialog = builder.show();
	}

	/**
	 * Takes the row index from the thumbnail's tag and the index of the image tapped. It opens the
	 * pager on that bid's images and then reports the bid as viewed.
	 */
	private void startImagePager(int position, int imageIndex) {
		// The tag holds the row of the list shown; oper "3" below is sent for this bid.
		position = dataIndex(position);
		clickPosition = position;
		// Joins the bid's image URLs with commas, for example three images a, b and c give
		// "a,b,c", the same format the header pager is given. imgall is non-empty here, because
		// thumbnails only show when it has images.
		StringBuffer sb = new StringBuffer();
		sb.append(ployTaskBidInfo.data.get(position).imgall.get(0).zy_taskimg_url);
		for (int i = 1; i < ployTaskBidInfo.data.get(position).imgall.size(); i++) {
			sb.append(",");
			sb.append(ployTaskBidInfo.data.get(position).imgall.get(i).zy_taskimg_url);
		}

		intent = new Intent(TaskManageActivity.this, ImagePagerActivity.class);
		intent.putExtra("image_index", imageIndex);
		intent.putExtra("image_urls", sb.toString());
		intent.putExtra("image_title",
				ployTaskBidInfo.data.get(position).zy_taskaccp_detail);
		intent.putExtra("image_title1",
				ployTaskBidInfo.data.get(position).zy_taskaccp_title);
		startActivityForResult(intent, 1);
		// Sent right after the pager starts, without waiting for the pager result. Its callback
		// marks this bid read locally.
		operBidToNet("3");
	}

}
