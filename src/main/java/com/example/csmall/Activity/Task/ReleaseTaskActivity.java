/*
 * Lets the user fill in a task (title, content, up to four photos, reward, person limit, area and
 * days to finish) and publishes it to the server, or edits an existing task when the starting
 * intent carries a task id. Reward, person limit and finish date each switch between a shown value
 * and an inline EditText, and the keyboard action on one field opens the next (reward, then limit,
 * then the area dialog, then finish date). Photos come from the camera or from ChoosePhotoActivity
 * and are kept in the images list, which drives which of the four slots are filled, show a delete
 * button, or act as the add button. Publishing uploads the images one at a time through a Handler
 * loop that re-enters releaseTask with the time counter as index, gathers the returned values into
 * imageUrls, and then posts the task fields. Both dialogs report back through the IDataCallback
 * callback method.
 */
package com.example.csmall.Activity.Task;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FileAndBitmapUtil;
import com.example.csmall.Util.FileCache;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.model.User;
import com.example.csmall.toolers.Bimp;
import com.example.csmall.toolers.ChooseAreaDialog;
import com.example.csmall.toolers.ChooseHeadPortraitDialog;
import com.example.csmall.toolers.IDataCallback;
import com.example.csmall.toolers.choosephoto.ChoosePhotoActivity;
import com.example.csmall.ui.BaseActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布任务界面
 */
