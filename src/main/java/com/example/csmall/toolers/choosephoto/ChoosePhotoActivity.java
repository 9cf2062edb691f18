/*
 * Reads image file paths from the media store, newest first, into allPaths and shows them in a
 * grid. Each tap adds the path to chosenPaths or removes it, and the count is capped at limit. The
 * adapter draws cells from allPaths and ticks from chosenPaths, so every change to either list is
 * followed by notifyDataSetChanged. onCreate must read limit before initView, because updateCount
 * prints it. initView must create the adapter before loadPhotos notifies it.
 */
package com.example.csmall.toolers.choosephoto;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.LogHelper;
import com.example.csmall.R;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.ui.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 相册选图
 * Lists the pictures of the device's media store; the user ticks at most the "limit" extra of
 * them. "完成" returns RESULT_OK with the chosen file paths under "paths" (ArrayList of String).
 */
public class ChoosePhotoActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "ChoosePhotoActivity";

	private ImageView topBar_leftIv;
	private TextView topBar_titleTv;
	private TextView topBar_rightTv;
	private GridView gridView;
	private TextView emptyTv;

	/**
	 * 最多可选的张数
	 */
	private int limit;
	/**
	 * 相册里所有图片的路径，新的在前
	 */
	private ArrayList<String> allPaths = new ArrayList<String>();
	/**
	 * 已选图片的路径，按选择的先后
	 */
	private ArrayList<String> chosenPaths = new ArrayList<String>();
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_photo);
		// Without the extra, one picture may be chosen.
		limit = getIntent().getIntExtra("limit", 1);
		initView();
		loadPhotos();
	}

	private void initView() {
		topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
		topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
		topBar_rightTv = (TextView) findViewById(R.id.top_bar_right_text);
		gridView = (GridView) findViewById(R.id.choose_photo_grid);
		emptyTv = (TextView) findViewById(R.id.choose_photo_empty);

		topBar_titleTv.setText("选择图片");
		topBar_leftIv.setVisibility(View.VISIBLE);
		topBar_leftIv.setImageResource(R.drawable.btn_back);
		topBar_rightTv.setVisibility(View.VISIBLE);
		// Before any tap this shows, for a limit of 3, "完成(0/3)".
		updateCount();

		topBar_leftIv.setOnClickListener(this);
		topBar_rightTv.setOnClickListener(this);
		// Shown while the adapter has zero items, for example when there are no pictures or the
		// query failed.
		gridView.setEmptyView(emptyTv);
		gridView.setOnItemClickListener(this);
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
	}

	/**
	 * 从媒体库读取图片路径
	 */
	private void loadPhotos() {
		Cursor cursor = null;
		try {
			// Only the DATA column is asked for, so column index 0 below is the file path.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					// Null paths are skipped, so grid positions index straight into allPaths.
					if (path != null) {
						allPaths.add(path);
					}
				}
			}
		} catch (Exception e) {
			// On failure the rows read so far stay in the list; the cursor is closed in finally
			// either way.
			LogHelper.e(TAG, "读取相册失败", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void updateCount() {
		topBar_rightTv.setText("完成(" + chosenPaths.size() + "/" + limit + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = allPaths.get(position);
		// Paths are compared as strings, and a chosen path can be unticked even at the limit. With
		// a limit of 2 and two paths chosen, a third new path only shows the toast.
		if (chosenPaths.contains(path)) {
			chosenPaths.remove(path);
		} else if (chosenPaths.size() < limit) {
			chosenPaths.add(path);
		} else {
			Toast.makeText(this, "最多只能选择" + limit + "张图片", Toast.LENGTH_SHORT).show();
		}
		updateCount();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_img:
			// No result is set here, so the caller receives RESULT_CANCELED.
			finish();
			break;
		case R.id.top_bar_right_text:
			Intent intent = new Intent();
			// Paths keep the order in which they were ticked.
			intent.putStringArrayListExtra("paths", chosenPaths);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allPaths.size();
		}

		@Override
		public String getItem(int position) {
			return allPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled cells are reused, so both the image and the tick are set again on every
				// bind.
				convertView = getLayoutInflater().inflate(R.layout.item_choose_photo, parent, false);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.choose_photo_image);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.choose_photo_check);
			String path = getItem(position);
			// The loader takes a URI, and DATA holds a plain file path, hence the file scheme
			// prefix.
			ImageLoader.getInstance().displayImage("file://" + path, iv,
					DisplayImageOptionsUnits.getIns().displayImageOptions());
			// The tick is recomputed from chosenPaths, so a reused cell never keeps another
			// picture's tick.
			cb.setChecked(chosenPaths.contains(path));
			return convertView;
		}
	}
}
