/*
 * Order-management screen with five tabs (pay, ship, receiving, evaluation, aftermarket). Each tab
 * is a fragment created lazily inside R.id.content and switched by hiding all of them and showing
 * one in a single transaction. onCreate first looks up existing fragments by their "order_tab_N"
 * tags, then picks the starting tab from an int extra. Badge counts for four order states are
 * fetched by getPayCount in every onResume and whenever a broadcast with Action_Name arrives. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.example.csmall.Activity.OrderManagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.csmall.LogHelper;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.JSONUtils;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.ui.BaseActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

public class OrderManagementActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "OrderManagementActivity";
	/**
	 * Used both as the IntentFilter action and in the onReceive check, so a sender must broadcast
	 * exactly this string to trigger a badge refresh.
	 */
	protected static final String Action_Name = "更新订单状态";
	private ImageView topBar_leftIv;
	private TextView topBar_titleTv;
	private RelativeLayout payRv, shipRv, recevingRv, evaluationRv,
			aftermarketRv;

	private TextView or_tx_wait_pay_get, or_tx_dGoods_pay_get,
			or_tx_takeGoods_pay_get, or_tx_ob_pay_get;
	private ImageView or_img_wait_pay_get,or_img_dGoods_pay_get,or_img_takeGoods_pay_get,or_img_ob_pay_get;
	
	private FragmentManager fragmentManager;
	private Fragment payFragment, shipFragment, recevingFragment,
			evaluationFragment, aftermarketFragment;
	/** 传入此KEY获取EXTRA */
	public static final String BUNDLE_KEY_ORDER_STATE = "VALUE";
	/** 打开待付款页 */
	public static final int BUNDLE_VALUE_ORDER_PAY = 0;
	/** 打开待发货页 */
	public static final int BUNDLE_VALUE_ORDER_SHIP = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_management);
		fragmentManager = getSupportFragmentManager();
		// Fragments that the FragmentManager restored after recreation are found here by tag, so
		// setChioceItem shows them instead of adding duplicate instances.
		payFragment = fragmentManager.findFragmentByTag("order_tab_0");
		shipFragment = fragmentManager.findFragmentByTag("order_tab_1");
		recevingFragment = fragmentManager.findFragmentByTag("order_tab_2");
		evaluationFragment = fragmentManager.findFragmentByTag("order_tab_3");
		aftermarketFragment = fragmentManager.findFragmentByTag("order_tab_4");
		initView();
		// A missing extra defaults to 0 (pay tab). Values 2 to 4 are matched as literals. Any
		// other value, such as 5, matches no case, so no tab is selected and no fragment is shown.
		int selectStr = getIntent().getIntExtra(BUNDLE_KEY_ORDER_STATE, BUNDLE_VALUE_ORDER_PAY);
		switch (selectStr) {
		case BUNDLE_VALUE_ORDER_PAY:
			setChioceItem(0);
			break;
		case BUNDLE_VALUE_ORDER_SHIP:
			setChioceItem(1);
			break;
		case 2:
			setChioceItem(2);
			break;
		case 3:
			setChioceItem(3);
			break;
		case 4:
			setChioceItem(4);
			break;
		}
		IntentFilter intentfilters = new IntentFilter();
		intentfilters.addAction(Action_Name);
		// This registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(broadcastReceiver, intentfilters);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Action_Name)) {
				getPayCount();

			}
		}
	};

	@Override
	protected void onResume() {
		// Runs on every resume, including the first one after onCreate, so the badge counts are
		// refreshed whenever the screen comes back to the foreground.
		getPayCount();
		super.onResume();
	}

	private void initView() {
		topBar_titleTv = (TextView) findViewById(R.id.top_bar_title);
		topBar_leftIv = (ImageView) findViewById(R.id.top_bar_left_img);
		topBar_titleTv.setText("订单管理");
		topBar_leftIv.setImageResource(R.drawable.btn_back);
		topBar_leftIv.setVisibility(View.VISIBLE);
		topBar_leftIv.setOnClickListener(this);
		payRv = (RelativeLayout) findViewById(R.id.order_pay);
		shipRv = (RelativeLayout) findViewById(R.id.order_ship);
		recevingRv = (RelativeLayout) findViewById(R.id.order_receiving);
		evaluationRv = (RelativeLayout) findViewById(R.id.order_evaluation);
		aftermarketRv = (RelativeLayout) findViewById(R.id.order_aftermarket);

		or_tx_wait_pay_get = (TextView) findViewById(R.id.or_tx_wait_pay_get);
		or_tx_dGoods_pay_get = (TextView) findViewById(R.id.or_tx_dGoods_pay_get);
		or_tx_takeGoods_pay_get = (TextView) findViewById(R.id.or_tx_takeGoods_pay_get);
		or_tx_ob_pay_get = (TextView) findViewById(R.id.or_tx_ob_pay_get);

		or_img_wait_pay_get = (ImageView) findViewById(R.id.or_img_wait_pay_get);
		or_img_dGoods_pay_get = (ImageView) findViewById(R.id.or_img_dGoods_pay_get);
		or_img_takeGoods_pay_get = (ImageView) findViewById(R.id.or_img_takeGoods_pay_get);
		or_img_ob_pay_get = (ImageView) findViewById(R.id.or_img_ob_pay_get);
		
		payRv.setOnClickListener(this);
		shipRv.setOnClickListener(this);
		recevingRv.setOnClickListener(this);
		evaluationRv.setOnClickListener(this);
		aftermarketRv.setOnClickListener(this);
	}

	// 隐藏fragment
	private void hideFragments(FragmentTransaction transaction) {
		// Hides every tab fragment that exists. Null fields are tabs that were never created in
		// this activity instance and are skipped.
		if (payFragment != null) {
			// 如果不为空，就先隐藏起来
			transaction.hide(payFragment);
		}
		if (shipFragment != null) {
			transaction.hide(shipFragment);
		}
		if (recevingFragment != null) {
			transaction.hide(recevingFragment);
		}
		if (evaluationFragment != null) {
			transaction.hide(evaluationFragment);
		}
		if (aftermarketFragment != null) {
			transaction.hide(aftermarketFragment);
		}
	}

	/**
	 * Order matters: all backgrounds are reset, all fragments are hidden, then only the chosen tab
	 * is highlighted and added or shown, and everything commits together. For example, the first
	 * call with 2 creates PendingReceiving_Fragment and adds it with tag "order_tab_2"; a later
	 * call with 2 only shows it. An index outside 0 to 4 leaves every tab unhighlighted and every
	 * fragment hidden.
	 */
	public void setChioceItem(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		setLinearlayoutBackground();
		hideFragments(transaction);
		switch (index) {
		case 0:
			// The color resource is read as a string and parsed by Color.parseColor, so it must
			// hold a form that parseColor accepts, such as "#RRGGBB".
			payRv.setBackgroundColor(Color.parseColor(this.getString(R.color.main_bottom_background_change)));
			if (payFragment == null) {
				payFragment = PendingPayment_Fragment.newInstance();
				transaction.add(R.id.content, payFragment, "order_tab_0");
			} else {
				transaction.show(payFragment);
			}
			break;
		case 1:
			shipRv.setBackgroundColor(Color.parseColor(this.getString(R.color.main_bottom_background_change)));
			if (shipFragment == null) {
				shipFragment = PendingShip_Fragment.newInstance();
				transaction.add(R.id.content, shipFragment, "order_tab_1");
			} else {
				transaction.show(shipFragment);
			}
			break;
		case 2:
			recevingRv.setBackgroundColor(Color.parseColor(this.getString(R.color.main_bottom_background_change)));
			if (recevingFragment == null) {
				recevingFragment = PendingReceiving_Fragment.newInstance();
				transaction.add(R.id.content, recevingFragment, "order_tab_2");
			} else {
				transaction.show(recevingFragment);
			}
			break;
		case 3:
			evaluationRv.setBackgroundColor(Color.parseColor(this.getString(R.color.main_bottom_background_change)));
			if (evaluationFragment == null) {
				evaluationFragment = PendingEvaluation_Fragment.newInstance();
				transaction.add(R.id.content, evaluationFragment, "order_tab_3");
			} else {
				transaction.show(evaluationFragment);
			}
			break;
		case 4:
			aftermarketRv.setBackgroundColor(Color.parseColor(this.getString(R.color.main_bottom_background_change)));
			if (aftermarketFragment == null) {
				aftermarketFragment = PendingAftermarket_Fragment.newInstance();
				transaction.add(R.id.content, aftermarketFragment, "order_tab_4");
			} else {
				transaction.show(aftermarketFragment);
			}
			break;
		default:
			break;
		}
		// 操作完了，别忘记提交事务
		transaction.commit();
	}

	/**
	 * Resets all five tab backgrounds to main_black before setChioceItem highlights the selected
	 * one.
	 */
	private void setLinearlayoutBackground() {
		payRv.setBackgroundColor(Color.parseColor(this.getString(R.color.main_black)));
		shipRv.setBackgroundColor(Color.parseColor(this.getString(R.color.main_black)));
		recevingRv.setBackgroundColor(Color.parseColor(this.getString(R.color.main_black)));
		evaluationRv.setBackgroundColor(Color.parseColor(this.getString(R.color.main_black)));
		aftermarketRv.setBackgroundColor(Color.parseColor(this.getString(R.color.main_black)));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.order_pay:
			setChioceItem(0);
			break;
		case R.id.order_ship:
			setChioceItem(1);
			break;
		case R.id.order_receiving:
			setChioceItem(2);
			break;
		case R.id.order_evaluation:
			setChioceItem(3);
			break;
		case R.id.order_aftermarket:
			setChioceItem(4);
			break;
		case R.id.top_bar_left_img:
			finish();
			break;
		}
	}

	/**
	 * Only four counts are handled; the aftermarket tab has no badge here.
	 */
	private void showTheImage(String t_unpay,String t_undelivery,String t_deliveryed,String t_uncomment){
		
		
		// Every badge is made visible first, because a badge hidden by an earlier refresh would
		// otherwise stay hidden after its count became non-zero.
		or_img_wait_pay_get.setVisibility(View.VISIBLE);
		or_img_dGoods_pay_get.setVisibility(View.VISIBLE);
		or_img_takeGoods_pay_get.setVisibility(View.VISIBLE);
		or_img_ob_pay_get.setVisibility(View.VISIBLE);
		or_tx_wait_pay_get.setVisibility(View.VISIBLE);
		or_tx_dGoods_pay_get.setVisibility(View.VISIBLE);
		or_tx_takeGoods_pay_get.setVisibility(View.VISIBLE);
		or_tx_ob_pay_get.setVisibility(View.VISIBLE);
		
		// A count of exactly "0" hides both the text and the image; any other value is shown with
		// a plus sign. For example, unpay "3" shows "+3" and undelivery "0" hides that pair.
		if (t_unpay.equals("0")) {
			or_tx_wait_pay_get.setVisibility(View.GONE);
			or_img_wait_pay_get.setVisibility(View.GONE);
		} else {
			or_tx_wait_pay_get.setText("+" + t_unpay);
		}
		if (t_undelivery.equals("0")) {
			or_tx_dGoods_pay_get.setVisibility(View.GONE);
			or_img_dGoods_pay_get.setVisibility(View.GONE);
		} else {
			or_tx_dGoods_pay_get.setText("+" + t_undelivery);
		}
		if (t_deliveryed.equals("0")) {
			or_tx_takeGoods_pay_get.setVisibility(View.GONE);
			or_img_takeGoods_pay_get.setVisibility(View.GONE);
		} else {
			or_tx_takeGoods_pay_get.setText("+" + t_deliveryed);
		}
		if (t_uncomment.equals("0")) {
			or_tx_ob_pay_get.setVisibility(View.GONE);
			or_img_ob_pay_get.setVisibility(View.GONE);
		} else {
			or_tx_ob_pay_get.setText("+" + t_uncomment);
		}
		
		
		
	}

	/**
	 * A GET request. A failure is ignored, so the badges keep whatever they showed before.
	 */
	private void getPayCount() {// 获取各状态的订单数量
		String xurl = UrlHelper.thePayCount;
		HttpHelper.send(HttpRequest.HttpMethod.GET, xurl, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String message) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				FunctionUtil.getConnnectHttpMsg(responseInfo.result);
				try {
					if (FunctionUtil.cheakIsOperaSuccess(responseInfo.result)) {
						// If "data" or any of the four keys is missing, get returns null, and the
						// call on null throws inside this try. The catch logs it and leaves the
						// badges unchanged.
						HashMap<String, Object> map = (HashMap<String, Object>) JSONUtils.parseJsonResponse(responseInfo.result.toString());
						HashMap<String, Object> mapValue = (HashMap<String, Object>) map.get("data");
						String t_unpay = mapValue.get("unpay").toString();
						String t_undelivery = mapValue.get("undelivery").toString();
						String t_deliveryed = mapValue.get("deliveryed").toString();
						String t_uncomment = mapValue.get("uncomment").toString();
						showTheImage(t_unpay, t_undelivery, t_deliveryed, t_uncomment);
					} else {
						// A response that does not count as success shows a long toast and does
						// not change the badges.
						Toast.makeText(OrderManagementActivity.this, "网络似乎无连接!",Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					LogHelper.e(TAG, e);
				}
			}
		});
	}

}
