/*
 * Adds a share bar on top of the shared WebViewActivity screen. The bar shows the page title, and
 * its right icon builds a share from the description, title, page URL and image URL read from the
 * intent. When no description is supplied, a fixed text is used.
 */
package com.example.csmall.Activity.WebView;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.R;
import com.example.csmall.Util.ShareUtil;

/**
 * 需要分享的webview
 */
public class ShareWebActivity extends WebViewActivity {
	
	private String imgUrl;
	private String mDescription;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		imgUrl = getIntent().getStringExtra(PARAM_URL_IMAGE_SHARE);
		mDescription = getIntent().getStringExtra(PARAM_DESCRIPTION);
			
		// Covers both a missing extra and an empty string.
		if(TextUtils.isEmpty(mDescription)){
			mDescription = "示例商城专题";
		}
		
		View layoutTop = findViewById(R.id.layout_share_top);
		layoutTop.setVisibility(View.VISIBLE);
		
		backView = (ImageView)layoutTop.findViewById(R.id.top_bar_left_img);
		backView.setImageResource(R.drawable.btn_back);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (webView.canGoBack() == false) {
					webView.loadUrl("javascript:soundOff()");
					finish();
				}else{
					webView.goBack();
				}
			}
		});
		
		// The parent has already replaced an empty title with its default text.
		if (!TextUtils.isEmpty(titleName)) {
			TextView topBar_titleTv = (TextView) layoutTop.findViewById(R.id.top_bar_title);
			topBar_titleTv.setText(titleName);
		}
		
		topBar_rightIv = (ImageView) layoutTop.findViewById(R.id.top_bar_right_img);
		topBar_rightIv.setVisibility(View.VISIBLE);
		topBar_rightIv.setImageResource(R.drawable.ly_nav_share);
		topBar_rightIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shares the raw PARAM_URL extra, not webUrl, so the uid the parent appended is
				// left out of the shared link.
				ShareUtil share = new ShareUtil( ShareWebActivity.this, mDescription,titleName,
						getIntent().getStringExtra(PARAM_URL), imgUrl);// 不带 uid（登录令牌）
				share.shareUtil();
			}
		});
	}
}
