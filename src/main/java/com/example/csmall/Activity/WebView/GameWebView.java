/*
 * Shows a web page in a WebView, with the current user's token added to its URL as uid, and
 * exposes a script bridge named "briageToAndroid". Page script can ask for login. That starts
 * LoginActivity for request 77 and stores the page path in newUrl, and onActivityResult later
 * builds a new URL from that path and the returned token. The bridge can also close the screen
 * with RESULT_OK or start a WeChat payment. The back key steps through WebView history before
 * leaving the screen.
 */
package com.example.csmall.Activity.WebView;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.model.User;
import com.example.csmall.ui.BaseActivity;
import com.example.csmall.wxapi.WxPayUtils;

public class GameWebView extends BaseActivity {
	
	private WebView webView;
	private Dialog Notifdialog = null;
	/**
	 * Holds the path passed in by page script until the login result arrives, and then the full
	 * URL built from it.
	 */
	private String newUrl;
	private String webUrl;
	private User.data user;
	private String nextUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_webview);
		user = ((MyApplication)getApplication()).getUser_2();
		Intent intent = getIntent();
        webUrl = intent.getStringExtra("webUrl");
        // With no stored user the URL stays as given. Otherwise uid is added as a new query or
        // appended to an existing one, e.g. "a/b?x=1" becomes "a/b?x=1&uid=T".
        if(user!=null){
        	if(webUrl.contains("?")){
        		webUrl = webUrl+"&uid="+user.getToken();
        	}else{
        		webUrl = webUrl+"?uid="+user.getToken();
        	}
        }
		initView();
	}
	
	private void initView() {	
		webView = (WebView) findViewById(R.id.leftwebView);
		webView.loadUrl(webUrl);
		webView.addJavascriptInterface(new InJavaScriptLocalObj(),"briageToAndroid");	
		webView.setWebChromeClient(new WebChromeClient()); 
		// LOAD_NO_CACHE makes every load fetch from the network instead of the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			};
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}



	 
	
	@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// 0 is RESULT_CANCELED, and it is tested before the request code, so any cancelled
			// result reloads the shop root with the stored token; with no stored user nothing is
			// loaded.
			if (resultCode == 0 ) {
				if (user != null) {
					webView.loadUrl("http://webshop.example?uid=" + user.getToken());
				}
				
			}else if(requestCode == 77){
				String token = data.getStringExtra("data");	
				newUrl = "http://webshop.example" +newUrl+ "?uid=" +token;
				webView.loadUrl(newUrl);		
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	
	final class InJavaScriptLocalObj {
		
		/**
		 * Opens login for result 77 with extra toMall_Fragment=1 and keeps url for
		 * onActivityResult.
		 */
		@JavascriptInterface
		public void startFunction(String url){
			
			Intent intent = new Intent(GameWebView.this,
					LoginActivity.class);			
			intent.putExtra("toMall_Fragment",1);		
			startActivityForResult(intent, 77);
			newUrl = url;
			
		}
		
		@JavascriptInterface
		public void gameScore(){
			
			Intent intent = new Intent();
			// Lets the page close this screen, handing RESULT_OK and an empty Intent to the
			// caller.
			setResult(RESULT_OK, intent);
			finish();
			
		}
		
		@JavascriptInterface
		public void send(final String id){
			// The id from the page is passed unchanged to WxPayUtils to start a WeChat payment.
			WxPayUtils wxPayUtils = new WxPayUtils(GameWebView.this);
			wxPayUtils.pay(id);
		}
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK)&&webView.canGoBack()){
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Every pause deletes the two WebView databases named here.
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
	}
 
}