public class ReleaseTaskActivity extends BaseActivity implements
		View.OnClickListener, IDataCallback {
	/**
	 * 标题的输入框
	 */
	private EditText release_task_input_title;
	/**
	 * 内容的输入框
	 */
	private EditText release_task_input_content;
	/**
	 * 切图按钮
	 */
	private ImageView release_task_input_photo4;
	/**
	 * The four photo slots follow a single rule: with n images, slots 1..n show images.get(0..n-1)
	 * and carry the tag "photo", slot n+1 (if n is below 4) is visible with the add drawable, and
	 * later slots are invisible.
	 */
	private ImageView release_task_input_photo1;
	private ImageView release_task_input_photo2;
	private ImageView release_task_input_photo3;
	/**
	 * Each delete button is shown only while its slot holds an image; its click removes that image
	 * from images and shifts the later ones forward.
	 */
	private ImageView release_task_input_photo1_delete;
	private ImageView release_task_input_photo2_delete;
	private ImageView release_task_input_photo3_delete;
	private ImageView release_task_input_photo4_delete;
	/**
	 * 添加图片的容器
	 */
	private LinearLayout release_task_input_photo;
	/**
	 * 金额的显示
	 */
	private TextView release_task_money_reward_show;
	/**
	 * 地区的显示，输入框
	 */
	private TextView release_task_choose_area_show;
	/**
	 * 限制人数的输入框，显示的界面
	 */
	private EditText release_task_limit_number_input;
	/**
	 * Shows the committed person limit with the "人" suffix; releaseTask strips the suffix again
	 * when it builds the request.
	 */
	private TextView release_task_limit_number_show;
	private LinearLayout release_task_money_reward_ll;
	private LinearLayout release_task_limit_number_ll;
	private LinearLayout release_task_finish_date_ll;
	private EditText release_task_money_reward_input;
	/**
	 * 地址栏
	 */
	private LinearLayout release_task_choose_area;
	/**
	 * 完成时间的输入框
	 */
	private EditText release_task_finish_date_input;
	private TextView release_task_finish_date_show;
	/**
	 * Each *_input_rr container holds one inline input; it is made visible while editing and
	 * hidden again when the value is committed to the matching *_ll display row.
	 */
	private RelativeLayout release_task_money_reward_input_rr;
	private RelativeLayout release_task_limit_number_input_rr;
	private RelativeLayout release_task_finish_date_input_rr;
	/**
	 * 金额,人数，时间 拉到直接输入的那边的容器
	 */
	private LinearLayout release_task_money_reward;
	private LinearLayout release_task_limit_number;
	private LinearLayout release_task_finish_date;
	/** 选择头像的dialog */
	private ChooseHeadPortraitDialog dialog;
	/** 选择地区的dialog */
	private ChooseAreaDialog areaDialog;
	private TextView textview_zhuan_jifen;
	private TextView textview_title_text;
	private ImageView top_bar_left_img;
	private ProgressDialog progDialog;

	/** 拍照的requestcode */
	public static final int TAKE_PHOTO = 1;
	/** 从相册选择的request code */
	public static final int PHOTO_ZOOM = 0;
	public static final int PHOTO_RESULT = 2;
	/** intent */
	private Intent intent;
	private View view;
	private String imageDir;
	private View loading_process;
	private TextView loading_process_dialog_tv;
	/**
	 * Target file passed to the camera app; it has to outlive the activity being recreated, so it
	 * is written to and restored from the saved state bundle.
	 */
	private File cameraFile;
	/**
	 * Holds {province, city-or-"不限"} from the area dialog or from the intent when editing;
	 * releaseTask reads it to pick the province and city parameters, and it stays null until one
	 * of those sets it.
	 */
	private String[] areaArrays;
	private BitmapFactory.Options options;
	private ByteArrayOutputStream stream = new ByteArrayOutputStream();
	/** 存储选择的图片 */
	private List<Bitmap> images = new ArrayList<Bitmap>();
	private final int limit = 4;// 限制传4张图

	/** 网络的工具 **/
	private HttpUtils httpUtils;
	private RequestParams params;
	private User.data user;
	/**
	 * Non-null only when editing; it switches the screen to prefilled mode and is appended to the
	 * publish URL.
	 */
	private String taskid;
	private String zy_task_center;
	private String zy_task_title;
	private String zy_task_price;
	private String province;
	private String city;
	private String zy_task_number;
	/**
	 * Comma-separated list of the values returned by each successful image upload, sent as
	 * "imgarrl"; it is reset whenever the publish sequence fails part-way.
	 */
	private StringBuffer imageUrls = new StringBuffer();
	/**
	 * Index of the next image to upload; the Handler bumps it after each success and it goes back
	 * to 0 after most failures, so a new publish attempt starts from the first image.
	 */
	private int time = 0;
	/**
	 * The three inline inputs that dispatchTouchEvent scans for an open edit (tag "0") to commit
	 * when the user taps elsewhere.
	 */
	private List<EditText> editLists = new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView looks up views, and initView must run before
		// getIntentInfo writes prefilled text into them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_task);
		// Restores the camera target path when the activity was recreated while the camera app was
		// open, so the TAKE_PHOTO result can still find the file.
		if (savedInstanceState != null
				&& savedInstanceState.getString("cameraFile") != null) {
			cameraFile = new File(savedInstanceState.getString("cameraFile"));
		}
		user = ((MyApplication) getApplication()).getUser_2();
		// Without a logged-in user the screen opens the login page and finishes; releaseTask also
		// checks user before any request.
		if (user == null) {
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		initView();
		// 获取传递过来的数据
		getIntentInfo();

		// A single HttpUtils is reused for both the image uploads and the final publish request.
		httpUtils = new HttpUtils();
		options = new BitmapFactory.Options();
		options.inSampleSize = 4;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only when a camera capture has been started; onCreate reads the same "cameraFile"
		// key back.
		if (cameraFile != null) {
			outState.putString("cameraFile", cameraFile.getAbsolutePath());
		}
	}

	/**
	 * Loading dialog shared by the whole publish sequence; it is created lazily in releaseTask and
	 * dismissed on every end path and in onDestroy.
	 */
	private Dialog Notifdialog = null;

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a still-showing loading dialog from outliving the activity window.
		super.onDestroy();
		if (Notifdialog != null) {
			Notifdialog.dismiss();
		}

	}

	/**
	 * @Description 获取传递过来的数据
	 */
	private void getIntentInfo() {
		// Every extra is optional; the fields are applied to the views only when taskid is
		// present.
		taskid = this.getIntent().getStringExtra("taskid");
		zy_task_center = this.getIntent().getStringExtra("zy_task_center");
		zy_task_title = this.getIntent().getStringExtra("zy_task_title");
		zy_task_price = this.getIntent().getStringExtra("zy_task_price");
		province = this.getIntent().getStringExtra("province");
		zy_task_number = this.getIntent().getStringExtra("zy_task_number");
		city = this.getIntent().getStringExtra("city");
		if (taskid != null) {
			if (zy_task_center != null) {
				release_task_input_content.setText(zy_task_center);
			}
			if (zy_task_title != null) {
				release_task_input_title.setText(zy_task_title);
			}
			if (zy_task_price != null) {
				// Display formats match what releaseTask parses back: "￥" before the price and "人"
				// after the limit, e.g. price "20" shows as "￥20".
				release_task_money_reward_show.setText("￥" + zy_task_price);
			}
			if (zy_task_number != null) {
				release_task_limit_number_show.setText(zy_task_number + "人");
			}
			if (province != null) {
				release_task_choose_area_show.setText(province);
				// An empty or missing city is stored as "不限", the same marker the area dialog
				// uses, so releaseTask then sends only the province.
				areaArrays = new String[] { province, city == null || city.isEmpty() ? "不限" : city };
			}
			// When both are present the display becomes province followed by city; a lone city is
			// shown as is, but areaArrays stays null, so releaseTask sends "全国" in that case.
			if (city != null) {
				if (province != null) {
					release_task_choose_area_show.setText(province + city);
				} else {
					release_task_choose_area_show.setText(city);
				}
			}
		}
	}

	private void initView() {
		// Looks up every view and wires clicks and editor actions; it sets no values, so it is
		// safe to call before getIntentInfo fills fields.
		release_task_input_title = (EditText) findViewById(R.id.release_task_input_title);
		release_task_input_content = (EditText) findViewById(R.id.release_task_input_content);
		release_task_input_photo = (LinearLayout) findViewById(R.id.release_task_input_photo);
		release_task_money_reward_show = (TextView) findViewById(R.id.release_task_money_reward_show);
		release_task_choose_area_show = (TextView) findViewById(R.id.release_task_choose_area_show);
		release_task_limit_number_show = (TextView) findViewById(R.id.release_task_limit_number_show);
		release_task_finish_date_show = (TextView) findViewById(R.id.release_task_finish_date_show);
		release_task_choose_area = (LinearLayout) findViewById(R.id.release_task_choose_area);
		release_task_finish_date = (LinearLayout) findViewById(R.id.release_task_finish_date);
		release_task_money_reward = (LinearLayout) findViewById(R.id.release_task_money_reward);
		release_task_limit_number = (LinearLayout) findViewById(R.id.release_task_limit_number);

		textview_zhuan_jifen = (TextView) findViewById(R.id.top_bar_right_text);
		textview_title_text = (TextView) findViewById(R.id.top_bar_title);
		top_bar_left_img = (ImageView) findViewById(R.id.top_bar_left_img);
		// 设置文字
		textview_zhuan_jifen.setVisibility(View.VISIBLE);
		textview_zhuan_jifen.setText("发布");
		textview_title_text.setText("发布任务");
		top_bar_left_img.setVisibility(View.VISIBLE);
		top_bar_left_img.setImageResource(R.drawable.btn_back);

		// 图片的点击事件
		release_task_input_photo2_delete = (ImageView) findViewById(R.id.release_task_input_photo2_delete);
		release_task_input_photo1_delete = (ImageView) findViewById(R.id.release_task_input_photo1_delete);
		release_task_input_photo3_delete = (ImageView) findViewById(R.id.release_task_input_photo3_delete);
		release_task_input_photo4_delete = (ImageView) findViewById(R.id.release_task_input_photo4_delete);
		release_task_input_photo4 = (ImageView) findViewById(R.id.release_task_input_photo4);
		release_task_input_photo1 = (ImageView) findViewById(R.id.release_task_input_photo1);
		release_task_input_photo2 = (ImageView) findViewById(R.id.release_task_input_photo2);
		release_task_input_photo3 = (ImageView) findViewById(R.id.release_task_input_photo3);
		release_task_money_reward_ll = (LinearLayout) findViewById(R.id.release_task_money_reward_ll);
		release_task_limit_number_ll = (LinearLayout) findViewById(R.id.release_task_limit_number_ll);
		release_task_finish_date_ll = (LinearLayout) findViewById(R.id.release_task_finish_date_ll);
		release_task_money_reward_input = (EditText) findViewById(R.id.release_task_money_reward_input);
		release_task_limit_number_input = (EditText) findViewById(R.id.release_task_limit_number_input);
		release_task_finish_date_input = (EditText) findViewById(R.id.release_task_finish_date_input);
		release_task_finish_date_input_rr = (RelativeLayout) findViewById(R.id.release_task_finish_date_input_rr);
		release_task_limit_number_input_rr = (RelativeLayout) findViewById(R.id.release_task_limit_number_input_rr);
		release_task_money_reward_input_rr = (RelativeLayout) findViewById(R.id.release_task_money_reward_input_rr);

		// All photo and delete clicks go to onClick, which tells them apart by view id.
		release_task_input_photo1.setOnClickListener(this);
		release_task_input_photo2.setOnClickListener(this);
		release_task_input_photo3.setOnClickListener(this);
		release_task_input_photo4.setOnClickListener(this);

		release_task_input_photo2_delete.setOnClickListener(this);
		release_task_input_photo1_delete.setOnClickListener(this);
		release_task_input_photo3_delete.setOnClickListener(this);
		release_task_input_photo4_delete.setOnClickListener(this);
		release_task_choose_area.setOnClickListener(this);
		release_task_finish_date.setOnClickListener(this);

		// 原来的金额
		release_task_money_reward.setOnClickListener(this);
		release_task_limit_number.setOnClickListener(this);

		top_bar_left_img.setOnClickListener(this);
		textview_zhuan_jifen.setOnClickListener(this);
		// 软键盘完成监听
		editLists.add(release_task_money_reward_input);
		editLists.add(release_task_limit_number_input);
		editLists.add(release_task_finish_date_input);
		release_task_money_reward_input
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// On this action the reward value is committed and the person-limit input
						// is opened next, chaining the fields in order.
						if (actionId == 5) {
							if (!release_task_money_reward_input.getText()
									.toString().trim().equals("")) {
								release_task_money_reward_show.setText("￥"
										+ release_task_money_reward_input
												.getText().toString().trim());
							}
							release_task_money_reward_input_rr
									.setVisibility(View.GONE);
							release_task_money_reward_ll
									.setVisibility(View.VISIBLE);
							// The input is cleared after committing so the next edit starts empty;
							// the shown text is the value of record.
							release_task_money_reward_input.setText("");

							// 逐一显示
							release_task_limit_number_ll
									.setVisibility(View.GONE);
							release_task_limit_number_input_rr
									.setVisibility(View.VISIBLE);
							release_task_limit_number_input.setFocusable(true);
							release_task_limit_number_input
									.setFocusableInTouchMode(true);
							release_task_limit_number_input.requestFocus();

							// Tag "1" marks this input as committed and "0" marks the limit input
							// as open, so a tap outside will commit the limit input through
							// dispatchTouchEvent.
							release_task_money_reward_input.setTag("1");
							release_task_limit_number_input.setTag("0");
							return true;
						}

						return false;
					}
				});
		release_task_limit_number_input
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == 5) {

							// The keyboard is hidden before the area dialog opens, since the next
							// step is a picker rather than a text field.
							closeKeyBoard();

							if (!release_task_limit_number_input.getText()
									.toString().trim().equals("")) {
								release_task_limit_number_show
										.setText(release_task_limit_number_input
												.getText().toString().trim()
												+ "人");
							}
							release_task_limit_number_input_rr
									.setVisibility(View.GONE);
							release_task_limit_number_ll
									.setVisibility(View.VISIBLE);
							release_task_limit_number_input.setText("");
							// Opening the area dialog continues the chain; its String result
							// reaches callback, which then opens the finish-date input.
							chooseAreaDialog();
							release_task_limit_number_input.setTag("1");
							return true;
						}
						return false;
					}
				});
		release_task_finish_date_input
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The finish-date input reacts to a different action id than the other
						// two, and it is the end of the chain, so it opens nothing further.
						if (actionId == 6) {

							closeKeyBoard();

							// A non-blank value becomes the shown "N天" text, e.g. "7" shows as
							// "7天"; releaseTask splits on "天" to send "7".
							if (!release_task_finish_date_input.getText()
									.toString().trim().equals("")) {
								release_task_finish_date_show
										.setText(release_task_finish_date_input
												.getText().toString().trim()
												+ "天");
							}
							release_task_finish_date_input_rr
									.setVisibility(View.GONE);
							release_task_finish_date_ll
									.setVisibility(View.VISIBLE);
							release_task_finish_date_input.setText("");
							release_task_finish_date_input.setTag("1");

							return true;
						}
						return false;
					}
				});

	}

	@Override
	public void onClick(View v) {
		// Routes every click: the three value rows open their inline inputs, the area row opens
		// the picker, the top bar buttons go back or publish, and photo/delete ids manage the
		// image slots.
		switch (v.getId()) {

		// Hides the shown reward, reveals and focuses its input and raises the keyboard; tag "0"
		// records that the edit is open.
		case R.id.release_task_money_reward:
			release_task_money_reward_ll.setVisibility(View.GONE);
			release_task_money_reward_input_rr.setVisibility(View.VISIBLE);
			release_task_money_reward_input.setFocusable(true);
			release_task_money_reward_input.setFocusableInTouchMode(true);
			release_task_money_reward_input.requestFocus();
			openKeyBoard(release_task_money_reward_input);
			release_task_money_reward_input.setTag("0");

			break;

		case R.id.release_task_limit_number:
			// 逐一显示

			release_task_limit_number_ll.setVisibility(View.GONE);
			release_task_limit_number_input_rr.setVisibility(View.VISIBLE);
			release_task_limit_number_input.setFocusable(true);
			release_task_limit_number_input.setFocusableInTouchMode(true);
			release_task_limit_number_input.requestFocus();
			openKeyBoard(release_task_limit_number_input);
			release_task_limit_number_input.setTag("0");

			break;
		// The area can also be picked directly; a choice still moves focus to the finish-date
		// input via callback.
		case R.id.release_task_choose_area:
			chooseAreaDialog();

			break;
		case R.id.release_task_finish_date:
			// 逐一显示
			release_task_finish_date_ll.setVisibility(View.GONE);
			release_task_finish_date_input_rr.setVisibility(View.VISIBLE);
			release_task_finish_date_input.setFocusable(true);
			release_task_finish_date_input.setFocusableInTouchMode(true);
			release_task_finish_date_input.requestFocus();
			openKeyBoard(release_task_finish_date_input);
			release_task_finish_date_input.setTag("0");

			break;
		case R.id.top_bar_left_img:
			finish();
			break;
		// Publishing starts the upload/publish sequence; the keyboard is closed afterwards
		// whatever the validation result.
		case R.id.top_bar_right_text:
			releaseTask();
			closeKeyBoard();
			break;
		// A slot tagged "photo" already holds an image, so a click only opens the picker on the
		// empty add slot.
		case R.id.release_task_input_photo1:

			// 判断图片控件中是否已有图片，没有则添加
			if ((v.getTag() == null) || !v.getTag().toString().equals("photo")) {
				// 添加商品图片
				addPhoto();
			}
			break;
		// Deleting slot 1 shifts later images forward: the remaining images are redrawn into slots
		// 1..n and deletePhote resets the slot after the last one.
		case R.id.release_task_input_photo1_delete:
			// Example with 3 images: remove(0) leaves 2, slot 1 shows the old second image and
			// deletePhote(2) puts the old third into slot 2 and clears slot 3.
			if (images.size() > 1) {
				images.remove(0);
				switch (images.size()) {
				case 1:
					deletePhote(1);
					break;
				case 2:
					release_task_input_photo1.setImageBitmap(images.get(0));
					deletePhote(2);
					break;
				case 3:
					release_task_input_photo1.setImageBitmap(images.get(0));
					release_task_input_photo2.setImageBitmap(images.get(1));
					deletePhote(3);
					break;
				}
			} else {
				// The last image is gone, so slot 1 becomes the add button again and slot 2 is
				// hidden.
				images.remove(0);
				release_task_input_photo1
						.setImageResource(R.drawable.task_add_photo);
				release_task_input_photo2.setVisibility(View.INVISIBLE);
				release_task_input_photo1_delete.setVisibility(View.INVISIBLE);
				release_task_input_photo1.setTag("");
			}
			break;
		case R.id.release_task_input_photo2:

			// 判断图片控件中是否已有图片，没有则添加
			if (v.getTag() == null || !v.getTag().toString().equals("photo")) {
				// 添加商品图片
				addPhoto();
			}
			break;
		case R.id.release_task_input_photo2_delete:

			// With 3 or 4 images the later ones move back one slot; the inner switch only covers
			// sizes 2 and 3 that can result.
			if (images.size() > 2) {
				images.remove(1);
				switch (images.size()) {
				case 2:
					deletePhote(2);
					break;
				case 3:
					release_task_input_photo2.setImageBitmap(images.get(1));
					deletePhote(3);
					break;
				}

			} else {
				// Exactly two images: slot 2 becomes the add button and slot 3 is hidden.
				images.remove(1);
				release_task_input_photo2
						.setImageResource(R.drawable.task_add_photo);
				release_task_input_photo2_delete.setVisibility(View.INVISIBLE);
				release_task_input_photo3.setVisibility(View.INVISIBLE);
				release_task_input_photo2.setTag("");
			}
			break;
		case R.id.release_task_input_photo3:

			// 判断图片控件中是否已有图片，没有则添加
			if (v.getTag() == null || !v.getTag().toString().equals("photo")) {
				// 添加商品图片
				addPhoto();
			}
			break;
		case R.id.release_task_input_photo3_delete:

			// Only with four images is there a later image to move; removing index 2 leaves 3 and
			// deletePhote(3) redraws slot 3 and clears slot 4.
			if (images.size() > 3) {
				images.remove(2);
				switch (images.size()) {
				case 3:
					deletePhote(3);
					break;
				}
			} else {
				// Exactly three images: slot 3 becomes the add button and slot 4 is hidden.
				images.remove(2);
				release_task_input_photo3
						.setImageResource(R.drawable.task_add_photo);
				release_task_input_photo3_delete.setVisibility(View.INVISIBLE);
				release_task_input_photo3.setTag("");
				release_task_input_photo4.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.release_task_input_photo4:

			// 判断图片控件中是否已有图片，没有则添加
			if (v.getTag() == null || !v.getTag().toString().equals("photo")) {
				// 添加商品图片
				addPhoto();
			}
			break;
		// Slot 4 is the last, so nothing moves; it just turns back into the add button.
		case R.id.release_task_input_photo4_delete:
			images.remove(3);
			release_task_input_photo4.setTag("");
			release_task_input_photo4_delete.setVisibility(View.INVISIBLE);
			release_task_input_photo4
					.setImageResource(R.drawable.task_add_photo);
			break;
		}
	}

	/**
	 * 选择省市区的dialog
	 */
	private void chooseAreaDialog() {
		// 初始化dialog
		areaDialog = new ChooseAreaDialog(this, R.style.mystyle, this);
		// The dialog's window is anchored to the bottom, and its width is set to the display width
		// only after show(), once the window attributes exist.
		Window window = areaDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		areaDialog.show(); // 显示对话框
		// 设置宽度
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = areaDialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		areaDialog.getWindow().setAttributes(lp);
	}

	/**
	 * 获取商品图片
	 */
	private void addPhoto() {
		// 初始化dialog
		dialog = new ChooseHeadPortraitDialog(this, R.style.mystyle, this);
		// Same bottom sheet setup as chooseAreaDialog, for the camera/gallery/cancel chooser.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		dialog.show(); // 显示对话框
		// 设置宽度
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Single entry point for both dialogs: constant results from the photo dialog pick camera,
	 * gallery or cancel, and a String result from the area dialog is a "province,city" pair.
	 */
	@Override
	public void callback(Object object) {
		if (object.equals(ChooseHeadPortraitDialog.TAKE_PHOTO)) {// 拍照
			// Photos are written under the "Crop" cache directory; the capture stops with a toast
			// if external storage is not mounted.
			FileCache fileCache = new FileCache(this, "Crop");
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			// 存储照片
			File fileDir = fileCache.getFileCache();
			// 目录不存在则创建
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// A millisecond timestamp names each photo, so repeated captures do not overwrite one
			// another.
			cameraFile = new File(fileDir.getAbsoluteFile() + "/"
					+ System.currentTimeMillis() + ".jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(cameraFile));
			startActivityForResult(intent, TAKE_PHOTO);
			dialog.dismiss();
		}

		// The gallery picker is told how many slots remain, e.g. 1 image already chosen gives
		// limit 4 - 1 = 3.
		if (object.equals(ChooseHeadPortraitDialog.PHOTO_RESULT)) {// 从相册获取
			// 先选择图片张数在回到本界面
			intent = new Intent(this, ChoosePhotoActivity.class);
			intent.putExtra("limit", limit - images.size());
			startActivityForResult(intent, PHOTO_ZOOM);
			dialog.dismiss();
		}

		if (object.equals(3)) {// 取消，作用于拍照和从相册获取照片
			dialog.dismiss();
		}

		/**
		 * 开始获取地区信息
		 */
		if (object instanceof String) {
			// The String is split on a comma and index 1 is read without a length check, so the
			// area dialog's result must contain a comma.
			areaArrays = object.toString().split(",");
			// "不限" as city means the whole province, so only the province is shown; otherwise
			// province and city are joined, e.g. {"A","B"} shows "AB".
			if (areaArrays[1].equals("不限")) {
				release_task_choose_area_show.setText(areaArrays[0]);
			} else {
				release_task_choose_area_show.setText(areaArrays[0]
						+ areaArrays[1]);
			}
			// After an area is chosen the chain continues to the finish-date input, opened and
			// tagged "0" like a click on its row.
			release_task_finish_date_ll.setVisibility(View.GONE);
			release_task_finish_date_input_rr.setVisibility(View.VISIBLE);
			release_task_finish_date_input.setFocusable(true);
			release_task_finish_date_input.setFocusableInTouchMode(true);
			release_task_finish_date_input.requestFocus();
			openKeyBoard(release_task_finish_date_input);
			release_task_finish_date_input.setTag("0");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving images and slots as they were.
		if (resultCode == RESULT_OK) {
			// Gallery result: each path is decoded and appended, and the switch on the new size
			// fills the next slot and reveals the one after it.
			if (requestCode == PHOTO_ZOOM) {
				// 做一些非空判断
				if (data != null && data.getExtras() != null) {
					// 获取图片的路径
					@SuppressWarnings("unchecked")
					ArrayList<String> paths = (ArrayList<String>) data
							.getExtras().getSerializable("paths");
					// Paths are processed in order, so the first selected picture fills the lowest
					// empty slot.
					for (int i = 0; i < paths.size(); i++) {
						// 获取一张图片，同时限制图片的大小，否则如果出现oom，就图片为空
						Bitmap bitmap = null;
						try {
							bitmap = Bimp.revitionImageSize(paths.get(i), this);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// A failed decode is skipped, so it takes no slot.
						if (bitmap == null) {
							continue;
						}
						// Adding before the switch makes images.size() the 1-based slot number,
						// e.g. with 2 images already, the new one makes size 3 and lands in slot
						// 3.
						images.add(bitmap);
						// 显示上一张图片
						switch (images.size()) {
						case 1:
							release_task_input_photo1.setImageBitmap(bitmap);
							release_task_input_photo2.setVisibility(View.VISIBLE);
							release_task_input_photo1_delete
									.setVisibility(View.VISIBLE);
							release_task_input_photo1.setTag("photo");
							break;
						case 2:
							release_task_input_photo2.setImageBitmap(bitmap);
							release_task_input_photo3.setVisibility(View.VISIBLE);
							release_task_input_photo2_delete
									.setVisibility(View.VISIBLE);
							release_task_input_photo2.setTag("photo");
							break;
						case 3:
							release_task_input_photo3.setImageBitmap(bitmap);
							release_task_input_photo4.setVisibility(View.VISIBLE);
							release_task_input_photo3_delete
									.setVisibility(View.VISIBLE);
							release_task_input_photo3.setTag("photo");
							break;
						case 4:
							release_task_input_photo4.setImageBitmap(bitmap);
							release_task_input_photo4_delete
									.setVisibility(View.VISIBLE);
							release_task_input_photo4.setTag("photo");

						}
					}
				}
			}

			// Camera result: the photo is read back from cameraFile, the path handed to the camera
			// intent or restored in onCreate.
			if (requestCode == TAKE_PHOTO) {
				// 获取图片
				Bitmap bitmap = null;
				try {
					bitmap = Bimp.revitionImageSize(cameraFile.toString(), this);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bitmap == null) {
					// A failed decode leaves images and the slots unchanged.
					return;
				}
				images.add(bitmap);

				// Same slot filling as the gallery branch: size n fills slot n, shows its delete
				// button and reveals slot n+1.
				switch (images.size()) {
				case 1:
					release_task_input_photo1.setImageBitmap(bitmap);
					release_task_input_photo2.setVisibility(View.VISIBLE);
					release_task_input_photo1_delete
							.setVisibility(View.VISIBLE);
					release_task_input_photo1.setTag("photo");
					break;
				case 2:
					release_task_input_photo2.setImageBitmap(bitmap);
					release_task_input_photo3.setVisibility(View.VISIBLE);
					release_task_input_photo2_delete
							.setVisibility(View.VISIBLE);
					release_task_input_photo2.setTag("photo");
					break;
				case 3:
					release_task_input_photo3.setImageBitmap(bitmap);
					release_task_input_photo4.setVisibility(View.VISIBLE);
					release_task_input_photo3_delete
							.setVisibility(View.VISIBLE);
					release_task_input_photo3.setTag("photo");
					break;
				case 4:
					release_task_input_photo4.setImageBitmap(bitmap);
					release_task_input_photo4_delete
							.setVisibility(View.VISIBLE);
					release_task_input_photo4.setTag("photo");
					break;
				}
			}

		}
	}

	// 删除照片的处理
	private void deletePhote(int number) {
		// Called after a removal with number equal to the new images.size(); slot number shows the
		// last image, the next slot returns to the add state, and the slot after that (if any) is
		// hidden.
		ImageView photo = null;
		ImageView photo2 = null;
		ImageView photo2_delete = null;
		ImageView photo3 = null;
		// Example number 2: slot 2 shows images.get(1), slot 3 becomes the add button with its
		// delete hidden, and slot 4 is hidden; number 3 has no fourth-next slot, so photo3 stays
		// null.
		switch (number) {
		case 1:
			photo = release_task_input_photo1;
			photo2 = release_task_input_photo2;
			photo2_delete = release_task_input_photo2_delete;
			photo3 = release_task_input_photo3;
			break;
		case 2:
			photo = release_task_input_photo2;
			photo2 = release_task_input_photo3;
			photo2_delete = release_task_input_photo3_delete;
			photo3 = release_task_input_photo4;
			break;
		case 3:
			photo = release_task_input_photo3;
			photo2 = release_task_input_photo4;
			photo2_delete = release_task_input_photo4_delete;
			break;
		}
		photo.setImageBitmap(images.get(number - 1));
		photo2.setImageResource(R.drawable.task_add_photo);
		photo2_delete.setVisibility(View.INVISIBLE);
		photo2.setTag("");
		if (photo3 != null) {
			photo3.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Message code that drives the image upload loop through the Handler.
	 */
	private final int UPLOADIMAGE = 0;

	/*
	处理图片
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread after each successful upload: advancing time and calling
		// releaseTask again uploads the next image or, once all are done, posts the task.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOADIMAGE:
				// time must advance before releaseTask so the next call reads the following image.
				time++;
				releaseTask();
				break;
			}
		}
	};

	/**
	 * 发布任务
	 */
	private void releaseTask() {

		// 发布任务
		if (user == null) {
			// Validation needs a non-blank title, non-blank content and a finish date in either
			// the shown text or the input; failing it only shows a toast.
			Toast.makeText(getApplicationContext(), "请登陆之后再发布任务", 0).show();
		} else if (release_task_input_title.getText() != null
				&& !release_task_input_title.getText().toString().trim()
						.equals("")
				&& release_task_input_content.getText() != null
				&& !release_task_input_content.getText().toString().trim()
						.equals("")
				&& ((release_task_finish_date_show.getText() != null && !release_task_finish_date_show
						.getText().toString().trim().equals(""))
				|| (release_task_finish_date_input.getText() != null && !release_task_finish_date_input
						.getText().toString().trim().equals("")))) {

			// Only title, content and a finish date are required to get here. Reward, person limit
			// and area fall back to defaults or are left out. One loading dialog serves the whole
			// upload loop, which comes back here once per image.
			if (Notifdialog == null || !Notifdialog.isShowing()) {
				// The dialog is reused while it is still showing, so the repeated entries from the
				// upload loop do not stack new dialogs.
				Notifdialog = FunctionUtil.createLoadingDialog(this, "数据加载中..");
				Notifdialog.show();
			}

			// Phase one: while time is below images.size(), one image is sent per call; phase two
			// (the else) sends the task itself. With no images the task is posted at once.
			if (time < images.size()) {
				params = new RequestParams();
				Bitmap bitmap = images.get(time);
				// 保存为文件
				File file = FileAndBitmapUtil.saveBitmapFile(bitmap);
				params.addBodyParameter("image", file);
				// The user's token is sent as "appid" here and as "uid" in the task request.
				params.addBodyParameter("appid", user.getToken());
				httpUtils.send(HttpRequest.HttpMethod.POST, UrlHelper.uploadImage, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								// A transport failure stops the loop but leaves time and imageUrls
								// unchanged, unlike the other failure paths.
								ToastUtil.show(ReleaseTaskActivity.this, "上传失败");
								Notifdialog.dismiss();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(arg0.result);
									// Success is judged by the "msg" field, and the uploaded
									// image's value comes back in the "state" field.
									if (jsonObject.getString("msg").trim()
											.equals("success")) {

										// The first value is appended without a separator, later
										// ones after a comma, e.g. three uploads give "a,b,c".
										if (time == 0) {
											imageUrls.append(jsonObject
													.getString("state"));
										} else {
											imageUrls.append(",");
											imageUrls.append(jsonObject
													.getString("state"));
										}
										// Re-entering through the Handler instead of calling
										// releaseTask directly lets time be advanced in a single
										// place.
										handler.sendEmptyMessage(UPLOADIMAGE);
									} else {
										ToastUtil.show(ReleaseTaskActivity.this,
												"上传失败");
										// A rejected upload clears progress so the next publish
										// attempt re-uploads every image from the start.
										time = 0;
										imageUrls = new StringBuffer();
										Notifdialog.dismiss();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.show(ReleaseTaskActivity.this,
											"上传失败");
									time = 0;
									imageUrls = new StringBuffer();
									Notifdialog.dismiss();
								}

							}
						});
			} else {
				/** 发布任务的具体业务 */
				params = new RequestParams();
				params.addBodyParameter("title", release_task_input_title
						.getText().toString().trim());
				params.addBodyParameter("detail", release_task_input_content
						.getText().toString().trim());

				// 拼凑地址
				if (areaArrays != null
						&& (release_task_choose_area_show.getText() != null && !release_task_choose_area_show
								.getText().toString().trim().equals(""))) {
					// The submitted area comes from areaArrays, set by the area dialog or, when
					// editing, from the task's province and city.
					if (areaArrays[1].equals("不限")) {
						// With "不限" only the province is sent; otherwise province and city go as
						// separate parameters.
						params.addBodyParameter("province", areaArrays[0]);
					} else {
						params.addBodyParameter("province", areaArrays[0]);
						params.addBodyParameter("city", areaArrays[1]);
					}
				} else {
					// No chosen area sends "全国" as the province.
					params.addBodyParameter("province", "全国");
				}

				if (release_task_limit_number_show.getText() != null
						&& !release_task_limit_number_show.getText().toString()
								.trim().equals("")) {
					// The shown "N人" text is cut at "人", e.g. "5人" sends "5"; if nothing was shown
					// or typed, no number is sent.
					params.addBodyParameter(
							"number",
							release_task_limit_number_show.getText()
									.toString().trim().split("人")[0]);
				} else if (release_task_limit_number_input.getText() != null
						&& !release_task_limit_number_input.getText()
								.toString().equals("")) {
					params.addBodyParameter("number",
							release_task_limit_number_input.getText()
									.toString());
				}

				if (release_task_money_reward_show.getText() != null
						&& !release_task_money_reward_show.getText()
								.toString().trim().equals("")) {
					// The shown reward starts with "￥", so index 1 of the split is the amount,
					// e.g. "￥12.5" sends "12.5".
					params.addBodyParameter(
							"price",
							release_task_money_reward_show.getText()
									.toString().trim().split("￥")[1]);
				} else if (release_task_money_reward_input.getText() != null
						&& !release_task_money_reward_input.getText()
								.toString().trim().equals("")) {
					params.addBodyParameter("price",
							release_task_money_reward_input.getText()
									.toString().trim());
				} else {
					// With no reward shown or typed, the price defaults to "0".
					params.addBodyParameter("price", "0");
				}

				// The shown "N天" text is cut at "天"; the raw input is the fallback when nothing
				// was committed.
				if (release_task_finish_date_show.getText() != null
						&& !release_task_finish_date_show.getText().toString()
								.trim().equals("")) {
					params.addBodyParameter(
							"valid",
							release_task_finish_date_show.getText().toString()
									.trim().split("天")[0]);
				} else if (release_task_finish_date_input.getText() != null
						&& !release_task_finish_date_input.getText().toString()
								.equals("")) {
					params.addBodyParameter("valid",
							release_task_finish_date_input.getText().toString()
									.trim());
				}

				params.addBodyParameter("uid", user.getToken());
				params.addBodyParameter("type", "1");

				// The image parameter is left out entirely when no image was uploaded.
				if (!imageUrls.toString().equals("")) {
					params.addBodyParameter("imgarrl", imageUrls.toString());

				}

				// In edit mode the task id is appended to the publish URL as "&taskid=…"; a new
				// task uses the URL unchanged.
				String taskidUrl = "";
				if (taskid != null) {
					taskidUrl = "&taskid="+taskid;
				}
				httpUtils.send(HttpRequest.HttpMethod.POST, UrlHelper.ployReleaseTask
						+ taskidUrl, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A failed publish resets the upload state, so the next attempt uploads
						// all images again.
						time = 0;
						imageUrls = new StringBuffer();
						Notifdialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						// Success is detected by the substring "success" anywhere in the raw
						// response, not by parsing JSON.
						if (arg0.result.contains("success")) {
							Toast.makeText(getApplicationContext(), "上传任务成功", 1)
									.show();
							Notifdialog.dismiss();
							// Result code 10 tells the caller a task was published or updated
							// before this screen closes.
							setResult(10);// 设置结果码，返回前一个页面
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "上传任务失败", 1)
									.show();
							Notifdialog.dismiss();
							time = 0;
							imageUrls = new StringBuffer();
						}

					}
				});

			}

		} else {
			Toast.makeText(getApplicationContext(), "没有填写完数据", 0).show();
		}
	}

	/**
	 * Hides the keyboard for whichever window currently holds focus; peekDecorView can be null
	 * before the window is set up, hence the check.
	 */
	private void closeKeyBoard(){
		view = getWindow().peekDecorView(); // 得到Activity或者dialog的最顶层，
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	/**
	 * @Description: 打开键盘
	 */
	private void openKeyBoard(View v) {
		// Requests the keyboard for the given input; callers focus the view first so the request
		// applies to it.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, 0);
	}

	/**
	 * On a finger-down outside the focused EditText, the keyboard is hidden and any inline input
	 * still open (tag "0") is committed just as its editor action would, but without opening the
	 * next field.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN triggers the check; other actions bypass it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				// Every open input is committed, not just the focused one, so no half-edited field
				// stays visible.
				for (int i = 0; i < editLists.size(); i++) {
					if (editLists.get(i).getTag() != null
							&& editLists.get(i).getTag().equals("0")) {
						// 调用处理方法
						switch (editLists.get(i).getId()) {
						case R.id.release_task_money_reward_input:
							if (!release_task_money_reward_input.getText()
									.toString().trim().equals("")) {
								release_task_money_reward_show.setText("￥"
										+ release_task_money_reward_input
												.getText().toString().trim());
							}
							release_task_money_reward_input_rr
									.setVisibility(View.GONE);
							release_task_money_reward_ll
									.setVisibility(View.VISIBLE);
							release_task_money_reward_input.setText("");
							release_task_money_reward_input.setTag("1");
							break;
						case R.id.release_task_limit_number_input:
							if (!release_task_limit_number_input.getText()
									.toString().trim().equals("")) {
								release_task_limit_number_show
										.setText(release_task_limit_number_input
												.getText().toString().trim()
												+ "人");
							}
							release_task_limit_number_input_rr
									.setVisibility(View.GONE);
							release_task_limit_number_ll
									.setVisibility(View.VISIBLE);
							release_task_limit_number_input.setText("");
							release_task_limit_number_input.setTag("1");
							break;
						case R.id.release_task_finish_date_input:

							if (!release_task_finish_date_input.getText()
									.toString().trim().equals("")) {
								release_task_finish_date_show
										.setText(release_task_finish_date_input
												.getText().toString().trim()
												+ "天");
							}
							release_task_finish_date_input_rr
									.setVisibility(View.GONE);
							release_task_finish_date_ll
									.setVisibility(View.VISIBLE);
							release_task_finish_date_input.setText("");
							release_task_finish_date_input.setTag("1");

							break;
						default:
							break;
						}

					}

				}
			}
			// The down event still goes on to normal dispatch, so the tapped view reacts as usual
			// after the commit.
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			// Non-down events go straight to the window's views and fall back to the activity's
			// onTouchEvent when no view consumes them.
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its
	 * on-screen bounds; a null or non-EditText focus returns false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			// Bounds come from the view's position in the window plus its size, e.g. a 300x50
			// field at (100,200) covers x 100..400 and y 200..250.
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The comparisons are strict, so a touch exactly on an edge counts as outside and
			// hides the keyboard.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

}
