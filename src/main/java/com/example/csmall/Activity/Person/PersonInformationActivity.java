/*
 * Shows and edits the profile of the logged-in user held by MyApplication. Each row starts
 * PersonalInformationChangesActivity with its field code as the request code. onActivityResult
 * maps that code to a field name with fieldOf, checks email and mobile values, and posts only that
 * field. Head pictures use the camera-or-album dialog, then uploadHead and PhotoImgPost. After a
 * server success the local user is changed, written back by storeUser and shown again by showUser,
 * so the screen shows only values the server accepted.
 */
package com.example.csmall.Activity.Person;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.FileAndBitmapUtil;
import com.example.csmall.Util.FileCache;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.PersonMessagePreferencesUtils;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.model.User;
import com.example.csmall.toolers.Bimp;
import com.example.csmall.toolers.ChooseHeadPortraitDialog;
import com.example.csmall.toolers.CircleImageView;
import com.example.csmall.toolers.IDataCallback;
import com.example.csmall.toolers.choosephoto.ChoosePhotoActivity;
import com.example.csmall.ui.BaseActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 个人信息
 * Shows the logged-in user. A row opens PersonalInformationChangesActivity for its field; the
 * returned value is saved with SelfChangePost. The head picture is taken or chosen through
 * ChooseHeadPortraitDialog and uploaded with PhotoImgPost. After each change the user is stored
 * again.
 */
public class PersonInformationActivity extends BaseActivity implements View.OnClickListener, IDataCallback {
	private static final String TAG = "PersonInformationActivity";

	// 与PersonalInformationChangesActivity的VALUE一致
	private static final int NAME_VALUE = 11;//修改名字
	private static final int WEIXIN_VALUE = 12;//微信号
	private static final int EMAIL_VALUE = 13;//邮箱
	private static final int MOBILE_VALUE = 14;//手机号
	private static final int PERSON_SINGER_VALUE = 15; //个人签名
	private static final int SEX_VALUE = 16;//性别
	private static final int PLACE_VALUE = 17;//地区

	// 头像的请求码
	private static final int TAKE_PHOTO = 1;
	/**
	 * Head request codes 1 and 2 stay clear of the field codes 11 to 17, so onActivityResult can
	 * tell picture results from field edits.
	 */
	private static final int PHOTO_ZOOM = 2;

	private ImageView topBar_leftIv;
	private TextView topBar_titleTv;

	private CircleImageView headIv;
	private TextView nicknameTv;
	private TextView sexTv;
	private TextView mobileTv;
	private TextView emailTv;
	private TextView weixinTv;
	private TextView signatureTv;
	private TextView placeTv;

