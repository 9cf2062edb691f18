package com.example.csmall.Activity.WebView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * WebView for HTML5 pages (games) shown full screen: DOM storage on, the page fitted to the
 * screen width, links opened in this view. It sits in its own frame; the activity shows that
 * frame with setContentView(getLayout()).
 */
public class HTML5WebView extends WebView {

	private FrameLayout mLayout;

	public HTML5WebView(Context context) {
		super(context);
		mLayout = new FrameLayout(context);
		mLayout.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		WebSettings settings = getSettings();
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		setWebViewClient(new WebViewClient());
	}

	/**
	 * The frame holding this view.
	 */
	public View getLayout() {
		return mLayout;
	}
}
