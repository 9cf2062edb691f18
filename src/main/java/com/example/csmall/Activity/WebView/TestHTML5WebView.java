/*
 * Offers the same script bridge as the game screen (login, close with result, WeChat pay), but
 * uses an HTML5WebView built in code, whose getLayout() becomes the content view. On a fresh start
 * the intent URL gets the user's uid and is loaded. When the activity is recreated, the WebView
 * state is restored from the saved bundle instead. Login requested by page script comes back
 * through request 77, where the saved path and the returned token form the new URL.
 */
package com.example.csmall.Activity.WebView;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.MyApplication;
import com.example.csmall.model.User;
import com.example.csmall.ui.BaseActivity;
import com.example.csmall.wxapi.WxPayUtils;

public class TestHTML5WebView extends BaseActivity {
	HTML5WebView webView;
	private String newUrl;
	private User.data user;
	private String webUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new HTML5WebView(this);
		
		user = ((MyApplication)getApplication()).getUser_2();
		Intent intent = getIntent();
        webUrl = intent.getStringExtra("webUrl");
		// A non-null bundle means the activity is being recreated, so the saved history is
		// restored instead of loading webUrl again.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			if(user!=null){
	        	if(webUrl.contains("?")){
	        		webUrl = webUrl+"&uid="+user.getToken();
	        	}else{
	        		webUrl = webUrl+"?uid="+user.getToken();
	        	}
	        }
			webView.loadUrl(webUrl);
		}
		initView();
		// The content view is set last, using the layout that HTML5WebView builds around itself.
		setContentView(webView.getLayout());
	}

	private void initView() {	

		// The bridge and settings are applied after loadUrl or restoreState has already been
		// called.
		webView.addJavascriptInterface(new InJavaScriptLocalObj(),"briageToAndroid");	
		webView.setWebChromeClient(new WebChromeClient()); 
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
	}


	 
	
	@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// 0 is RESULT_CANCELED; it is checked before the request code, so any cancelled result
			// reloads the shop root when a user is stored.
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
		@JavascriptInterface
		public void startFunction(String url){
			Intent intent = new Intent(TestHTML5WebView.this,
					LoginActivity.class);			
			intent.putExtra("toMall_Fragment",1);		
			startActivityForResult(intent, 77);
			// Stored after login starts; onActivityResult reads it once the login screen returns.
			newUrl = url;
			
		}
		
		@JavascriptInterface
		public void gameScore(){
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		
		@JavascriptInterface
		public void send(final String id){
			WxPayUtils wxPayUtils = new WxPayUtils(TestHTML5WebView.this);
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
 
	

}
