/*
 * Loads the community feed through CommunityGet with a page number and shows it in a
 * pull-to-refresh list, and starts a new post from a chosen picture. onCreate loads page 1, and so
 * does onResume when the static flag is set. The field page holds the next page to fetch; it moves
 * on only after a successful page 1 answer or a non-empty later page. The comment box is shared
 * through static views set in initView, so the adapter can open it while this screen sends the
 * comment and hides the box. A new post runs in this order: the dialog's callback, then
 * onActivityResult, then toPost, which gives both the original and the shrunk file to the post
 * screen.
 */
package com.example.csmall.Activity.Discovery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.LogHelper;
import com.example.csmall.R;
import com.example.csmall.Util.FileAndBitmapUtil;
import com.example.csmall.Util.FileCache;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.InputTools;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.adapter.CommunityAdapter;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.model.CommunityModel;
import com.example.csmall.toolers.Bimp;
import com.example.csmall.toolers.ChooseHeadPortraitDialog;
import com.example.csmall.toolers.IDataCallback;
import com.example.csmall.toolers.choosephoto.ChoosePhotoActivity;
import com.example.csmall.ui.BaseActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 社区(猫窝)
 * The community feed, page by page: pull down reloads page 1, pull up loads the next page. The
 * comment panel below the list is opened by CommunityAdapter through the static reviewLayout and
 * reviweEditText. "发布" picks a photo (camera or album) and opens PostComunityActivity.
 */
public class CommunityActivity extends BaseActivity implements View.OnClickListener, IDataCallback {
	private static final String TAG = "CommunityActivity";
	/**
	 * 拍照
	 */
	public static final int TAKE_PHOTO = 1;
	/**
	 * 从相册选择
	 */
	public static final int PHOTO_ZOOM = 0;

	/**
	 * Set by screens opened from here (a new post, the detail page) when the feed should be loaded
	 * again on resume.
	 */
	public static boolean isResum = false;
	/**
	 * 评论输入框所在的布局
	 */
	public static LinearLayout reviewLayout;
	/**
	 * 评论输入框
	 */
	public static EditText reviweEditText;

	private ImageView topBar_leftIv;
	private TextView topBar_titleTv;
	private TextView topBar_rightTv;
	private PullToRefreshListView listView;
	private LinearLayout issueLayout;

	private CommunityAdapter adapter;
	private Gson gson = new Gson();
	/**
	 * 下一次要请求的页码
	 */
	private int page = 1;

