/*
 * Shows the About screen: the top bar's back image closes it, and versionTv shows the version name
 * from VersionManager. All setup runs in onCreate, and the back image is the only click handled.
 */
package com.example.csmall.Activity.Person;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.business.VersionManager;
import com.example.csmall.ui.BaseActivity;

/**
 * 关于我们: the app's name, version and a short introduction.
 */
public class PersonAboutWe_Activity extends BaseActivity implements View.OnClickListener {
	private ImageView topBar_leftIv;
	private TextView topBar_titleTv;
	private TextView versionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_about_we);
		topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
		topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
		versionTv = (TextView) findViewById(R.id.about_we_version);
		topBar_titleTv.setText("关于我们");
		topBar_leftIv.setVisibility(View.VISIBLE);
		topBar_leftIv.setImageResource(R.drawable.btn_back);
		topBar_leftIv.setOnClickListener(this);
		// The label is followed by the versionName that VersionManager returns.
		versionTv.setText("版本号：" + VersionManager.getVersionName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_img:
			finish();
			break;
		default:
			break;
		}
	}
}
