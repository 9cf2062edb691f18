/*
 * Shows the signed-in user's tasks as one list: tasks they published when part is "1", or tasks
 * they accepted when part is "2", filtered by the status code passed as "type" in the launching
 * intent. When a reload is flagged, onResume posts the user's token and type to one of two
 * endpoints, parses the JSON with Gson into a backing list, and sends a Handler message that
 * creates the adapter the first time and only notifies it afterwards. A title search copies
 * matches into separate search lists with their own adapters, and isSearch tells the click handler
 * which list row positions belong to. Tapping a row packs the task's fields into extras for a
 * detail or manage screen started for result, and a returned result code of 10 makes the next
 * onResume reload.
 */
package com.example.csmall.Activity.Task;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.adapter.MyPartTaskAdapter;
import com.example.csmall.adapter.MyTaskInfoAdapter;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.model.PloyMyTask;
import com.example.csmall.model.PloyMyTask.Mytask;
import com.example.csmall.model.PloyPartTaskAll;
import com.example.csmall.model.PloyPartTaskAll.TaskAll;
import com.example.csmall.model.User;
import com.example.csmall.ui.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * One ListView is shared by four adapters (published, accepted, and a search adapter for each),
 * swapped with setAdapter as loads and searches finish.
 */
public class MyTaskInfoActivity extends BaseActivity implements OnClickListener,OnItemClickListener{

	private ListView my_task_info_lv;//该页面的listview
	private EditText edittext_verification_code;
	private MyTaskInfoAdapter infoAdapter;
	private MyTaskInfoAdapter infoSearchAdapter;
	private TextView textview_title_text;
	private ImageView imageview_back_btn,button_order_search;
	//发布的所有任务ploy对象
	private PloyMyTask ployMyTask;
	private PloyPartTaskAll ployPartTaskAll;
	/**
	 * The main adapters are built over these same list objects, and later loads refill them in
	 * place with clear and addAll, then call notifyDataSetChanged instead of building a new
	 * adapter.
	 */
	private List<Mytask> myTasks = new ArrayList<Mytask>();
	private List<Mytask> searchMyTaskData = new ArrayList<Mytask>();
	private List<TaskAll> searchPartTaskData = new ArrayList<TaskAll>();
	private List<TaskAll> partTaskAlls = new ArrayList<TaskAll>();
	//part为1就是获取的是自己发布的任务，如果是2就获取的是自己接的任务
	private String type,part;
	private Intent intent;
	private Gson gson;
	private MyPartTaskAdapter partAdapter;
	private MyPartTaskAdapter partSearchAdapter;
	
	/**
	 * True only while the last non-empty search found matches; onItemClick then reads positions
	 * from the search lists instead of the full lists.
	 */
	private boolean isSearch=false;
	/**
	 * Starts true so the first onResume loads; onResume clears it after checking, and
	 * onActivityResult sets it again when a detail screen returns result code 10.
	 */
	private boolean isResult=true;
	private User.data user;
	
