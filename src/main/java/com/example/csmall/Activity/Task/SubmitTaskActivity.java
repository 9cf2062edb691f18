/*
 * Lets a logged-in user submit a finished task: a title, a body text, three short fields edited
 * inline, and up to four photos taken with the camera or picked from a gallery screen. Each of the
 * three fields switches between a display row and an input row. The tag "0" on an input marks it
 * open and "1" marks it committed. The keyboard Next/Done keys or a tap outside the focused
 * EditText copy the typed text into the display row. Photos are kept in order in images and
 * mirrored into four ImageView slots, where a filled slot is tagged "photo" and the slot after the
 * last filled one acts as the add button. Submitting uploads the photos one at a time through
 * handler and submitTask, collecting the returned URLs in imageUrls and indexing with time, then
 * posts the form with the comma-joined URLs.
 */
package com.example.csmall.Activity.Task;

import android.app.Activity;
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
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.model.User;
import com.example.csmall.toolers.Bimp;
import com.example.csmall.toolers.ChooseHeadPortraitDialog;
import com.example.csmall.toolers.IDataCallback;
import com.example.csmall.toolers.ToastProUtils;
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
 * 提交任务
 * 
 */
public class SubmitTaskActivity extends BaseActivity implements
		View.OnClickListener, IDataCallback {
	private EditText submit_task_input_content; // 任务心得
	private EditText release_task_input_title; // 心得标题
	/**
	 * Its text is copied into submit_task_name_show and posted as the name parameter.
	 */
	private EditText release_task_money_reward_input; // 任务报酬编辑
	/**
	 * Its text is copied into submit_task_contact_show and posted as the tel parameter.
	 */
	private EditText release_task_limit_number_input; // 任务联系人编辑
	/**
	 * Its text is copied into submit_task_qq_show and posted as the qq parameter.
	 */
	private EditText release_task_finish_date_input; // 任务联系方式编辑
	private TextView textview_title_text;
	/**
	 * Committed value of release_task_money_reward_input; submitTask prefers it over the raw input
	 * when building the form.
	 */
	private TextView submit_task_name_show; // 任务报酬显示
	private TextView submit_task_contact_show; // 任务联系人显示
	private TextView submit_task_qq_show; // 任务联系方式显示
	private ImageView release_task_input_photo1; // 图片1
	private ImageView release_task_input_photo2; // 图片2
	private ImageView release_task_input_photo3; // 图片3
	private ImageView release_task_input_photo4; // 图片4
	private ImageView top_bar_left_img;
	private ImageView release_task_input_photo1_delete; // 删除图片1
	private ImageView release_task_input_photo2_delete; // 删除图片2
	private ImageView release_task_input_photo3_delete; // 删除图片3
	private ImageView release_task_input_photo4_delete; // 删除图片4
	private LinearLayout submit_task_name;
	private LinearLayout submit_task_contact;
	private LinearLayout submit_task_qq;
	private View loading_process;
	private TextView loading_process_dialog_tv;
	private LinearLayout release_task_money_reward_ll; // 任务报酬
	private LinearLayout release_task_limit_number_ll; // 任务联系人
	private LinearLayout release_task_finish_date_ll; // 任务联系方式
	private RelativeLayout release_task_finish_date_input_rr; // 任务联系方式编辑
	private RelativeLayout release_task_limit_number_input_rr; // 任务联系人编辑
	private RelativeLayout release_task_money_reward_input_rr; // 任务报酬编辑
	/**
	 * With inSampleSize 4, a decode through these options returns a quarter of each dimension, so
	 * 4000x3000 becomes 1000x750, a sixteenth of the pixels.
	 */
	private BitmapFactory.Options options;
	private ByteArrayOutputStream stream = new ByteArrayOutputStream();
	/**
	 * Chosen photos in slot order; its size, 0 to 4, decides which slot the next photo fills and
	 * how many more the gallery picker may return.
	 */
	private List<Bitmap> images = new ArrayList<Bitmap>();
	private Intent intent;
	/**
	 * Request code for the gallery picker, whose result is a list of file paths.
	 */
	public static final int PHOTO_ZOOM = 0;
	/**
	 * Request code for the camera, whose result is read back from the file named by imageDir.
	 */
	public static final int TAKE_PHOTO = 1;
	public static final int PHOTO_RESULT = 2;
	/**
	 * Set to a fixed file name in callback before the camera starts, and read again in
	 * onActivityResult to find the captured image.
	 */
	private String imageDir; // 拍照的图片
	private Button submit_task_submit;
	/**
	 * Read from the launching intent and posted unchanged as accpid.
	 */
	private String accpid; // 任务车ID
	private ProgressDialog progDialog;
	/**
	 * Recreated each time an empty photo slot is tapped; every branch of callback dismisses it.
	 */
	private ChooseHeadPortraitDialog dialog; // 图片弹框
	private View view;
	/**
	 * Maximum number of photos; callback passes limit minus images.size() to the picker, e.g. 4 -
	 * 1 = 3 more.
	 */
	private final int limit = 4;
	/**
	 * Comma-joined URLs returned by image uploads, in upload order, e.g. "u1,u2"; replaced with a
	 * new buffer after the final post or a failed upload response.
	 */
	private StringBuffer imageUrls = new StringBuffer();
	private HttpUtils httpUtils;
	/**
	 * Rebuilt for every request, so each image upload and the final form start with fresh
	 * parameters.
	 */
	private RequestParams params;
	/**
	 * Logged-in user from the application; its token is sent as appid for image uploads and as uid
	 * for the task form.
	 */
	private User.data user;
	/**
	 * Index of the next photo to upload, which is also the count already uploaded; submitTask
	 * posts the form once it equals images.size().
	 */
	private int time = 0; // 记录上传图片次数

	/**
	 * The three inline inputs that dispatchTouchEvent checks for the open tag "0".
	 */
	private List<EditText> editLists = new ArrayList<EditText>(); // 获取焦点的编辑框

	/**
	 * Message code that handler reacts to after a photo upload succeeds.
	 */
	private final int UPLOADIMAGE = 0; // 上传图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_task);
		user = ((MyApplication) getApplication()).getUser_2();
		// finish() does not return from onCreate, so the views below are still bound and prefilled
		// even when the login screen is launched.
		if (user == null) {
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		accpid = getIntent().getStringExtra("accpid");

		initView();
		getIntentInfo();

		// One HttpUtils instance serves both the photo uploads and the final form post.
		httpUtils = new HttpUtils();
		options = new BitmapFactory.Options(); // 图片打开的配置
		options.inSampleSize = 4; // 压缩为四分之一，节省内存
	}

	/**
	 * Prefills body and title from the intent extras; TextUtils.isEmpty also covers null, so any
	 * extra with at least one character is applied.
	 */
	private void getIntentInfo() {
		String zy_task_center = getIntent().getStringExtra("zy_task_center");
		String zy_task_title = getIntent().getStringExtra("zy_task_title");

		if (zy_task_center != null && !TextUtils.isEmpty(zy_task_center)) {
			submit_task_input_content.setText(zy_task_center);
		}
		if (zy_task_title != null && !TextUtils.isEmpty(zy_task_title)) {
			release_task_input_title.setText(zy_task_title);
		}
	}

	/**
	 * Binds the views, routes every click to onClick, and chains the three inline editors by
	 * keyboard action: the first field's Next opens the second, the second's Next opens the third,
	 * and the third's Done hides the keyboard.
	 */
	private void initView() {
		submit_task_input_content = (EditText) findViewById(R.id.release_task_input_content);
		release_task_input_title = (EditText) findViewById(R.id.release_task_input_title);
		submit_task_name_show = (TextView) findViewById(R.id.release_task_money_reward_show);
		submit_task_contact_show = (TextView) findViewById(R.id.release_task_limit_number_show);
		submit_task_qq_show = (TextView) findViewById(R.id.release_task_finish_date_show);
		submit_task_qq = (LinearLayout) findViewById(R.id.release_task_finish_date);
		submit_task_name = (LinearLayout) findViewById(R.id.release_task_money_reward);
		submit_task_contact = (LinearLayout) findViewById(R.id.release_task_limit_number);
		textview_title_text = (TextView) findViewById(R.id.top_bar_title);
		top_bar_left_img = (ImageView) findViewById(R.id.top_bar_left_img);
		submit_task_submit = (Button) findViewById(R.id.submit_task_submit);
		textview_title_text.setText("任务提交");
		top_bar_left_img.setVisibility(View.VISIBLE);
		top_bar_left_img.setImageResource(R.drawable.btn_back);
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

		release_task_input_photo1.setOnClickListener(this);
		release_task_input_photo2.setOnClickListener(this);
		release_task_input_photo3.setOnClickListener(this);
		release_task_input_photo4.setOnClickListener(this);
		release_task_input_photo2_delete.setOnClickListener(this);
		release_task_input_photo1_delete.setOnClickListener(this);
		release_task_input_photo3_delete.setOnClickListener(this);
		release_task_input_photo4_delete.setOnClickListener(this);
		submit_task_qq.setOnClickListener(this);
		submit_task_name.setOnClickListener(this);
		submit_task_contact.setOnClickListener(this);
		top_bar_left_img.setOnClickListener(this);
		submit_task_submit.setOnClickListener(this);

		// 监听发布任务编辑焦点
		editLists.add(release_task_money_reward_input);
		editLists.add(release_task_limit_number_input);
		editLists.add(release_task_finish_date_input);

		// 监听键盘回车键 ，报酬
		release_task_money_reward_input
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Next commits this field and opens the second editor; other actions
						// return false so the input method handles them itself.
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							// Blank input leaves the earlier display text in place, so pressing
							// Next without typing keeps the old value.
							if (!release_task_money_reward_input.getText()
									.toString().trim().equals("")) {
								submit_task_name_show.setText(release_task_money_reward_input
										.getText().toString().trim());
							}
							release_task_money_reward_input_rr
									.setVisibility(View.GONE);
							release_task_money_reward_ll
									.setVisibility(View.VISIBLE);
							// The input is cleared after copying, so submitTask later finds the
							// value in the display row, not the input.
							release_task_money_reward_input.setText("");

							release_task_limit_number_ll
									.setVisibility(View.GONE);
							release_task_limit_number_input_rr
									.setVisibility(View.VISIBLE);
							release_task_limit_number_input.setFocusable(true);
							release_task_limit_number_input
									.setFocusableInTouchMode(true);
							release_task_limit_number_input.requestFocus(); // 获得焦点
							// Marks this editor committed and the next one open, so a later
							// outside tap in dispatchTouchEvent commits only the second field.
							release_task_money_reward_input.setTag("1");
							release_task_limit_number_input.setTag("0");
							return true;
						}
						return false;
					}
				});

		// 监听键盘回车键 ，联系人
		release_task_limit_number_input
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Same Next handling as the reward input one step further: commits the
						// contact field and opens the third editor.
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							if (!release_task_limit_number_input.getText()
									.toString().trim().equals("")) {
								submit_task_contact_show.setText(release_task_limit_number_input
										.getText().toString().trim());
							}
							release_task_limit_number_input_rr
									.setVisibility(View.GONE);
							release_task_limit_number_ll
									.setVisibility(View.VISIBLE);
							release_task_limit_number_input.setText("");
							release_task_limit_number_input.setTag("1");

							release_task_finish_date_ll
									.setVisibility(View.GONE);
							release_task_finish_date_input_rr
									.setVisibility(View.VISIBLE);
							release_task_finish_date_input.setFocusable(true);
							release_task_finish_date_input
									.setFocusableInTouchMode(true);
							release_task_finish_date_input.requestFocus(); // 获得焦点
							release_task_finish_date_input.setTag("0");
							return true;
						}
						return false;
					}
				});

		// 监听键盘回车键 ，联系方式
		release_task_finish_date_input
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Done ends the chain, so it hides the keyboard and only commits; no
						// further editor opens.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							closeKeyBoard();
							if (!release_task_finish_date_input.getText()
									.toString().trim().equals("")) {
								submit_task_qq_show.setText(release_task_finish_date_input
										.getText().toString().trim());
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

	/**
	 * Photo slots open the chooser only when empty. Delete buttons shift the photos and slots
	 * left. The three rows open their inline editors, and submit starts the upload chain.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.release_task_input_photo1: // 任务图片1
			// A slot tagged "photo" already shows an image, so tapping it does nothing; the
			// add-button slot has a null or empty tag and opens the chooser.
			if (v.getTag() == null || !v.getTag().toString().equals("photo")) {
				addPhoto();
			}
			break;
		case R.id.release_task_input_photo2: // 任务图片2
			if (v.getTag() == null || !v.getTag().toString().equals("photo")) {
				addPhoto();
			}
			break;
		case R.id.release_task_input_photo3: // 任务图片3
			if (v.getTag() == null || !v.getTag().toString().equals("photo")) {
				addPhoto();
			}
			break;
		case R.id.release_task_input_photo4: // 任务图片4
			if (v.getTag() == null || !v.getTag().toString().equals("photo")) {
				addPhoto();
			}
			break;
		case R.id.release_task_input_photo1_delete: // 删除图片1
			// Deleting slot 1 shifts every later photo one slot left. E.g. with 3 photos, removing
			// index 0 leaves 2; slot 1 gets the new first photo, and deletePhote(2) puts the
			// second into slot 2 and turns slot 3 into the add button.
			if (images.size() > 1) { // 选择了2张以上图片后
				images.remove(0);
				switch (images.size()) { // 还剩余图片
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
				default:
					break;
				}
			} else { // 只选择了1张图片
				// Slot 1 held the only photo, so it becomes the add button again and slot 2, the
				// former add button, is hidden.
				images.remove(0);
				release_task_input_photo1.setImageResource(R.drawable.task_add_photo);
				release_task_input_photo2.setVisibility(View.INVISIBLE);
				release_task_input_photo1_delete.setVisibility(View.INVISIBLE);
				release_task_input_photo1.setTag("");
			}
			break;
		case R.id.release_task_input_photo2_delete: // 删除图片2
			// Same shift starting at slot 2. With 4 photos, removing index 1 leaves 3; slot 2
			// takes the old third photo, and deletePhote(3) moves the old fourth into slot 3 and
			// frees slot 4.
			if (images.size() > 2) { // 选择了3张以上图片后
				images.remove(1);
				switch (images.size()) { // 还剩余图片
				case 2:
					deletePhote(2);
					break;
				case 3:
					release_task_input_photo2.setImageBitmap(images.get(1));
					deletePhote(3);
					break;
				default:
					break;
				}
			} else { // 只选择了2张图片
				// Slot 2 held the last photo, so it reverts to the add button and slot 3 is
				// hidden.
				images.remove(1);
				release_task_input_photo2.setImageResource(R.drawable.task_add_photo);
				release_task_input_photo2_delete.setVisibility(View.INVISIBLE);
				release_task_input_photo3.setVisibility(View.INVISIBLE);
				release_task_input_photo2.setTag("");
			}
			break;
		case R.id.release_task_input_photo3_delete: // 删除图片3
			// Only a fourth photo can follow slot 3, so the only remaining case is 3 left:
			// deletePhote(3) moves it into slot 3 and frees slot 4.
			if (images.size() > 3) { // 选择了4张以上图片后
				images.remove(2);
				switch (images.size()) { // 还剩余图片
				case 3:
					deletePhote(3);
					break;
				default:
					break;
				}
			} else { // 只选择了3张图片
				images.remove(2);
				release_task_input_photo3.setImageResource(R.drawable.task_add_photo);
				release_task_input_photo3_delete.setVisibility(View.INVISIBLE);
				release_task_input_photo3.setTag("");
				release_task_input_photo4.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.release_task_input_photo4_delete: // 删除图片4
			// Slot 4 is the last slot, so nothing shifts; it reverts to the add button and stays
			// visible.
			images.remove(3);
			release_task_input_photo4.setTag("");
			release_task_input_photo4_delete.setVisibility(View.INVISIBLE);
			release_task_input_photo4
					.setImageResource(R.drawable.task_add_photo);
			break;
		// Opening an editor hides the display row, shows the input row and raises the keyboard on
		// it; tag "0" lets dispatchTouchEvent commit it when the user taps elsewhere.
		case R.id.release_task_money_reward: // 任务报酬
			release_task_money_reward_ll.setVisibility(View.GONE);
			release_task_money_reward_input_rr.setVisibility(View.VISIBLE);
			release_task_money_reward_input.setFocusable(true);
			release_task_money_reward_input.setFocusableInTouchMode(true);
			release_task_money_reward_input.requestFocus(); // 获得焦点
			openKeyBoard(release_task_money_reward_input); // 弹出键盘
			release_task_money_reward_input.setTag("0");
			break;
		case R.id.release_task_limit_number: // 任务联系
			release_task_limit_number_ll.setVisibility(View.GONE);
			release_task_limit_number_input_rr.setVisibility(View.VISIBLE);
			release_task_limit_number_input.setFocusable(true);
			release_task_limit_number_input.setFocusableInTouchMode(true);
			release_task_limit_number_input.requestFocus(); // 获得焦点
			openKeyBoard(release_task_limit_number_input); // 弹出键盘
			release_task_limit_number_input.setTag("0");
			break;
		case R.id.release_task_finish_date: // 任务联系方式
			release_task_finish_date_ll.setVisibility(View.GONE);
			release_task_finish_date_input_rr.setVisibility(View.VISIBLE);
			release_task_finish_date_input.setFocusable(true);
			release_task_finish_date_input.setFocusableInTouchMode(true);
			release_task_finish_date_input.requestFocus(); // 获得焦点
			openKeyBoard(release_task_finish_date_input); // 弹出键盘
			release_task_finish_date_input.setTag("0");
			break;
		case R.id.submit_task_submit: // 提交
			// The button stays disabled during the whole upload chain. submitTask re-enables it
			// when validation fails, and its callbacks re-enable it on errors or after the final
			// response.
			submit_task_submit.setEnabled(false);
			submitTask();
			closeKeyBoard(); // 关闭键盘
			break;
		case R.id.top_bar_left_img: // 返回按钮
			finish();
			break;
		default:
			break;
		}
	}

	// 添加图片
	private void addPhoto() {
		// Shows the photo-source dialog at the bottom of the screen, with this activity as its
		// IDataCallback, so the user's choice arrives in callback; its width is widened to the
		// full display width after show().
		dialog = new ChooseHeadPortraitDialog(SubmitTaskActivity.this,
				R.style.mystyle, this);
		Window window = dialog.getWindow();
		// 设置显示位置和动画
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		dialog.show();

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        lp.width = d.getWidth();    // 宽度为屏幕全宽
        dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Receives the dialog's choice: camera, gallery picker, or 3 for cancel.
	 */
	@Override
	public void callback(Object object) {
		// 拍照
		if (object.equals(ChooseHeadPortraitDialog.TAKE_PHOTO)) {
			// Each capture targets the same file in the ygbh folder on external storage, so a new
			// photo overwrites the previous capture; mkdirs creates that folder when it is absent.
			imageDir = "temp.jpg";
			new File(Environment.getExternalStorageDirectory() + "/ygbh").mkdirs();
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory().toString()
							+ "/ygbh", imageDir)));
			startActivityForResult(intent, TAKE_PHOTO);
			dialog.dismiss();
		}
		// 相册
		if (object.equals(ChooseHeadPortraitDialog.PHOTO_RESULT)) {
			intent = new Intent(SubmitTaskActivity.this,
					ChoosePhotoActivity.class);
			// The picker is told how many photos still fit, e.g. 4 - 3 = 1 when three slots are
			// filled.
			intent.putExtra("limit", limit - images.size());
			startActivityForResult(intent, PHOTO_ZOOM);
			dialog.dismiss();
		}
		// 取消
		if (object.equals(3)) {
			dialog.dismiss();
		}
	}

	/**
	 * 图片选择回掉
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled camera, change nothing.
		if (resultCode == Activity.RESULT_OK) {
			// 从图库选择照片
			if (requestCode == PHOTO_ZOOM && data != null
					&& data.getExtras() != null) {
				// The picker returns its selection as a serializable list of file paths under the
				// paths extra.
				ArrayList<String> paths = (ArrayList<String>) data.getExtras()
						.getSerializable("paths");
				for (int i = 0; i < paths.size(); i++) {
					Bitmap bitmap = null;
					try {
						// When decoding throws, bitmap stays null and is skipped, so it takes no
						// slot.
						bitmap = Bimp.revitionImageSize(paths.get(i), this);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (bitmap == null) {
						continue;
					}
					// Each added photo fills the slot equal to the new list size. E.g. size 2 puts
					// it in slot 2, shows slot 2's delete button, tags slot 2 "photo" and reveals
					// slot 3 as the add button.
					images.add(bitmap);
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
						release_task_input_photo4_delete.setVisibility(View.VISIBLE);
						release_task_input_photo4.setTag("photo");
						break;
					default:
						break;
					}

				}
			}

			// 拍照
			if (requestCode == TAKE_PHOTO) {

				// The same path that callback gave the camera as its output file.
				String fileName = Environment.getExternalStorageDirectory()
						+ "/ygbh/" + imageDir;

				Bitmap bitmap = null;

				try {
					bitmap = Bimp.revitionImageSize(fileName, this);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A failed or missing decode leaves the list and the slots unchanged.
				if (bitmap == null) {
					return;
				}
				images.add(bitmap);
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
					release_task_input_photo4_delete.setVisibility(View.VISIBLE);
					release_task_input_photo4.setTag("photo");
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * After a removal, shows images[number - 1], the last remaining photo, in slot number. It then
	 * resets slot number + 1 to the add button with no delete button and an empty tag, and hides
	 * slot number + 2 when there is one. Callers pass the list size after the removal.
	 */
	private void deletePhote(int number) {
		ImageView photo = null;
		ImageView photo2 = null;
		ImageView photo2_delete = null;
		ImageView photo3 = null;
		switch (number) {
		case 1: // 删除1图片
			photo = release_task_input_photo1;
			photo2 = release_task_input_photo2;
			photo2_delete = release_task_input_photo2_delete;
			photo3 = release_task_input_photo3;
			break;
		case 2: // 删除2图片
			photo = release_task_input_photo2;
			photo2 = release_task_input_photo3;
			photo2_delete = release_task_input_photo3_delete;
			photo3 = release_task_input_photo4;
			break;
		case 3: // 删除3图片
			photo = release_task_input_photo3;
			photo2 = release_task_input_photo4;
			photo2_delete = release_task_input_photo4_delete;
			break;
		default:
			break;
		}
		photo.setImageBitmap(images.get(number - 1));
		photo2.setImageResource(R.drawable.task_add_photo);
		photo2_delete.setVisibility(View.INVISIBLE);
		photo2.setTag("");
		// For number 3 there is no fifth slot, so photo3 stays null and nothing is hidden.
		if (photo3 != null) {
			photo3.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 提交任务
	 */
	private void submitTask() {
		// Runs once per photo plus once for the form. Each call re-checks the fields and shows the
		// progress indicator, then uploads images[time] or, when time equals images.size(), posts
		// the task; e.g. with 2 photos it runs with time 0, 1 and 2.
		if (user == null) {
			Toast.makeText(getApplicationContext(), "请登陆之后再提交任务",
					Toast.LENGTH_SHORT).show();
			submit_task_submit.setEnabled(true);
		} else if (release_task_input_title.getText() != null
				&& !release_task_input_title.getText().toString().trim()
						.equals("")
				&& submit_task_input_content.getText() != null
				&& !submit_task_input_content.getText().toString().trim()
						.equals("")
				&& images.size() > 0
				&& ((submit_task_name_show.getText() != null && !submit_task_name_show
						.getText().toString().equals("")) || (release_task_money_reward_input
						.getText() != null && !release_task_money_reward_input
						.getText().toString().trim().equals("")))
				&& ((submit_task_contact_show.getText() != null && !submit_task_contact_show
						.getText().toString().equals("")) || (release_task_limit_number_input
						.getText() != null && !release_task_limit_number_input
						.getText().toString().trim().equals("")))
				&& ((submit_task_qq_show.getText() != null && !submit_task_qq_show
						.getText().toString().equals("")) || (release_task_finish_date_input
						.getText() != null && !release_task_finish_date_input
						.getText().toString().trim().equals("")))) { // 提交时判断空
			// Reached when title and body are non-blank, at least one photo exists, and each
			// inline field has either a non-empty display text or non-blank typed text; display
			// texts are checked without trimming.
			ToastProUtils.getInstanse(this).show();
			if (time < images.size()) {
				params = new RequestParams();
				Bitmap bitmap = images.get(time);
				// The bitmap is written to a file so it can be sent as the image file part of the
				// multipart upload.
				File file = FileAndBitmapUtil.saveBitmapFile(bitmap);
				params.addBodyParameter("image", file);
				// The user token travels as appid on uploads but as uid on the final form.
				params.addBodyParameter("appid", user.getToken());
				httpUtils.send(HttpRequest.HttpMethod.POST,
						UrlHelper.uploadImage, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								ToastUtil.show(SubmitTaskActivity.this, "提交失败");
								submit_task_submit.setEnabled(true);
								ToastProUtils
										.getInstanse(
												SubmitTaskActivity.this)
										.cancle();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								try {
									JSONObject jsonObject = new JSONObject(
											arg0.result);
									// The server reports success in msg and the uploaded image URL
									// in state.
									if (jsonObject.getString("msg").trim()
											.equals("success")) {
										// time 0 means the first upload, so its URL goes in
										// without a leading comma; later URLs get one, giving
										// "a,b,c".
										if (time == 0) {
											imageUrls.append(jsonObject
													.getString("state")); // 返回图片地址
										} else {
											imageUrls.append(",");
											imageUrls.append(jsonObject
													.getString("state")); // 返回图片地址
										}
										// handler increments time and calls submitTask again,
										// which uploads the next photo or posts the form.
										handler.sendEmptyMessage(UPLOADIMAGE);
									} else {
										ToastUtil.show(SubmitTaskActivity.this,
												"提交失败");
										submit_task_submit.setEnabled(true);
										// Resetting time and imageUrls makes a retry start from
										// the first photo with no partial URLs.
										time = 0;
										imageUrls = new StringBuffer();
										ToastProUtils
												.getInstanse(
														SubmitTaskActivity.this)
												.cancle();
									}
								} catch (JSONException e) {
									// A body that is not JSON, or lacks msg or state, lands here
									// and is reset the same way.
									e.printStackTrace();
									ToastUtil.show(SubmitTaskActivity.this, "提交失败");
									submit_task_submit.setEnabled(true);
									time = 0;
									imageUrls = new StringBuffer();
									ToastProUtils
											.getInstanse(
													SubmitTaskActivity.this)
											.cancle();
								}

							}
						});
			} else {
				// All photos are uploaded, so the task form is built.
				params = new RequestParams();
				params.addBodyParameter("detail", submit_task_input_content
						.getText().toString().trim()); // 内容
				params.addBodyParameter("title", release_task_input_title
						.getText().toString().trim()); // 心得标题
				// Each inline field sends its committed display text when present, otherwise the
				// text still typed in its open input, matching what validation accepted.
				if (submit_task_contact_show.getText() != null
						&& !submit_task_contact_show.getText().toString()
								.trim().equals("")) {
					params.addBodyParameter("tel", submit_task_contact_show
							.getText().toString().trim()); // 与联系
				} else {
					params.addBodyParameter("tel", release_task_limit_number_input.getText().toString().trim()); // 与联系
				}
				if (submit_task_name_show.getText() != null
						&& !submit_task_name_show.getText().toString().trim()
								.equals("")) {
					params.addBodyParameter("name", submit_task_name_show
							.getText().toString().trim()); // 报酬
				} else {
					
					params.addBodyParameter("name", release_task_money_reward_input.getText().toString().trim()); // 报酬
				}
				if (submit_task_qq_show.getText() != null
						&& !submit_task_qq_show.getText().toString().trim()
								.equals("")) {
					params.addBodyParameter("qq", submit_task_qq_show.getText()
							.toString().trim()); // 联系方式
				}else {
					params.addBodyParameter("qq", release_task_finish_date_input.getText()
							.toString().trim()); // 联系方式
				}
				
				params.addBodyParameter("uid", user.getToken());
				params.addBodyParameter("accpid", accpid); // 车单id
				// imgarrl is sent only when at least one URL was collected.
				if (!imageUrls.toString().equals("")) { // 如果imageurl不为空
					params.addBodyParameter("imgarrl", imageUrls.toString());
				}
				httpUtils.send(HttpRequest.HttpMethod.POST,
						UrlHelper.ploySubmitTask, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								Toast.makeText(getApplicationContext(),
										"提交任务失败", Toast.LENGTH_LONG).show();
								time = 0;
								submit_task_submit.setEnabled(true);
								imageUrls = new StringBuffer();
								ToastProUtils.getInstanse(
										SubmitTaskActivity.this).cancle();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								// Success needs both the substring success in the raw body and
								// statue equal to "0" in its JSON; anything else shows the failure
								// toast.
								if (arg0.result.contains("success")) {
									try {
										JSONObject jsonObject = new JSONObject(
												arg0.result);
										String statue = jsonObject
												.getString("statue");
										if (statue.trim().equals("0")) {
											Toast.makeText(
													getApplicationContext(),
													"提交任务成功",
													Toast.LENGTH_LONG).show();
											// Result code 10 tells the launching screen that the
											// task was submitted.
											setResult(10); // 提交成功后通知我的单
											finish();
										} else {
											Toast.makeText(
													getApplicationContext(),
													"提交任务失败",
													Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(getApplicationContext(),
												"提交任务失败", Toast.LENGTH_LONG)
												.show();
									}
								} else {
									Toast.makeText(getApplicationContext(),
											"提交任务失败", Toast.LENGTH_LONG)
											.show();
								}
								// Runs after every final response, success or not, so time,
								// imageUrls and the button are ready for another attempt.
								time = 0;
								ToastProUtils.getInstanse(
										SubmitTaskActivity.this).cancle();
								imageUrls = new StringBuffer(); // 清空已上传的图片地址
								submit_task_submit.setEnabled(true);
							}
						});
			}
		} else {
			Toast.makeText(getApplicationContext(), "任务内容没有填写完整",
					Toast.LENGTH_SHORT).show();
			submit_task_submit.setEnabled(true);
		}
	}

	/**
	 * 关闭键盘
	 */
	private void closeKeyBoard() {
		// peekDecorView returns null when the window has no decor yet, and then there is no window
		// token to hide the keyboard from.
		view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 打开键盘
	 * 
	 * @param v
	 */
	private void openKeyBoard(View v) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(v, 0);
	}

	/**
	 * 隐藏输入框
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press outside the focused EditText, hides the keyboard and commits every inline
		// editor still tagged "0": non-blank text goes to its display row, the input row is hidden
		// and the tag becomes "1". The press is then dispatched normally, so it still reaches the
		// view underneath.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				for (int i = 0; i < editLists.size(); i++) {
					if (editLists.get(i).getTag() != null
							&& editLists.get(i).getTag().equals("0")) {
						switch (editLists.get(i).getId()) {
						case R.id.release_task_money_reward_input:
							// Same commit steps as the keyboard handlers, without opening the
							// following editor.
							if (!release_task_money_reward_input.getText()
									.toString().trim().equals("")) {
								submit_task_name_show.setText(release_task_money_reward_input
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
								submit_task_contact_show.setText(release_task_limit_number_input
										.getText().toString().trim());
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
								submit_task_qq_show.setText(release_task_finish_date_input
										.getText().toString().trim());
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
			return super.dispatchTouchEvent(ev);
		}
		// Events other than a press go straight to the window and fall back to onTouchEvent,
		// bypassing super.dispatchTouchEvent.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * True only when the focused view is an EditText and the touch lies outside its rectangle,
	 * comparing the event coordinates with the view's getLocationInWindow position.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Bounds are strict, so edges count as outside: a view at left 100 with width 200
			// spans 100 to 300, and x = 100 or x = 300 returns true.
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

	@Override
	protected void onPause() {

		// Nulls the static instance held by ToastProUtils when this screen pauses, so that
		// reference is not kept across the pause.
		ToastProUtils.instanse = null;
		super.onPause();
	}

	/**
	 * Built during construction on the main thread, so its messages are handled there and
	 * submitTask touches the views from the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOADIMAGE: // 上传图片成功了
				// 上传下一张图片，全部上传完毕后提交任务
				time++;
				submitTask();
				break;
			default:
				break;
			}
		}
	};
}