	private ChooseHeadPortraitDialog dialog;
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community);
		// The flag is static and outlives earlier instances, so it is cleared here; otherwise the
		// first onResume right after this onCreate would load page 1 a second time.
		isResum = false;
		initView();
		// First load. Page 1 also creates the adapter that later pages append to.
		CommunityGet(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so one set causes exactly one reload of page 1.
		if (isResum) {
			isResum = false;
			CommunityGet(1);
		}
	}

	private void initView() {
		topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
		topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
		topBar_rightTv = (TextView) findViewById(R.id.top_bar_right_text);
		topBar_titleTv.setText("猫窝");
		topBar_leftIv.setVisibility(View.VISIBLE);
		topBar_leftIv.setImageResource(R.drawable.btn_back);
		topBar_rightTv.setVisibility(View.VISIBLE);
		topBar_rightTv.setText("发布");
		topBar_leftIv.setOnClickListener(this);
		topBar_rightTv.setOnClickListener(this);

		// These static fields point at this instance's views until another CommunityActivity runs
		// initView and overwrites them.
		reviewLayout = (LinearLayout) findViewById(R.id.community_review);
		reviweEditText = (EditText) findViewById(R.id.community_review_ev);
		issueLayout = (LinearLayout) findViewById(R.id.community_review_lv);
		issueLayout.setOnClickListener(this);
		// Hidden until the adapter opens it for a post.
		reviewLayout.setVisibility(View.GONE);

		listView = (PullToRefreshListView) findViewById(R.id.community_lv);
		// BOTH turns on the two pull directions. Pulling down always asks for page 1; pulling up
		// asks for page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				CommunityGet(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is the next page to fetch. After page 1 loads it is 2; a non-empty page 2
				// sets it to 3.
				CommunityGet(page);
			}
		});
	}

	/**
	 * 社区列表接口. Page 1 replaces the list, later pages are appended.
	 */
	private void CommunityGet(final int pageIndex) {
		// The page number is appended directly to the end of UrlHelper.CommunityGet.
		HttpHelper.get(UrlHelper.CommunityGet + pageIndex, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Refreshing is stopped before parsing, so the list leaves its loading state even
				// if the code below throws.
				listView.onRefreshComplete();
				try {
					if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
						CommunityModel model = gson.fromJson(responseInfo.result, CommunityModel.class);
						// Page 1 replaces the adapter and resets page to 2, even when the answer
						// is empty.
						if (pageIndex == 1) {
							adapter = new CommunityAdapter(CommunityActivity.this, model);
							listView.setAdapter(adapter);
							page = 2;
							if (model.data.size() == 0) {
								Toast.makeText(CommunityActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
							}
						} else if (model.data.size() > 0) {
							adapter.addNewItem(model.data);
							adapter.notifyDataSetChanged();
							// page is set from pageIndex instead of being incremented, so the next
							// pull-up follows the page that actually arrived.
							page = pageIndex + 1;
						} else {
							// An empty later page leaves page unchanged, so the next pull-up asks
							// for the same page again.
							Toast.makeText(CommunityActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(CommunityActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Any exception while parsing or reading model.data ends here with the same
					// "no data" toast as a failed operation code.
					LogHelper.e(TAG, e);
					Toast.makeText(CommunityActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure also stops refreshing and leaves page unchanged.
				listView.onRefreshComplete();
				Toast.makeText(CommunityActivity.this, "获取网络数据失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_img:
			finish();
			break;
		case R.id.top_bar_right_text:
			choosePhoto();
			break;
		case R.id.community_review_lv:
			// The adapter keeps the text it sent; the box is cleared when a comment box opens again.
			if (adapter != null && !reviweEditText.getText().toString().trim().isEmpty()) {
				// CommunityReviewPost is sent only when the box holds non-blank text and a page 1
				// answer has created the adapter.
				adapter.CommunityReviewPost();
			}
			// The panel and keyboard are hidden whether or not anything was sent.
			reviewLayout.setVisibility(View.GONE);
			InputTools.HideKeyboard(reviweEditText);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择要发布的图片: camera or album
	 */
	private void choosePhoto() {
		// This activity is passed as the IDataCallback, so the user's choice comes back in
		// callback().
		dialog = new ChooseHeadPortraitDialog(this, R.style.mystyle, this);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		dialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Stretches the bottom dialog across the full display width in pixels.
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
			// Named by the current time in milliseconds so earlier shots are not overwritten.
			// Because EXTRA_OUTPUT is set, onActivityResult reads the picture from this field, not
			// from the result Intent.
			cameraFile = new File(fileDir, System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(intent, TAKE_PHOTO);
			dialog.dismiss();
		}
		if (object.equals(ChooseHeadPortraitDialog.PHOTO_RESULT)) {
			Intent intent = new Intent(this, ChoosePhotoActivity.class);
			// With limit 1 the picker returns at most one path; only the first is used.
			intent.putExtra("limit", 1);
			startActivityForResult(intent, PHOTO_ZOOM);
			dialog.dismiss();
		}
		if (object.equals(3)) {
			// Code 3 is cancel, so the dialog is only closed.
			dialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker returns here and nothing is posted.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Request codes here are TAKE_PHOTO 1 and PHOTO_ZOOM 0.
		if (requestCode == TAKE_PHOTO && cameraFile != null) {
			toPost(cameraFile.getAbsolutePath());
		} else if (requestCode == PHOTO_ZOOM && data != null) {
			ArrayList<String> paths = data.getStringArrayListExtra("paths");
			if (paths != null && paths.size() > 0) {
				toPost(paths.get(0));
			}
		}
	}

	/**
	 * Shrinks the picture into a file to upload and opens the post screen with both paths.
	 */
	private void toPost(String path) {
		try {
			Bitmap bitmap = Bimp.revitionImageSize(path, this);
			// The reduced bitmap is written to a new file. The "bitmap" extra carries the original
			// path and "path" carries the written file.
			File file = FileAndBitmapUtil.saveBitmapFile(bitmap);
			Intent intent = new Intent(this, PostComunityActivity.class);
			intent.putExtra("bitmap", path);
			intent.putExtra("path", file.getAbsolutePath());
			startActivity(intent);
		} catch (IOException e) {
			// A picture that cannot be read shows a toast instead of opening the post screen.
			LogHelper.e(TAG, e);
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
		}
	}
}