	/**
	 * Messages 1 and 2 follow a successful load of published or accepted tasks; 3 and 4 put the
	 * full list back when the search box is empty.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://发布的任务
				if(infoAdapter==null){
					if(myTasks!=null){
						 infoAdapter = new MyTaskInfoAdapter(MyTaskInfoActivity.this,myTasks,type);
						 my_task_info_lv.setAdapter(infoAdapter);
					}
				}else{
					infoAdapter.notifyDataSetChanged();
				}
				break;

			case 2://接的任务
				if(partAdapter==null){
					if(partTaskAlls!=null){
						 partAdapter = new MyPartTaskAdapter(MyTaskInfoActivity.this,partTaskAlls,type,user.getToken());
					}
					my_task_info_lv.setAdapter(partAdapter);
				}else{
					partAdapter.notifyDataSetChanged();
				}
				break;
			case 3://搜索内容为空时恢复发布的任务列表
				// If no load has finished yet, infoAdapter is still null here and the list is left
				// without an adapter.
				my_task_info_lv.setAdapter(infoAdapter);
				break;
			case 4://搜索内容为空时恢复接的任务列表
				my_task_info_lv.setAdapter(partAdapter);
				break;
			}
		};
	};
	/**
	 * Loading dialog shown for each request; both request callbacks and onDestroy dismiss it.
	 */
	private Dialog Notifdialog = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_task_info);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		gson = new Gson();
		// The launching intent must carry extras with both "type" and "part", and initView parses
		// type with Integer.valueOf, so it must be numeric.
		type = this.getIntent().getExtras().getString("type");
		part = this.getIntent().getExtras().getString("part");
		// May be null; initData sends the user to LoginActivity in that case.
		user = ((MyApplication)getApplication()).getUser_2();
		// Must run after type and part are read, because the title is chosen from them.
		initView();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		if(Notifdialog!=null){
			Notifdialog.dismiss();
		}
	}

	protected void onResume() {
		super.onResume();
		//如果有操作，那么会再次获取数据
		if(isResult){
			initData();
		}
		// Cleared after the check, so coming back from another screen does not reload unless
		// onActivityResult flagged it.
		isResult=false;
	}
	
	/**
	 * 初始化网络的数据
	 */
	private void initData() {
		// With no user, no request is made and this screen is replaced by the login screen.
		if(user == null){
			startActivity(new Intent(MyTaskInfoActivity.this, LoginActivity.class));
			finish();
		}else{
			Notifdialog = FunctionUtil.createLoadingDialog(MyTaskInfoActivity.this, "登录中..");
			Notifdialog.show();
			// part "1" asks ployMyrelTask for published tasks, "2" asks ployMyTakeTask for
			// accepted ones; other values send no request.
			if(part.trim().equals("1")){
				RequestParams params  = new RequestParams();
				params.addBodyParameter("uid", user.getToken());
				params.addBodyParameter("type",type);
				HttpHelper.send(HttpRequest.HttpMethod.POST, UrlHelper.ployMyrelTask, params, new RequestCallBack<String>() {
	
					public void onFailure(HttpException arg0, String arg1) {
						Notifdialog.dismiss();
					}
	
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Notifdialog.dismiss();
						// A reply counts as good only if its raw text contains "success";
						// otherwise the list keeps its previous rows, because clear runs only on
						// this branch.
						if(responseInfo.result.contains("success")){
							myTasks.clear();
							ployMyTask = gson.fromJson(responseInfo.result, PloyMyTask.class);
							myTasks.addAll(ployMyTask.mytask);
							// Adapter creation or refresh happens in handleMessage, case 1.
							handler.sendEmptyMessage(1);
						}
					}
				});
			}else if(part.trim().equals("2")){
				RequestParams params  = new RequestParams();
				params.addBodyParameter("uid", user.getToken());
				params.addBodyParameter("type",type);
				HttpHelper.send(HttpRequest.HttpMethod.POST, UrlHelper.ployMyTakeTask, params, new RequestCallBack<String>() {
	
					public void onFailure(HttpException arg0, String arg1) {
						Notifdialog.dismiss();
					}
	
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Notifdialog.dismiss();
						if(responseInfo.result.contains("success")){
							partTaskAlls.clear();
							ployPartTaskAll = gson.fromJson(responseInfo.result, PloyPartTaskAll.class);
							partTaskAlls.addAll(ployPartTaskAll.taskall);
							handler.sendEmptyMessage(2);
						}
					}
				});
			}
		}
	}

	private void initView() {
		my_task_info_lv = (ListView) findViewById(R.id.my_task_info_lv);
		edittext_verification_code = (EditText) findViewById(R.id.edittext_verification_code);
		textview_title_text = (TextView) findViewById(R.id.top_bar_title);
		imageview_back_btn = (ImageView) findViewById(R.id.top_bar_left_img);
		button_order_search = (ImageView) findViewById(R.id.button_order_search);
		imageview_back_btn.setVisibility(View.VISIBLE);
		imageview_back_btn.setImageResource(R.drawable.btn_back);
		button_order_search.setOnClickListener(this);
		imageview_back_btn.setOnClickListener(this);
		my_task_info_lv.setOnItemClickListener(this);
		// A type outside 1 to 4 matches no case and leaves the layout's title text unchanged.
		if(part.equals("2")){
			switch (Integer.valueOf(type)) {
			case 1:
				textview_title_text.setText("已接受任务");
				break;

			case 2:
				textview_title_text.setText("审核中任务");
				break;
			case 3:
				textview_title_text.setText("审核失败");
				break;
			case 4:
				textview_title_text.setText("审核成功");
				break;
			}
		}else{
			switch (Integer.valueOf(type)) {
			case 1:
				textview_title_text.setText("发布任务审核中");
				break;

			case 2:
				textview_title_text.setText("发布任务审核成功");
				break;
			case 3:
				textview_title_text.setText("发布任务审核失败");
				break;
			case 4:
				textview_title_text.setText("发布任务完成");
				break;
			}
		}
		// The keyboard's search action runs the same search as the search button; returning true
		// marks the action as handled.
		edittext_verification_code.setOnEditorActionListener(new OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					searchTitle();
					return true;
				}
				return false;
			}
		});
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_order_search://搜索
			searchTitle();
			break;
		case R.id.top_bar_left_img://回退
			finish();
			break;
		}
	}
	
	/**
	 * This matches titles by substring against the trimmed input. The search adapter is created
	 * once over searchMyTaskData and refilled in place on later searches; it is shown whenever a
	 * search matches, and with no match the full list is shown again.
	 */
	private void searchTitle() {
		// Whitespace-only input counts as empty and restores the full list through message 3 or 4.
		if(!TextUtils.isEmpty(edittext_verification_code.getText().toString().trim())){
			closeKeyBoard();
			if(part.trim().equals("1")){
				if(myTasks!=null){
					searchMyTaskData.clear();
					for(int i=0;i<myTasks.size();i++){
						// Plain case-sensitive substring match: input "abc" matches the title
						// "xabcx" but not "ABC".
						if(myTasks.get(i).zy_task_title.contains(edittext_verification_code.getText().toString().trim())){
							searchMyTaskData.add(myTasks.get(i));
						}
					}
					if(searchMyTaskData.size()>0){
						if(infoSearchAdapter==null){
							if(myTasks!=null){
								 infoSearchAdapter = new MyTaskInfoAdapter(MyTaskInfoActivity.this,searchMyTaskData,type);
							}
						}else{
							infoSearchAdapter.notifyDataSetChanged();
						}
						my_task_info_lv.setAdapter(infoSearchAdapter);
					}else{
						// With no match the full published list is shown again rather than an
						// empty one.
						my_task_info_lv.setAdapter(infoAdapter);
					}
				}
			}
			// A separate if, not else-if; part holds one value, so at most one of the two branches
			// runs.
			if(part.trim().equals("2")){
				if(partTaskAlls!=null){
					searchPartTaskData.clear();
					for(int i=0;i<partTaskAlls.size();i++){
						if(partTaskAlls.get(i).zy_task_title.contains(edittext_verification_code.getText().toString().trim())){
							searchPartTaskData.add(partTaskAlls.get(i));
						}
					}
					if(searchPartTaskData.size()>0){
						if(partSearchAdapter==null){
							partSearchAdapter = new MyPartTaskAdapter(MyTaskInfoActivity.this,searchPartTaskData,type,user.getToken());
						}else{
							partSearchAdapter.notifyDataSetChanged();
						}
						my_task_info_lv.setAdapter(partSearchAdapter);
					}else{
						my_task_info_lv.setAdapter(partAdapter);
					}
				}
			}
			// The other part's search list is never filled, so only the current part's matches
			// decide this. Example: part "1" with two matching titles gives true, so a tap on row
			// 1 opens searchMyTaskData.get(1); with no matches it is false and row 1 opens the
			// full list's second task.
			isSearch=searchMyTaskData.size()>0||searchPartTaskData.size()>0;
		}else{//如果为空
			if(part.trim().equals("1")){
				handler.sendEmptyMessage(3);
			}else{
				handler.sendEmptyMessage(4);
			}
			isSearch=false;
		}
	}
	
	private View view;
	/**
	 * 关闭键盘事件
	 */
	private void closeKeyBoard() {
		// peekDecorView returns null when the window's decor view has not been created, so nothing
		// is hidden then.
		view = MyTaskInfoActivity.this.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	// 点击非输入框区域，隐藏软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a finger-down, the keyboard is hidden when an EditText has focus and the touch lands
		// outside it, and the event is then dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				closeKeyBoard();
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Edges are strict: for an EditText at left 20 with width 300, x from 21 to 319 keeps the
	 * keyboard, while x of 20 or 320 hides it.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		if(part.trim().equals("1")){
			// Published tasks under review (1) or rejected (3) open the read-only detail screen;
			// approved (2) or finished (4) open the manage screen. ployMyTask.mytask holds the
			// same tasks that the last load copied into myTasks.
			if(type.trim().equals("1")||type.trim().equals("3")){//审核中或审核失败的任务
				if(isSearch){
					startInfoIntent(searchMyTaskData.get(position),TaskInfoActivity.class);
				}else{
					startInfoIntent(ployMyTask.mytask.get(position),TaskInfoActivity.class);
				}
			}
			if(type.trim().equals("2")||type.trim().equals("4")){//待管理任务
				if(isSearch){
					startInfoIntent(searchMyTaskData.get(position),TaskManageActivity.class);
				}else{
					startInfoIntent(ployMyTask.mytask.get(position),TaskManageActivity.class);
				}
			}
		}
		if(part.trim().equals("2")){
			// Accepted tasks open the detail screen for every type.
			if(isSearch){
				startPartIntent(searchPartTaskData.get(position),TaskInfoActivity.class);
			}else{
				// partTaskAlls, not ployPartTaskAll.taskall: the adapter removes deleted rows from it.
				startPartIntent(partTaskAlls.get(position),TaskInfoActivity.class);
			}
			
		}
	}
	
	private void startInfoIntent(Mytask myTask, Class<?> cls) {
		intent = new Intent(this, cls);
		// These are the user's own published tasks, so the publisher's avatar, name and id all
		// come from the signed-in user.
		intent.putExtra("header", user.getAvatar());//发布任务的用户头像
		intent.putExtra("title", myTask.zy_task_title);
		intent.putExtra("name", user.getName());//发布用户名称
		intent.putExtra("connet", myTask.zy_task_center);
		intent.putExtra("price", myTask.zy_task_price);
		// Only the first city and first province are passed on.
		if(myTask.city!=null&&myTask.city.size()>0){
			intent.putExtra("city", myTask.city.get(0));
		}
		intent.putExtra("type", type);
		intent.putExtra("current", myTask.current);
		if(myTask.province!=null&&myTask.province.size()>0){
			intent.putExtra("province", myTask.province.get(0));
		}
		intent.putExtra("alresum", myTask.alresum);
		intent.putExtra("number", myTask.zy_task_number);
		intent.putExtra("time", myTask.zy_task_dateofcomp);
		if(myTask.imgall!=null&&myTask.imgall.size()>0){
			// Image URLs are joined with commas, so three images a, b, c become "a,b,c"; with no
			// images the extra is not set.
			StringBuffer sb = new StringBuffer(myTask.imgall.get(0).zy_taskimg_url);
			for(int i=1;i<myTask.imgall.size();i++){
				sb.append(",");
				sb.append(myTask.imgall.get(i).zy_taskimg_url);
			}
			intent.putExtra("imageUrl", sb.toString());
		}
		intent.putExtra("collection", myTask.zy_task_collection);
		intent.putExtra("taskid", myTask.zy_task_id);
		intent.putExtra("releaseid", user.getToken());
		// onActivityResult checks only the result code, not this request code.
		startActivityForResult(intent, 10);
	}
	
	/**
	 * These are tasks the user accepted, so publisher details come from the task's userinfo, when
	 * it is present.
	 */
	private void startPartIntent(TaskAll myTask, Class<?> cls) {
		intent = new Intent(this, cls);
		if (myTask.userinfo != null) {
			intent.putExtra("header", myTask.userinfo.pt_customer_image);//发布任务的用户头像
		}
		intent.putExtra("title", myTask.zy_task_title);
		if (myTask.userinfo != null) {
			intent.putExtra("name", myTask.userinfo.pt_customer_name);//发布用户名称
		}
		intent.putExtra("connet", myTask.zy_task_center);
		intent.putExtra("price", myTask.zy_task_price);
		if(myTask.city!=null&&myTask.city.size()>0){
			intent.putExtra("city", myTask.city.get(0));
		}
		if(myTask.province!=null&&myTask.province.size()>0){
			intent.putExtra("province", myTask.province.get(0));
		}
		intent.putExtra("alresum", myTask.alresum);
		intent.putExtra("number", myTask.zy_task_number);
		intent.putExtra("time", myTask.zy_task_dateofcomp);
		if(myTask.imgall!=null&&myTask.imgall.size()>0){
			StringBuffer sb = new StringBuffer(myTask.imgall.get(0).zy_taskimg_url);
			for(int i=1;i<myTask.imgall.size();i++){
				sb.append(",");
				sb.append(myTask.imgall.get(i).zy_taskimg_url);
			}
			intent.putExtra("imageUrl", sb.toString());
		}
		// For any type but "1", zy_taskaccp_info must be non-null, since its fields are read
		// without a check. workImageUrl is always set and is an empty string when there are no
		// work images, unlike imageUrl.
		if(!type.equals("1")){//已接受状态没有作品详情
			intent.putExtra("works", "yes");
			intent.putExtra("workDetail", myTask.zy_taskaccp_info.zy_taskaccp_detail);//作品详情
			StringBuffer sb = new StringBuffer();
			if(myTask.zy_taskaccp_info.zy_taskimg_url_data!=null&&myTask.zy_taskaccp_info.zy_taskimg_url_data.size()>0){
				sb.append(myTask.zy_taskaccp_info.zy_taskimg_url_data.get(0).zy_taskimg_url);
				for(int i=1;i<myTask.zy_taskaccp_info.zy_taskimg_url_data.size();i++){
					sb.append(",");
					sb.append(myTask.zy_taskaccp_info.zy_taskimg_url_data.get(i).zy_taskimg_url);
				}
			}
			intent.putExtra("workImageUrl", sb.toString());
			intent.putExtra("workTitle", myTask.zy_taskaccp_info.zy_taskaccp_title);//作品标题
		}
		intent.putExtra("collection", myTask.zy_task_collection);
		intent.putExtra("taskid", myTask.zy_task_id);
		if (myTask.userinfo != null) {
			intent.putExtra("releaseid", myTask.userinfo.pt_customer_id);
		}
		// ctime is read for every type, so zy_taskaccp_info is dereferenced here even when type is
		// "1".
		intent.putExtra("ctime", myTask.zy_taskaccp_info.zy_taskaccp_ctime);
		startActivityForResult(intent, 10);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned result code of 10 flags a reload, which onResume performs when this screen
		// is shown again.
		if(resultCode==10){
			isResult=true;
		}
	}
}