	/**
	 * Changed in place after each accepted edit and then stored again.
	 */
	private User.data user;
	private ChooseHeadPortraitDialog dialog;
	private File cameraFile;
	/**
	 * Loading dialog of the request in flight; each post replaces it and both callbacks dismiss
	 * it.
	 */
	private Dialog Notifdialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_information);
		user = ((MyApplication) getApplication()).getUser_2();
		// Opened only for a logged-in user; after a logout there is nothing to show.
		if (user == null) {
			finish();
			return;
		}
		initView();
		showUser();
	}

	private void initView() {
		topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
		topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
		topBar_titleTv.setText("个人信息");
		topBar_leftIv.setVisibility(View.VISIBLE);
		topBar_leftIv.setImageResource(R.drawable.btn_back);
		topBar_leftIv.setOnClickListener(this);

		headIv = (CircleImageView) findViewById(R.id.person_info_headiv);
		nicknameTv = (TextView) findViewById(R.id.person_info_nicknametv);
		sexTv = (TextView) findViewById(R.id.person_info_sextv);
		mobileTv = (TextView) findViewById(R.id.person_info_mobiletv);
		emailTv = (TextView) findViewById(R.id.person_info_emailtv);
		weixinTv = (TextView) findViewById(R.id.person_info_weixintv);
		signatureTv = (TextView) findViewById(R.id.person_info_signaturetv);
		placeTv = (TextView) findViewById(R.id.person_info_placetv);

		findViewById(R.id.person_info_head).setOnClickListener(this);
		findViewById(R.id.person_info_nickname).setOnClickListener(this);
		findViewById(R.id.person_info_sex).setOnClickListener(this);
		findViewById(R.id.person_info_mobile).setOnClickListener(this);
		findViewById(R.id.person_info_email).setOnClickListener(this);
		findViewById(R.id.person_info_weixin).setOnClickListener(this);
		findViewById(R.id.person_info_signature).setOnClickListener(this);
		findViewById(R.id.person_info_place).setOnClickListener(this);
	}

	private void showUser() {
		// An empty avatar loads nothing, so the view keeps the image from the layout.
		if (!TextUtils.isEmpty(user.avatar)) {
			ImageLoader.getInstance().displayImage(user.avatar, headIv,
					DisplayImageOptionsUnits.getIns().displayImageOptions(), null);
		}
		nicknameTv.setText(user.nickname);
		// "1" 女, "2" 男 (the codes of PersonalInformationChangesActivity)
		if ("1".equals(user.sex)) {
			sexTv.setText("女");
		} else if ("2".equals(user.sex)) {
			sexTv.setText("男");
		} else {
			// null or any code other than "1" or "2" shows an empty sex.
			sexTv.setText("");
		}
		mobileTv.setText(user.mobile);
		emailTv.setText(user.email);
		weixinTv.setText(user.wx);
		signatureTv.setText(user.signature);
		placeTv.setText(user.address);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_img:
			finish();
			break;
		case R.id.person_info_head:
			chooseHead();
			break;
		case R.id.person_info_nickname:
			changeInfo("请输入昵称", NAME_VALUE);
			break;
		case R.id.person_info_sex:
			changeInfo("性别", SEX_VALUE);
			break;
		case R.id.person_info_mobile:
			changeInfo("请输入手机号", MOBILE_VALUE);
			break;
		case R.id.person_info_email:
			changeInfo("请输入邮箱", EMAIL_VALUE);
			break;
		case R.id.person_info_weixin:
			changeInfo("请输入微信号", WEIXIN_VALUE);
			break;
		case R.id.person_info_signature:
			changeInfo("请输入个性签名", PERSON_SINGER_VALUE);
			break;
		case R.id.person_info_place:
			changeInfo("地区", PLACE_VALUE);
			break;
		default:
			break;
		}
	}

	/**
	 * 打开修改页面; the request code is the VALUE of the field.
	 */
	private void changeInfo(String hint, int value) {
		Intent intent = new Intent(this, PersonalInformationChangesActivity.class);
		intent.putExtra("InfomationChangetype", hint);
		intent.putExtra("VALUE", value);
		// A null sex is passed as "", so the change screen always gets a string.
		intent.putExtra("sex", user.sex == null ? "" : user.sex);
		// The field code doubles as the request code, and onActivityResult maps it back with
		// fieldOf.
		startActivityForResult(intent, value);
	}

	/**
	 * The User.data field a VALUE edits, which is also the name of the posted parameter.
	 */
	private String fieldOf(int value) {
		switch (value) {
		case NAME_VALUE:
			return "nickname";
		case WEIXIN_VALUE:
			return "wx";
		case EMAIL_VALUE:
			return "email";
		case MOBILE_VALUE:
			return "mobile";
		case PERSON_SINGER_VALUE:
			return "signature";
		case SEX_VALUE:
			return "sex";
		case PLACE_VALUE:
			return "address";
		default:
			// Unknown codes give null, and onActivityResult then ignores the result.
			return null;
		}
	}

	/**
	 * Uses the same names as fieldOf. Any other name leaves user unchanged.
	 */
	private void setField(String field, String value) {
		if ("nickname".equals(field)) {
			user.nickname = value;
		} else if ("wx".equals(field)) {
			user.wx = value;
		} else if ("email".equals(field)) {
			user.email = value;
		} else if ("mobile".equals(field)) {
			user.mobile = value;
		} else if ("signature".equals(field)) {
			user.signature = value;
		} else if ("sex".equals(field)) {
			user.sex = value;
		} else if ("address".equals(field)) {
			user.address = value;
		}
	}

	/**
	 * 保存修改的个人信息
	 */
	private void SelfChangePost(final String field, final String value) {
		Notifdialog = FunctionUtil.createLoadingDialog(this, "保存中..");
		Notifdialog.show();
		RequestParams params = new RequestParams();
		// A single body parameter named after the field; changing the email, for example, posts
		// email=<new value>.
		params.addBodyParameter(field, value);
		HttpHelper.post(UrlHelper.SelfChangePost, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Notifdialog.dismiss();
				if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
					// The local copy changes only after the server reports success.
					setField(field, value);
					storeUser();
					showUser();
					Toast.makeText(PersonInformationActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				} else {
					String msg = FunctionUtil.getConnnectHttpMsg(responseInfo.result);
					// Shows the server's message, or "修改失败" when none can be read.
					Toast.makeText(PersonInformationActivity.this, msg == null ? "修改失败" : msg,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Notifdialog.dismiss();
				Toast.makeText(PersonInformationActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 上传头像; the answer carries the new picture's address in data.img.
	 */
	private void PhotoImgPost(File file) {
		Notifdialog = FunctionUtil.createLoadingDialog(this, "上传中..");
		Notifdialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file);
		HttpHelper.post(UrlHelper.PhotoImgPost, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Notifdialog.dismiss();
				// The new address is read before the success check, and both a success code and a
				// non-empty address are required.
				String img = FunctionUtil.getPersonImageChange(responseInfo.result);
				if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result) && !TextUtils.isEmpty(img)) {
					user.avatar = img;
					storeUser();
					showUser();
					Toast.makeText(PersonInformationActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PersonInformationActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Notifdialog.dismiss();
				Toast.makeText(PersonInformationActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void storeUser() {
		// storeInfo takes a whole User, so the edited data is wrapped in a new one.
		User info = new User();
		info.data = user;
		PersonMessagePreferencesUtils.storeInfo(this, info);
	}

	/**
	 * 头像选择对话框
	 */
	private void chooseHead() {
		// This activity receives the dialog's choice in callback().
		dialog = new ChooseHeadPortraitDialog(this, R.style.mystyle, this);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		dialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Stretches the bottom dialog to the display width.
		lp.width = d.getWidth();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Codes of ChooseHeadPortraitDialog: 1 camera, 2 album, 3 cancel.
	 */
	@Override
	public void callback(Object object) {
		if (object.equals(ChooseHeadPortraitDialog.TAKE_PHOTO)) {
			// Without mounted external storage no capture starts, and the dialog stays open.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			File fileDir = new FileCache(this, "Crop").getFileCache();
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// Named by the current time in milliseconds. Because EXTRA_OUTPUT is set, the photo is
			// read back from this field in onActivityResult.
			cameraFile = new File(fileDir, System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(intent, TAKE_PHOTO);
			dialog.dismiss();
		}
		if (object.equals(ChooseHeadPortraitDialog.PHOTO_RESULT)) {
			Intent intent = new Intent(this, ChoosePhotoActivity.class);
			// With limit 1 the picker returns at most one path.
			intent.putExtra("limit", 1);
			startActivityForResult(intent, PHOTO_ZOOM);
			dialog.dismiss();
		}
		if (object.equals(3)) {
			// Code 3 is cancel and only closes the dialog.
			dialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			// Cancelled edits and pickers change nothing.
			return;
		}
		if (requestCode == TAKE_PHOTO && cameraFile != null) {
			uploadHead(cameraFile.getAbsolutePath());
		} else if (requestCode == PHOTO_ZOOM && data != null) {
			ArrayList<String> paths = data.getStringArrayListExtra("paths");
			if (paths != null && paths.size() > 0) {
				uploadHead(paths.get(0));
			}
		} else if (data != null) {
			// Any request code other than 1, 2 and 11 to 17 gives null and is ignored, as is a
			// missing "data" extra.
			String field = fieldOf(requestCode);
			String value = data.getStringExtra("data");
			if (field == null || value == null) {
				return;
			}
			if (requestCode == EMAIL_VALUE && !FunctionUtil.isEmail(value)) {
				// An invalid email is rejected here and never posted.
				Toast.makeText(this, "邮箱格式不对", Toast.LENGTH_SHORT).show();
				return;
			}
			if (requestCode == MOBILE_VALUE && !FunctionUtil.checkPhone(this, value)) {
				// A number failing checkPhone is dropped without a post; this method shows no
				// message of its own.
				return;
			}
			SelfChangePost(field, value);
		}
	}

	/**
	 * Shrinks the picture into a file and uploads it.
	 */
	private void uploadHead(String path) {
		try {
			Bitmap bitmap = Bimp.revitionImageSize(path, this);
			// The shrunk picture is written to a file first, and that file is what gets uploaded.
			PhotoImgPost(FileAndBitmapUtil.saveBitmapFile(bitmap));
		} catch (IOException e) {
			LogHelper.e(TAG, e);
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
		}
	}
}
