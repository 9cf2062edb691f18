/*
 * Adds a search bar on top of the shared WebViewActivity screen. The search icon and the
 * keyboard's search action both build a keyword URL and load it in the inherited WebView. The back
 * button steps through page history or closes the screen, and the right icon opens the shopping
 * cart. All setup depends on super.onCreate having set the layout and created webView.
 */
package com.example.csmall.Activity.WebView;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.module.cart.ShoppingCartActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 *  搜索的webview，和leftwebview的不同点在于有搜索条，与其相关内容
 */
public class SearchWebActivity extends WebViewActivity {

	private EditText searchEditText;

	protected ImageView searchImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		View layoutTop = findViewById(R.id.layout_search_top);
		layoutTop.setVisibility(View.VISIBLE);
		
		// Points the inherited backView field at this bar's button; the parent set its listener on
		// the share bar's button instead.
		backView = (ImageView)layoutTop.findViewById(R.id.top_bar_left_img);
		backView.setImageResource(R.drawable.btn_back);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (webView.canGoBack() == false) {
					// On the first page, the page's soundOff() script runs before the screen
					// closes.
					webView.loadUrl("javascript:soundOff()");
					finish();
				}else{
					webView.goBack();
				}
			}
		});
		
		searchEditText = (EditText)layoutTop.findViewById(R.id.top_bar_searchev);
		
		searchImageView = (ImageView)layoutTop.findViewById(R.id.top_bar_searchiv);
		searchImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				webSearchGoods();
			}
		});
		
		//软键盘的enter
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				
				// Only the IME search action is handled; returning false leaves other actions to
				// their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					
					webSearchGoods();
					result = true;
				}
				return result;
			}
		});
		
		topBar_rightIv = (ImageView) layoutTop.findViewById(R.id.top_bar_right_img);
		topBar_rightIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyApplication.getApplication(),
						ShoppingCartActivity.class);
				startActivity(intent);
			}
		});
	}	
	
	
	private void webSearchGoods(){

		// The text is trimmed and then UTF-8 encoded, so "red ring" becomes "red+ring"; if
		// encoding throws, the trimmed text is used as it is.
		String searchContent = searchEditText.getText().toString().trim();
		String searchurl;
		
		try {
			searchContent = URLEncoder.encode(searchContent, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Empty input still loads the product page with an empty keywords value.
		searchurl = "http://webshop.example/product/?keywords=" + searchContent;
		
		webView.loadUrl(searchurl);
	}
}
