/*
 * A LinearLayout that shows a page's loading state by switching between three states. Loading
 * shows the progress bar. An error shows the image and a tip text. Finishing hides the whole view.
 * A retry tap is set through setErrorClickListener on the image shown in the error state.
 */
package com.example.csmall.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.csmall.R;

/**
 * Loading界面,负责显示页面加载状态
 */
public class LoadingView extends LinearLayout {
	ProgressBar gvLoad;
	ImageView ivLoad;

	TextView tvTip;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.progress_layout, this, true);

		gvLoad = (ProgressBar) findViewById(R.id.progress_image);
		ivLoad = (ImageView) findViewById(R.id.iv_load);
		tvTip = (TextView) findViewById(R.id.progress_tiptext);

	}

	public void setTip(String tip) {
		// The tip is made visible here because onLoad hides it.
		tvTip.setVisibility(VISIBLE);
		tvTip.setText(tip);
	}

	public void onError(String errMsg) {
		setVisibility(VISIBLE);
		gvLoad.setVisibility(GONE);
		ivLoad.setVisibility(VISIBLE);
		tvTip.setVisibility(VISIBLE);
		// A null message falls back to the built-in retry prompt.
		if (errMsg == null) {
			tvTip.setText("出错了，点击屏幕重试");
		} else {
			tvTip.setText(errMsg);
		}
	}

	public void onLoad() {
		setVisibility(VISIBLE);
		// Hides any tip left over from setTip or from an earlier error.
		tvTip.setVisibility(GONE);
		gvLoad.setVisibility(VISIBLE);
		ivLoad.setVisibility(GONE);
	}

	public void onFinish() {
		setVisibility(GONE);
	}
	public void setErrorClickListener(OnClickListener clickListener){
		ivLoad.setOnClickListener(clickListener);
	}
}
