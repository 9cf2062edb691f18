/*
 * Shows a paged, filterable list of tasks with an image carousel above it, loaded over HTTP and
 * parsed with Gson. The five filter tabs exist twice, once in a fixed bar from the layout and once
 * in a list header, and setTabSelected keeps both sets styled alike. refreshData reads which tab
 * is selected and sends a GET (newest) or a POST carrying an "operate" code, with the shared page
 * number appended to the URL. Page 1 replaces taskList and later pages append to it; the handler
 * then updates the adapter. isSearch makes pull-up continue a title search, and isAccept makes
 * onResume reload from page 1.
 */
package com.example.csmall.Activity.Task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.adapter.TaskAllAdapter;
import com.example.csmall.model.PloyTaskAll;
import com.example.csmall.model.PloyTaskLunBoTu;
import com.example.csmall.model.User;
import com.example.csmall.toolers.ChooseAreaDialog;
import com.example.csmall.toolers.IDataCallback;
import com.example.csmall.toolers.NetworkImageIndicatorView;
import com.example.csmall.ui.BaseActivity;
import com.example.csmall.ui.util.DensityUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务广场
 * 
 */
public class TaskAllActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener2<ListView>, OnItemClickListener,
		IDataCallback {

	private static final String TAG = "TaskAllActivity";

	// 全部
	private PullToRefreshListView ploy_task_all_lv;
	/**
	 * Built in initView over taskList, so the handler normally takes the notify branch rather than
	 * creating a new adapter.
	 */
	private TaskAllAdapter taskAllAdapter;
	// 最新
	private TextView ploy_task_newest;
	// 最热
	private TextView ploy_task_hot;
	// 地区
	private TextView ploy_task_area;
	// 任务价格
	private TextView ploy_task_price;
	// 任务发布者
	private TextView ploy_task_promulgator;
	// 任务轮播图
	private NetworkImageIndicatorView ploy_task_all_vp;

	private ImageView imageview_back_btn;
	private TextView textview_title_text;
	private TextView textview_zhuan_jifen;

	private HttpUtils httpUtils;//网络请求
	/**
	 * Replaced by a fresh RequestParams before each POST, so no body parameters carry over from an
	 * earlier query.
	 */
	private RequestParams params;// 请求文本对象
	private Intent intent;// 意图

	private Gson gson;// 解析对象

	/**
	 * Re-read from the application on every onResume; null means no logged-in user and sends the
	 * top-right button to the login screen.
	 */
	private User.data user;// 用户登录数据

	/**
	 * Set by closeKeyBoard to the decor view, whose window token is needed to hide the keyboard.
	 */
	private View view;// 窗口根视图
	private EditText edittext_verification_code;// 输入框
	private ImageView button_order_search;// 搜索按钮

	/**
	 * Fixed copy of the tab bar, made visible only after the header copy scrolls out of view.
	 */
	private LinearLayout ploy_task_all_click;// 整体标签页

	/**
	 * Search box inside the list header; searchTitle reads this one only when the fixed box is
	 * empty.
	 */
	private EditText edittext_verification_code1;// 输入框
	private ImageView button_order_search1;// 搜索按钮

	// 最新
	private TextView ploy_task_newest1;
	// 最热
	private TextView ploy_task_hot1;
	// 地区
	private TextView ploy_task_area1;
	// 任务价格
	private TextView ploy_task_price1;
	// 任务发布者
	private TextView ploy_task_promulgator1;

	/**
	 * Values for the "operate" body parameter; the newest tab sends none because it uses a plain
	 * GET.
	 */
	private static final String AREA = "3";// 按省市查询
	private static final String HOT = "4";// 最热查询
	private static final String MONEY = "5";// 金额查询
	private static final String PROMULGATOR = "2";// 任务发布者
	private static final String SEARCH = "1";// 名称模糊查询

	/**
	 * An empty string or null means no filter on that level, and refreshData then omits the
	 * parameter.
	 */
	private String areaProvince;// 省
	private String areaCity;// 市

	/**
	 * Sent as "ustype"; the popup sets "1", "3" or "9".
	 */
	private String promulgatorType = "1";// 默认发布者是用户类型
	/**
	 * Sent as "rev": "0" sorts high to low and "1" sorts low to high.
	 */
	private String priceGaoDi = "0";// 默认查询查询金额从高到底 ,0是从高到底

	/**
	 * Order is area, hot, newest, promulgator, price; refreshData scans this list to find the
	 * selected tab.
	 */
	private List<TextView> textList = new ArrayList<TextView>();// 存放所有的标签
	private List<TextView> textList1 = new ArrayList<TextView>();// 存放所有的标签

	/**
	 * 1-based page appended to the task URL and shared by every query type; pull-up increments it
	 * before requesting, and a failed append rolls it back.
	 */
	private int page = 1;

	private PloyTaskLunBoTu ployTaskLunBoTu;
	private PloyTaskAll ployTaskAll;
	/**
	 * Message code for list updates; the carousel uses the literal 3.
	 */
	private final int TASKUPDATE = 1;
	/**
	 * Shared with the adapter, so changes show only after notifyDataSetChanged. Task at index i
	 * sits at list position i + 3.
	 */
	private List<PloyTaskAll.TaskAll> taskList = new ArrayList<PloyTaskAll.TaskAll>();

	/**
	 * Parallel to urlList: entry i of each comes from the same carousel record.
	 */
	private List<String> imageList = new ArrayList<String>();
	private List<String> urlList = new ArrayList<String>();
	/**
	 * Starts true so the first onResume loads data; onActivityResult sets it again on result code
	 * 10.
	 */
	private boolean isAccept = true;// 是否接受返回结果
	/**
	 * Set only by searchTitle, and cleared by pull-down or any tab change, because setTabSelected
	 * resets it.
	 */
	private boolean isSearch = false;// 是否搜索状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ploy_task_all);




        // 设置输入框初始不弹出
		TaskAllActivity.this
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// One client serves the carousel request and all list requests.
		httpUtils = new HttpUtils();//获取网络请求对象
		httpUtils.configCurrentHttpCacheExpiry(0);// 设置请求缓存时间为0 不需要缓存
		gson = new Gson();//获取解析对象
		// initView must run first because it creates the carousel view that handler case 3 fills.
		initView();//初始化视图
		initLunBoTu();//初始化轮播图

	}
	/**
	 * Holds only the most recently created loading dialog; each load replaces the reference, and
	 * the callbacks and onDestroy dismiss whatever it points to.
	 */
	private Dialog Notifdialog = null;// 加载对话框
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Notifdialog != null) {
			Notifdialog.dismiss();
		}
	}

	// 获取轮播图数据
	private void initLunBoTu() {

		// POST with no body; a failure is ignored and the carousel stays empty. A reply counts as
		// successful when the raw text contains "success" anywhere; parsing happens on the
		// callback, and the views are updated through message 3.
		httpUtils
				.send(HttpMethod.POST,
						UrlHelper.ployGetTaskLunBo,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {

							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								if (responseInfo.result.contains("success")) {

									try {
										ployTaskLunBoTu = gson
												.fromJson(responseInfo.result,
														PloyTaskLunBoTu.class);
										handler.sendEmptyMessage(3);
									} catch (JsonSyntaxException jse) {
										// A malformed body is only logged, and no message is sent.
										LogHelper.e(TAG, jse);
									}

								}
							}
						});

	}

	/**
	 * Moves list and carousel updates onto the main looper after the network callbacks have stored
	 * their parsed data.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TASKUPDATE:
				// Creates the adapter only if none exists and there is data; otherwise it re-reads
				// taskList.
				if (taskAllAdapter == null) {
					if (taskList != null && taskList.size() > 0) {
						taskAllAdapter = new TaskAllAdapter(taskList,
								TaskAllActivity.this);
						ploy_task_all_lv.setAdapter(taskAllAdapter);
					}
				} else {
					taskAllAdapter.notifyDataSetChanged();
				}
				break;
			// 轮播图数据已获取
			case 3:
				if (ployTaskLunBoTu != null && ployTaskLunBoTu.data != null
						&& ployTaskLunBoTu.data.size() > 0) {

					// Appends without clearing, so each carousel response adds its images after
					// any already present.
					for (int i = 0; i < ployTaskLunBoTu.data.size(); i++) {
						imageList.add(ployTaskLunBoTu.data.get(i).zy_advertising_img);
						urlList.add(ployTaskLunBoTu.data.get(i).zy_advertising_url);
					}

                    //设置轮播图
					ploy_task_all_vp.setupLayoutByImageUrl(imageList);

				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// 获取用户登录情况
		user = ((MyApplication) getApplication()).getUser_2();
		// 首次进入或详情页返回结果码为10时需要从第一页刷新数据
		if (isAccept) {
			// 从第一页刷新数据
			page = 1;
			// 刷新数据
			refreshData();
		}
		// 将记录值置为默认值
		isAccept = false;
	}

	// 根据选中的标签刷新数据
	private void refreshData() {
		// 获取当前操作类型
		for (int i = 0; i < textList.size(); i++) {
			// Each selected tab sends its own request and opens its own loading dialog;
			// setTabSelected leaves one tab selected per list.
			if (textList.get(i).isSelected()) {
				// 选中情况下进行请求
				switch (textList.get(i).getId()) {
				// 最新
				case R.id.ploy_task_newest:
					// Example: newest tab on page 2 sends a GET to ployGetTask + "2" with isClear
					// false, so results are appended.
					if (page == 1) {
						// 清空原有数据
						getNetData(UrlHelper.ployGetTask + page, true);
					} else {
						// 追加数据
						getNetData(UrlHelper.ployGetTask + page, false);
					}
					break;
				// 最热
				case R.id.ploy_task_hot:
					// 设置请求参数
					params = new RequestParams();// 参数
					params.addBodyParameter("operate", HOT);// 最热查询
					if (page == 1) {
						// 清空原有数据
						postNetData(UrlHelper.ployGetTask + page, params, true);
					} else {
						// 追加数据
						postNetData(UrlHelper.ployGetTask + page, params, false);
					}
					break;
				// 发布者
				case R.id.ploy_task_promulgator:
					// 设置请求参数
					params = new RequestParams();// 参数
					params.addBodyParameter("operate", PROMULGATOR);// 按发布者查询的标识
					params.addBodyParameter("ustype", promulgatorType);// 发布者类型
					if (page == 1) {
						// 清空原有数据
						postNetData(UrlHelper.ployGetTask + page, params, true);
					} else {
						// 追加数据
						postNetData(UrlHelper.ployGetTask + page, params, false);
					}
					break;
				// 地区
				case R.id.ploy_task_area:
					// 设置请求参数
					params = new RequestParams();// 参数
					params.addBodyParameter("operate", AREA);// 按省市查询
					// With "全国" and "不限" both cleared, only operate=3 is sent.
					if (areaProvince != null && !areaProvince.equals("")) {
						params.addBodyParameter("province", areaProvince);// 用户的省
					}
					if (areaCity != null && !areaCity.equals("")) {
						params.addBodyParameter("city", areaCity);// 用户的市
					}
					if (page == 1) {
						// 清空原有数据
						postNetData(UrlHelper.ployGetTask + page, params, true);
					} else {
						// 追加数据
						postNetData(UrlHelper.ployGetTask + page, params, false);
					}
					break;
				// 价格
				case R.id.ploy_task_price:
					// 设置请求参数
					params = new RequestParams();// 参数
					params.addBodyParameter("operate", MONEY);// 金额查询
					// Example: after "low to high" the body is operate=5 and rev=1.
					params.addBodyParameter("rev", priceGaoDi);// 此标识是按照价格走高还是走低
					// 来算的标识：0:从高到底、1：从低到高
					if (page == 1) {
						// 清空原有数据
						postNetData(UrlHelper.ployGetTask + page, params, true);
					} else {
						// 追加数据
						postNetData(UrlHelper.ployGetTask + page, params, false);
					}
					break;

				default:
					break;
				}
				// Shown after the request is sent; the request callback dismisses it through the
				// shared field.
				Notifdialog = FunctionUtil
						.createLoadingDialog(TaskAllActivity.this,"加载中..");
				Notifdialog.show();
			}
		}

	}

	// 初始化视图
	private void initView() {

		// Header holding the second copy of the tabs and search box; it is inflated separately so
		// its views are found through vTabHeader, not the activity.
		View vTabHeader = View.inflate(this, R.layout.item_task_all_header,
				null);

		View vCarousel = View.inflate(this, R.layout.item_tak_all_lunbotu, null);

		ploy_task_all_click = (LinearLayout) findViewById(R.id.ploy_task_all_click);// 整体标签页
		// Hidden at first because the header copy is on screen when the list is at the top.
		ploy_task_all_click.setVisibility(View.INVISIBLE);

		ploy_task_hot = (TextView) findViewById(R.id.ploy_task_hot);
		ploy_task_newest = (TextView) findViewById(R.id.ploy_task_newest);
		ploy_task_promulgator = (TextView) findViewById(R.id.ploy_task_promulgator);
		ploy_task_area = (TextView) findViewById(R.id.ploy_task_area);
		ploy_task_price = (TextView) findViewById(R.id.ploy_task_price);
		ploy_task_all_lv = (PullToRefreshListView) findViewById(R.id.ploy_task_all_lv);

		textview_title_text = (TextView) findViewById(R.id.top_bar_title);
		imageview_back_btn = (ImageView) findViewById(R.id.top_bar_left_img);

		edittext_verification_code = (EditText) findViewById(R.id.edittext_verification_code);// 输入框
		button_order_search = (ImageView) findViewById(R.id.button_order_search);// 搜索按钮

		textview_zhuan_jifen = (TextView) findViewById(R.id.top_bar_right_text);// 顶部右侧文字按钮
		textview_zhuan_jifen.setText("我的");
		textview_zhuan_jifen.setVisibility(View.VISIBLE);
		textview_zhuan_jifen.setOnClickListener(this);

		// Must hold the same tabs in the same order as textList1 for the paired styling.
		textList.add(ploy_task_area);// 地区
		textList.add(ploy_task_hot);// 最热
		textList.add(ploy_task_newest);// 最新
		textList.add(ploy_task_promulgator);// 任务发布者
		textList.add(ploy_task_price);// 任务价格

		textview_title_text.setText("任务");
		imageview_back_btn.setVisibility(View.VISIBLE);
		imageview_back_btn.setImageResource(R.drawable.btn_back);
		imageview_back_btn.setOnClickListener(this);

		ploy_task_hot.setOnClickListener(this);
		ploy_task_newest.setOnClickListener(this);
		ploy_task_promulgator.setOnClickListener(this);
		ploy_task_area.setOnClickListener(this);
		ploy_task_price.setOnClickListener(this);

		// Enables both pull-down (reload page 1) and pull-up (next page), routed to the
		// OnRefreshListener2 methods below.
		ploy_task_all_lv.setMode(Mode.BOTH);
		taskAllAdapter = new TaskAllAdapter(taskList, this);// 任务适配器
		// Carousel is added before the tab header, and onItemClick skips positions 0 to 2 as
		// non-task rows.
		ploy_task_all_lv.getRefreshableView().addHeaderView(vCarousel);// 添加头部
		ploy_task_all_lv.getRefreshableView().addHeaderView(vTabHeader);// 添加头部
		ploy_task_all_lv.setAdapter(taskAllAdapter);
		ploy_task_all_lv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// 滚动事件
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Once the first visible row is 2 or higher, the header tabs are off screen, so
				// the fixed bar takes their place. Typed text is copied across so search input
				// survives the swap.
				if (firstVisibleItem >= 2) {
					if (ploy_task_all_click.getVisibility() != View.VISIBLE) {
						// Aligns the fixed bar horizontally with the list before showing it.
						ploy_task_all_click.scrollTo(
								ploy_task_all_lv.getScrollX(), 0);
						if (edittext_verification_code1.getText() != null
								&& !edittext_verification_code1.getText()
										.toString().equals("")) {
							edittext_verification_code
									.setText(edittext_verification_code1
											.getText().toString());
						}
						ploy_task_all_click.setVisibility(View.VISIBLE);
					}
				} else {
					// Reverse swap: copies the fixed box text back into the header box before
					// hiding the bar.
					if (ploy_task_all_click.getVisibility() != View.INVISIBLE) {
						if (edittext_verification_code.getText() != null
								&& !edittext_verification_code.getText()
										.toString().equals("")) {
							edittext_verification_code1
									.setText(edittext_verification_code
											.getText().toString());
						}
						ploy_task_all_click.setVisibility(View.INVISIBLE);
					}

				}
			}
		});

		ploy_task_all_vp = (NetworkImageIndicatorView) vCarousel
				.findViewById(R.id.ploy_task_all_vp);

		// Same IDs as the fixed bar, so clicks on either copy reach the same onClick case.
		edittext_verification_code1 = (EditText) vTabHeader
				.findViewById(R.id.edittext_verification_code);// 输入框
		button_order_search1 = (ImageView) vTabHeader
				.findViewById(R.id.button_order_search);// 搜索按钮
		ploy_task_hot1 = (TextView) vTabHeader.findViewById(R.id.ploy_task_hot);
		ploy_task_newest1 = (TextView) vTabHeader
				.findViewById(R.id.ploy_task_newest);
		ploy_task_promulgator1 = (TextView) vTabHeader
				.findViewById(R.id.ploy_task_promulgator);
		ploy_task_area1 = (TextView) vTabHeader.findViewById(R.id.ploy_task_area);
		ploy_task_price1 = (TextView) vTabHeader.findViewById(R.id.ploy_task_price);

		textList1.add(ploy_task_area1);// 地区
		textList1.add(ploy_task_hot1);// 最热
		textList1.add(ploy_task_newest1);// 最新
		textList1.add(ploy_task_promulgator1);// 任务发布者
		textList1.add(ploy_task_price1);// 任务价格
		ploy_task_hot1.setOnClickListener(this);
		ploy_task_newest1.setOnClickListener(this);
		ploy_task_promulgator1.setOnClickListener(this);
		ploy_task_area1.setOnClickListener(this);
		ploy_task_price1.setOnClickListener(this);
		button_order_search1.setOnClickListener(this);

		edittext_verification_code1
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean flag = false;// 定义变量

						// 如果按下的是搜索键 执行查询
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// Any new search starts from page 1, which clears the list.
							page = 1;// 刷新第一页数据
							searchTitle();
							flag = true;
						}
						return flag;
					}
				});
		// 初始情况下选中最新标签
		setTabSelected(ploy_task_newest, ploy_task_newest1);
		ploy_task_all_lv.setOnRefreshListener(this);
		imageview_back_btn.setOnClickListener(this);
		ploy_task_all_lv.setOnItemClickListener(this);
		button_order_search.setOnClickListener(this);
		edittext_verification_code
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean flag = false;// 定义变量

						// 如果按下的是搜索键 执行查询
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							page = 1;// 刷新第一页数据
							searchTitle();
							flag = true;
						}
						return flag;
					}
				});

	}

	// 点击事件
	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick");
		switch (v.getId()) {
		// 开始搜索
		case R.id.button_order_search:
			Log.d(TAG, "onClick");
			page = 1;
			searchTitle();
			break;
		// 最新
		case R.id.ploy_task_newest:
			// 选中标签
			setTabSelected(ploy_task_newest, ploy_task_newest1);
			// 刷新第一页数据
			page = 1;
			// 清空原有数据
			getNetData(UrlHelper.ployGetTask + page, true);
			// Bypasses refreshData because the newest case needs no body parameters.
			Notifdialog = FunctionUtil
					.createLoadingDialog(TaskAllActivity.this,"加载中..");
			Notifdialog.show();
			break;
		// 最热
		case R.id.ploy_task_hot:
			// 选中标签
			setTabSelected(ploy_task_hot, ploy_task_hot1);
			// 刷新第一页数据
			page = 1;
			// 设置请求参数
			params = new RequestParams();// 参数
			params.addBodyParameter("operate", HOT);// 最热查询
			// 清空原有数据
			postNetData(UrlHelper.ployGetTask + page, params, true);
			Notifdialog = FunctionUtil
					.createLoadingDialog(TaskAllActivity.this,"加载中..");
			Notifdialog.show();
			break;
		// 发布者
		case R.id.ploy_task_promulgator:
			// 打开标签查询框
			chooseAuthorPopupWindow(v);
			break;
		// 地区
		case R.id.ploy_task_area:
			// 打开地区查询标签
			chooseAreaDialog();
			break;
		// 价格
		case R.id.ploy_task_price:
			// 点击价格打开对话框
			choosePricePopupWindow(v);
			break;
		// 标题按钮
		case R.id.top_bar_left_img:
			finish();
			break;


		case R.id.top_bar_right_text:
			// Uses the user read in onResume, so a login done elsewhere is seen after returning.
			if (user == null) {
				Toast.makeText(TaskAllActivity.this, "亲,必须先登录才能进入我的任务",
						Toast.LENGTH_SHORT).show();
				intent = new Intent(TaskAllActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(TaskAllActivity.this,
						MyTaskAllActivity.class);
				startActivity(intent);
			}

			break;


		default:
			break;
		}
	}

	// 网络请求post
	private void postNetData(String url, RequestParams params,
			final boolean isClear) {
		// 发送POST请求
		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// Undoes the pull-up increment so the same page is asked for again.
						// Example: page 3 fails, page goes back to 2, and the next pull-up
						// requests 3 again.
						if (!isClear) {
							page--;
						}
						Notifdialog.dismiss();
						// 数据刷新完毕
						ploy_task_all_lv.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A non-success reply changes nothing but still ends the refresh and
						// closes the dialog below.
						if (responseInfo.result.contains("success")) {
							ployTaskAll = gson.fromJson(responseInfo.result,
									PloyTaskAll.class);
							// 判断是否清空数据
							if (isClear) {
								// Cleared only after a success reply, so a failed reload keeps the
								// old rows on screen.
								taskList.clear();
							}
							if (ployTaskAll.taskall != null
									&& ployTaskAll.taskall.size() > 0) {
								taskList.addAll(ployTaskAll.taskall);
							} else {
								// An empty page while appending shows "no more data"; page stays
								// at its value, so the next pull-up asks for the page after it.
								if (!isClear) {
									Toast.makeText(
											TaskAllActivity.this
													.getApplicationContext(),
											"没有更多数据", Toast.LENGTH_SHORT)
											.show();
								}
							}
							// The list view is updated through the handler rather than directly in
							// the callback.
							handler.sendEmptyMessage(TASKUPDATE);
						}
						Notifdialog.dismiss();
						// 数据刷新完毕
						ploy_task_all_lv.onRefreshComplete();
					}

				});

	}

	// 网络请求Get
	private void getNetData(String url, final boolean isClear) {
		// 发送GET请求
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				if (!isClear) {
					page--;
				}
				if (Notifdialog != null) {
					Notifdialog.dismiss();
				}
				// 数据刷新完毕
				ploy_task_all_lv.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result.contains("success")) {
					ployTaskAll = gson.fromJson(responseInfo.result,
							PloyTaskAll.class);
					// 判断是否清空数据
					if (isClear) {
						taskList.clear();
					}
					if (ployTaskAll.taskall != null
							&& ployTaskAll.taskall.size() > 0) {
						taskList.addAll(ployTaskAll.taskall);
					} else {
						if (!isClear) {
							Toast.makeText(
									TaskAllActivity.this.getApplicationContext(),
									"没有更多数据", Toast.LENGTH_SHORT).show();
						}

					}
					handler.sendEmptyMessage(TASKUPDATE);
					// 数据刷新完毕
					ploy_task_all_lv.onRefreshComplete();
					if (Notifdialog != null) {
						Notifdialog.dismiss();
					}

				}else{
					if (Notifdialog != null) {
						Notifdialog.dismiss();
					}
					// 数据刷新完毕
					ploy_task_all_lv.onRefreshComplete();
				}
			}
		});

	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always reloads the selected tab from page 1 and leaves search mode, so search
		// results are replaced.
		page = 1;
		isSearch = false;
		refreshData();
	}

	// 上拉加载更多
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before the request; the request callbacks or searchTitle roll it back when
		// nothing is fetched.
		page++;
		if (isSearch) {
			searchTitle();
		} else {
			refreshData();
		}
	}

	// 选中指定标签,取消其它标签的选中状态
	private void setTabSelected(TextView btnSelected, TextView btnSelected1) {
		// Styles both copies of the chosen tab, then clears every other tab in both lists. The
		// lists are compared by view ID, which works because both copies share IDs.
		setTabSelected1(btnSelected);
		setTabSelected1(btnSelected1);
		for (int i = 0; i < textList.size(); i++) {
			if (btnSelected.getId() != textList.get(i).getId()) {
				textList.get(i).setSelected(false);// 不可选中
				textList.get(i).setTextColor(
						getResources().getColor(R.color.ALL_TEXTCOLOR));
				textList.get(i).setCompoundDrawables(null, null, null, null);// 点击其它标签,选中状态消失
				// Any call clears search mode, since the other four tabs always reach this branch;
				// searchTitle sets it again afterwards.
				isSearch = false;
			}
		}

		// 列表头部中的标签
		for (int i = 0; i < textList1.size(); i++) {
			if (btnSelected.getId() != textList1.get(i).getId()) {
				textList1.get(i).setSelected(false);// 不可选中
				textList1.get(i).setTextColor(
						getResources().getColor(R.color.ALL_TEXTCOLOR));
				textList1.get(i).setCompoundDrawables(null, null, null, null);// 点击其它标签,选中状态消失
				isSearch = false;
			}
		}
	}

	// 设置单个标签为选中样式
	private void setTabSelected1(TextView btnSelected) {
		Drawable selectedDrawable = MyApplication.getApplication()
				.getResources()
				.getDrawable(R.drawable.shape_nav_indicator);// 标签的下划线

		// Underline is half the screen width and 3 dp tall. Example: on a 1080 px wide screen it
		// is 540 px wide.
		int screenWidth = DensityUtil.getScreenSize(this)[0];// 获取宽
		screenWidth = screenWidth / 2;// 获取屏幕的一半，这里使用屏幕的一半做为点击线的宽度
		selectedDrawable.setBounds(0, 0, screenWidth,
				DensityUtil.dip2px(this, 3));
		btnSelected.setSelected(true);
		btnSelected.setCompoundDrawables(null, null, null, selectedDrawable);
		btnSelected.setTextColor(getResources().getColor(
				R.color.province_line_border));
	}

	// 条目点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        //跳转到任务详情界面
		if (position > 2) {
			// Converts list position to a taskList index. Example: position 3 opens the first
			// task.
			position = position - 3;
			intent = new Intent(TaskAllActivity.this, TaskInfoActivity.class);
			intent.putExtra("header",
					taskList.get(position).userinfo.pt_customer_image);// 头像
			intent.putExtra("title", taskList.get(position).zy_task_title);// 标题
			intent.putExtra("name",
					taskList.get(position).userinfo.pt_customer_name);// 名字
			intent.putExtra("connet", taskList.get(position).zy_task_center);// 内容
			intent.putExtra("price", taskList.get(position).zy_task_price);// 支付金额
			if (taskList.get(position).city != null
					&& taskList.get(position).city.size() > 0) {
				intent.putExtra("city", taskList.get(position).city.get(0));// 市
			}
			if (taskList.get(position).province != null
					&& taskList.get(position).province.size() > 0) {
				intent.putExtra("province",
						taskList.get(position).province.get(0));// 省
			}
			intent.putExtra("alresum", taskList.get(position).alresum);// 已接受人数
			intent.putExtra("number",
					taskList.get(position).zy_task_number);// 该任务可接受最大人数
			intent.putExtra("time",
					taskList.get(position).zy_task_dateofcomp);// 截至时间
			if (taskList.get(position).imgall != null
					&& taskList.get(position).imgall.size() > 0) {
				// Joins every image URL with commas. Example: three images give "a,b,c"; with no
				// images the extra is not set at all.
				StringBuffer sb = new StringBuffer(taskList.get(position).imgall
						.get(0).zy_taskimg_url);
				for (int i = 1; i < taskList.get(position).imgall.size(); i++) {
					sb.append(",");
					sb.append(taskList.get(position).imgall.get(i).zy_taskimg_url);
				}
				intent.putExtra("imageUrl", sb.toString());// 图片路径
			}
			intent.putExtra("collection",
					taskList.get(position).zy_task_collection);// 收藏量
			intent.putExtra("taskid", taskList.get(position).zy_task_id);// 任务ID
			intent.putExtra("releaseid",
					taskList.get(position).userinfo.pt_customer_id);// 发布者ID

			// The detail screen's result code decides, in onActivityResult, whether the list
			// reloads.
			startActivityForResult(intent, 0);
		}

	}

	// 点击地区的时候打开地址选择对话框
	private void chooseAreaDialog() {
		// The activity is passed as IDataCallback, so the chosen area arrives in callback().
		ChooseAreaDialog areaDialog = new ChooseAreaDialog(this,
				R.style.mystyle, this);
		Window window = areaDialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		// Width is set after show() so the full display width is applied to the shown window.
		areaDialog.show();
		//设置dialog宽度
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		LayoutParams lp = areaDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		areaDialog.getWindow().setAttributes(lp);
	}

	// 地址对话框的回调
	@Override
	public void callback(Object object) {
		// 判断返回类型
		if (object instanceof String) {
			setTabSelected(ploy_task_area, ploy_task_area1);
			page = 1;
			// 选择完毕之后进行更新数据,获取地址的是省,市
			String[] split = object.toString().split(",");
			if (!split[0].equals("全国")) {
				areaProvince = split[0];// 省
			} else {
				areaProvince = "";
			}
			if (!split[1].equals("不限")) {
				areaCity = split[1];// 市
			} else {
				areaCity = "";
			}
			// 根据新的地址刷新数据
			refreshData();
		}
	}

	// 选择发布者
	private void chooseAuthorPopupWindow(View view) {
		final PopupWindow authorPopupWindow = new PopupWindow(this);
		View choose_view = View.inflate(this, R.layout.popupwindow_choose_author, null);// popupWindow显示界面及按钮
        authorPopupWindow.setContentView(choose_view);
        authorPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
        authorPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
        // Tapping the backdrop closes the popup without changing the filter.
        choose_view.findViewById(R.id.popupwindow_rl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				authorPopupWindow.dismiss();
			}
		});

        choose_view.findViewById(R.id.pop_brand).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选中获取品牌
				setTabSelected(ploy_task_promulgator, ploy_task_promulgator1);
				page = 1;
				// Tab is selected before refreshData so the new type is used with the promulgator
				// tab.
				promulgatorType = "3";// 选中品牌类型
				refreshData();// 刷新选中的数据(显示加载对话框)
				authorPopupWindow.dismiss();// 关闭对话框
			}
		});

        choose_view.findViewById(R.id.pop_designer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选中获取设计师
				setTabSelected(ploy_task_promulgator, ploy_task_promulgator1);
				page = 1;
				promulgatorType = "9";// 选中设计师类型
				refreshData();// 刷新选中的数据(显示加载对话框)
				authorPopupWindow.dismiss();// 关闭对话框
			}
		});

        choose_view.findViewById(R.id.pop_user).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选中获取用户
				setTabSelected(ploy_task_promulgator, ploy_task_promulgator1);
				page = 1;
				promulgatorType = "1";// 选中用户类型
				refreshData();// 刷新选中的数据(显示加载对话框)
				authorPopupWindow.dismiss();// 关闭对话框
			}
		});

		// Focusable so the full-screen popup takes touches and key events; the background is a
		// translucent dark fill.
		authorPopupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x50000000);
        authorPopupWindow.setBackgroundDrawable(dw);
        authorPopupWindow.showAtLocation((View) findViewById(R.id.ploy_task_all_ll),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 选择按价格选择
	private void choosePricePopupWindow(View view) {
		final PopupWindow authorPopupWindow = new PopupWindow(this);
		View choose_view = View.inflate(this, R.layout.popupwindow_choose_price, null);
        authorPopupWindow.setContentView(choose_view);
        authorPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
        authorPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
        choose_view.findViewById(R.id.popupwindow_rl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				authorPopupWindow.dismiss();
			}
		});

        // Same pattern as the promulgator popup, but it sets the sort direction for the price tab.
        choose_view.findViewById(R.id.pop_price_gao_di).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 按价格从高到低
				setTabSelected(ploy_task_price, ploy_task_price1);
				page = 1;
				priceGaoDi = "0";// 从高到低
				refreshData();// 刷新选中的数据(显示加载对话框)
				authorPopupWindow.dismiss();// 关闭对话框
			}
		});

        choose_view.findViewById(R.id.pop_price_di_gao).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 按价格从低到高
				setTabSelected(ploy_task_price, ploy_task_price1);
				page = 1;
				priceGaoDi = "1";// 从低到高
				refreshData();// 刷新选中的数据(显示加载对话框)
				authorPopupWindow.dismiss();// 关闭对话框
			}
		});

		authorPopupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x50000000);
        authorPopupWindow.setBackgroundDrawable(dw);
        authorPopupWindow.showAtLocation((View) findViewById(R.id.ploy_task_all_ll),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}


	// 搜索标题的请求
	private void searchTitle() {
		// The fixed box wins when both boxes have text. If both are empty, it shows a prompt,
		// stops the pull indicator and undoes a pull-up page increment.
		if (TextUtils.isEmpty(edittext_verification_code.getText().toString()
				.trim())) {
			if (TextUtils.isEmpty(edittext_verification_code1.getText()
					.toString().trim())) {
				Toast.makeText(this.getApplicationContext(), "请输入搜索内容",
						Toast.LENGTH_SHORT).show();
				ploy_task_all_lv.onRefreshComplete();
				if (page > 1) {
					page--;
				}
				return;
			}
		}
		// 开始搜索之前关闭输入框
		closeKeyBoard();
		Notifdialog = FunctionUtil
				.createLoadingDialog(TaskAllActivity.this,"搜索中..");
		Notifdialog.show();
		// 设置请求参数
		params = new RequestParams();// 参数
		// Code 1 with "title" asks for a fuzzy title match; page 1 replaces the list and later
		// pages append.
		params.addBodyParameter("operate", SEARCH);// 名称模糊查询的标识

		if (!TextUtils.isEmpty(edittext_verification_code.getText().toString()
				.trim())) {
			params.addBodyParameter("title", edittext_verification_code
					.getText().toString().trim());// 模糊查询的内容
		} else {
			params.addBodyParameter("title", edittext_verification_code1
					.getText().toString().trim());// 模糊查询的内容
		}

		if (page == 1) {
			// 清空原有数据
			postNetData(UrlHelper.ployGetTask + page, params, true);
		} else {
			// 追加数据
			postNetData(UrlHelper.ployGetTask + page, params, false);
		}
		// Must come before isSearch is set, because setTabSelected clears isSearch; the newest tab
		// is only highlighted here and not requested.
		setTabSelected(ploy_task_newest, ploy_task_newest1);
		isSearch = true;
	}

	// 关闭软键盘
	private void closeKeyBoard() {
		// peekDecorView returns null if the window has no decor yet; then nothing is hidden.
		view = getWindow().peekDecorView();// 获取窗口根视图
		if (view != null) {

			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);

		}
	}

	/**
	 * 按下时若触点不在当前获得焦点的输入框内,则关闭软键盘.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 获取动作
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Checked only on press-down, so a drag that starts inside the focused box keeps the
			// keyboard open.
			View v = getCurrentFocus(); // 当前获得焦点的控件
			if (isShouldHideInput(v, ev)) {
				closeKeyBoard(); // 关闭软键盘
			}
			return super.dispatchTouchEvent(ev); // 交由父元素接受
		}
		// Non-down events go to the window first, and onTouchEvent runs only when the window does
		// not consume them.
		return getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev); // 窗口未处理时交给onTouchEvent
	}

	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l); // 获取控件在窗口中的位置, 返回控件左上角
			// Bounds in window coordinates; a point exactly on an edge counts as outside, so the
			// keyboard hides.
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false; // 点击EdTitle不隐藏键盘.
			} else
				return true; // 隐藏键盘;
		}
		// Also returns false when nothing has focus, so touches then never close the keyboard.
		return false; // 焦点不在输入框时不隐藏
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onResume runs after this on return, so code 10 triggers a reload from page 1 and any
		// other code keeps the current list.
		if (resultCode == 10) {
			isAccept = true;
		}
	}

}
