/*
 * Base web screen for the shop. It reads a URL and title from the intent, appends the logged-in
 * user's uid, and shows the page with a progress bar and an error image. Product links are caught
 * and opened natively in CommodityDetailActivity. Page script reaches back through
 * "briageToAndroid" to start login, close with a result, open the product list, or pay with WeChat
 * or Alipay. A login listener flags any login or logout, and the next onResume clears history and
 * reloads the shop root. Subclasses reuse webView, titleName, backView and topBar_rightIv once
 * super.onCreate has run.
 */
package com.example.csmall.Activity.WebView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.Activity.CommodityListActivity;
import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.business.pay.aliPay.APayUtil;
import com.example.csmall.business.user.LoginData;
import com.example.csmall.business.user.LoginListener;
import com.example.csmall.business.user.LoginListenerManager;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.model.User;
import com.example.csmall.module.mall.CommodityDetailActivity;
import com.example.csmall.ui.BaseActivity;
import com.example.csmall.ui.view.WebProgressBar;
import com.example.csmall.wxapi.WxPayUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

	private static final String TAG = "WebViewActivity";

	protected WebView webView;
	private WebProgressBar wpb;

	/**
	 * Intent extra keys read here and by the subclasses; PARAM_URL holds the page address.
	 */
	public static final String PARAM_URL = "webUrl";
	public static final String PARAM_TITLE = "titlename";
	public static final String PARAM_URL_IMAGE_SHARE = "imgUrl";
	public static final String PARAM_DESCRIPTION = "PARAM_DESCRIPTION";

	private ImageView iv_webError;
	protected String webUrl;
	private String newUrl;
	protected String titleName;

	private User.data user;

	protected ImageView backView;
	protected ImageView topBar_rightIv;



	// 登录动作变化
	private volatile boolean mLoginChanged;
	// LoginListenerManager 只弱引用监听者，这里持有强引用
	private LoginListener mLoginListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreate");
        Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leftmenu_webview);

		user = ((MyApplication) getApplication()).getUser_2();
		Intent intent = getIntent();
		webUrl = intent.getStringExtra(PARAM_URL);
		titleName = intent.getStringExtra(PARAM_TITLE);

		if (TextUtils.isEmpty(titleName)) {
			titleName = "示例商城";
		}

		// Without a URL the activity finishes and skips WebView setup and listener registration,
		// so webView stays null.
		if (webUrl == null) {
			finish();
		}else{
			// E.g. "a/b" becomes "a/b?uid=T", and "a/b?x=1" becomes "a/b?x=1&uid=T".
			if (user != null) {
				if (webUrl.contains("?")) {
					webUrl = webUrl + "&uid=" + user.getToken();
				} else {
					webUrl = webUrl + "?uid=" + user.getToken();
				}
			}
			// Logs the URL as received, before uid was added.
			LogHelper.i(TAG, "webUrl:" + intent.getStringExtra(PARAM_URL));
			initWebView();

			// 监听登录用户的变化
			LoginListenerManager.addListener(new WeakReference<LoginListener>(
					mLoginListener = new LoginListener() {
						@Override
						public void onLogout() {
							mLoginChanged = true;
						}
						@Override
						public void onLogin(LoginData user) {
							mLoginChanged = true;
						}
					}));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
        Log.d(TAG, "onDestroy");
        LogHelper.d(TAG, "onDestroy");
	}
	@Override
	public void onResume() {
        Log.d(TAG, "onResume");
		super.onResume();
		// The reload waits until the screen is shown again. History is cleared so that back cannot
		// return to pages loaded under the old login.
		if (mLoginChanged) {
			webView.clearHistory();
			reloadHome();
			mLoginChanged = false;
		}
	}

	private void initWebView() {

		// The title and back button come from the share bar layout; SearchWebActivity later points
		// backView at its own bar.
		View layoutTop = findViewById(R.id.layout_share_top);

		if (!TextUtils.isEmpty(titleName)) {
			TextView topBar_titleTv = (TextView) layoutTop
					.findViewById(R.id.top_bar_title);
			topBar_titleTv.setText(titleName);
		}

		backView = (ImageView) layoutTop.findViewById(R.id.top_bar_left_img);
		backView.setImageResource(R.drawable.btn_back);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (webView.canGoBack() == false) {
					webView.loadUrl("javascript:soundOff()");
					finish();
				} else {
					webView.goBack();
				}
			}
		});

		wpb = (WebProgressBar) findViewById(R.id.web_wpb);

		webView = (WebView) findViewById(R.id.leftwebView);
		iv_webError = (ImageView) findViewById(R.id.iv_webError);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new InJavaScriptLocalObj(),
				"briageToAndroid");
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Each new page hides any error image left by an earlier failure and shows the
				// WebView again.
				webView.setVisibility(View.VISIBLE);
				iv_webError.setVisibility(View.GONE);

				wpb.onStart();
			};
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				wpb.onFinish();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On failure the WebView is hidden behind the error image and the progress bar is
				// stopped; the next onPageStarted reverses this.
				webView.setVisibility(View.GONE);
				iv_webError.setVisibility(View.VISIBLE);
				wpb.onFinish();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.i(TAG,"----------------------shouldOverrideUrlLoading---url:" + url);

				// A URL with both "product/item" and ".html" opens natively, taking the id between
				// the last "/" and the last ".", e.g. ".../product/item/123.html" gives "123".
				if (url != null && url.contains("product/item")&& url.contains(".html")) {

					int index1 = url.lastIndexOf("/");
					int index2 = url.lastIndexOf(".");
					Log.i(TAG,"----------------------shouldOverrideUrlLoading---index2:" + index2);
					String newString = url.substring(index1 + 1, index2);
					Log.i(TAG,"----------------------shouldOverrideUrlLoading---newString:" + newString);
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					intent.setClass(WebViewActivity.this,
							CommodityDetailActivity.class);
					bundle.putString("BUNDLE_KEY_PARAM",newString);
					intent.putExtras(bundle);
					startActivity(intent);

				}else if(url != null && url.contains("dDiy/diamond.php?id=")&& url.length()>url.lastIndexOf("=")+1){
					int index = url.lastIndexOf("=");
					String newString = url.substring(index + 1);
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					intent.setClass(WebViewActivity.this,
							CommodityDetailActivity.class);
					bundle.putString("BUNDLE_KEY_PARAM",newString);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// Other URLs get the WebViewClient default decision instead of opening
					// natively.
					return super.shouldOverrideUrlLoading(view, url);
				}
				// Returning true for caught links keeps the WebView on its current page.
				return true;
			}
		});
		webView.loadUrl(webUrl);
	}

	private void aliPay(final String id,final String money){
		// Requests order data for the id, using the token LoginManager holds at call time.
		String url = UrlHelper.AliPayGet + id +"?"+"uid="+LoginManager.getInstance().getCurrentToken();
		HttpHelper.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(WebViewActivity.this,
						"无法支付!", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				FunctionUtil.getConnnectHttpMsg(responseInfo.result);
				System.out.println("alipay = " + responseInfo.result);
				try {

					// On success the "data" field is a JSON string that is parsed again for
					// out_trade_no and name; the page's money text is turned into a double for the
					// Alipay call.
					if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
						String data = new JSONObject(responseInfo.result).getString("data");
						JSONObject Versionobject = new JSONObject(data);
						String orderId = Versionobject.getString("out_trade_no");
						String name = Versionobject.getString("name");
						APayUtil aPayUtil = new APayUtil(WebViewActivity.this,orderId,Double.valueOf(money),name,null);
						aPayUtil.pay();

					} else {
						Toast.makeText(WebViewActivity.this,
								"无法支付!", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// Missing fields or bad JSON show the same failure toast as an HTTP error.
					e.printStackTrace();
					Toast.makeText(WebViewActivity.this,
							"无法支付!", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	final class InJavaScriptLocalObj {

		@JavascriptInterface
		public void startFunction(String url) {

			// Login starts without a request code; the page reloads later through the login
			// listener and onResume, not through a result.
			Intent intent = new Intent(WebViewActivity.this,
					LoginActivity.class);
			startActivity(intent);
			newUrl = url;

		}

		@JavascriptInterface
		public void gameScore() {

			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();

		}

		@JavascriptInterface
		public void goProductList() {

			Intent shoppingintent = new Intent(MyApplication
					.getApplication(), CommodityListActivity.class);
			startActivity(shoppingintent);
		}

		@JavascriptInterface
		public void send(final String tag,final String id,final String money) {
			// Any tag containing "wechatAppPay" pays by WeChat with id; every other tag goes to
			// Alipay with id and money.
			if(tag.contains("wechatAppPay")){
				WxPayUtils wxPayUtils = new WxPayUtils(
						WebViewActivity.this);
				wxPayUtils.pay(id);
			}else{
				aliPay(id,money);
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			// The page's soundOff() script runs before each step back in history.
			webView.loadUrl("javascript:soundOff()");
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uses LoginManager's current token, not the user read in onCreate, so a login made after this
	 * screen opened is picked up.
	 */
	private void reloadHome() {
		webView.loadUrl("http://webshop.example?uid="
				+ LoginManager.getInstance().getCurrentToken());

	}
}
