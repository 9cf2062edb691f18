package com.example.csmall.toolers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ImageIndicatorView whose pages are pictures loaded from URLs by the shared ImageLoader.
 */
public class NetworkImageIndicatorView extends ImageIndicatorView {

	public NetworkImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * One page per URL, in the order given.
	 */
	public void setupLayoutByImageUrl(List<String> urlList) {
		List<View> views = new ArrayList<View>();
		for (String url : urlList) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(url, imageView);
			views.add(imageView);
		}
		setupLayoutByViews(views);
	}

	public void setupLayoutByImageUrlArray(String[] urls) {
		setupLayoutByImageUrl(Arrays.asList(urls));
	}
}
