/*
 * Main screen with five bottom tabs that swap fragments inside R.id.content, a top bar, and a
 * sliding left menu. The menu's expandable list is filled from a server request. Each tab's
 * fragment is created the first time that tab is chosen, kept in its own field, and afterwards
 * only hidden or shown. The back key closes the open menu or, when pressed twice within a second,
 * exits. Repeated taps on the discovery tab can open a hidden screen in debuggable builds.
 */
package com.example.csmall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.csmall.Activity.Fragment.Discovery_Fragment;
import com.example.csmall.Activity.Fragment.Home_Fragment;
import com.example.csmall.Activity.Fragment.Integration_Fragment;
import com.example.csmall.Activity.Fragment.Mall_Fragmetnt;
import com.example.csmall.Activity.Fragment.Person_Fragment;
import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.Util.CsmallUtils;
import com.example.csmall.Util.DebugHelper;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.PersonMessagePreferencesUtils;
import com.example.csmall.Util.UrlHelper;
import com.example.csmall.adapter.ExpandableListAdapter;
import com.example.csmall.business.network.HttpHelper;
import com.example.csmall.component.ReportManager;
import com.example.csmall.hide.ContinuousClickHelper;
import com.example.csmall.hide.HiddenActivity;
import com.example.csmall.model.LeftMenuListModel;
import com.example.csmall.module.cart.ShoppingCartActivity;
import com.example.csmall.toolers.SlidingMenu;
import com.example.csmall.ui.BaseActivity;
import com.example.csmall.ui.view.TopBar;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast. Example: a press at 5000 ms sets it; a press at 5600 ms (gap 600,
	 * not over 1000) exits, while one at 6200 ms shows the toast again and resets it.
	 */
	private long firstTime;
	private TopBar tbMain;
	private LinearLayout home;
	private LinearLayout shop;
	private LinearLayout discovery;
	private LinearLayout integration;
	private LinearLayout personal;
	private FragmentManager fManager;
	private Fragment homeFragment;
	private Fragment mallFragment;
	private Fragment discoveryFragment;
	private Fragment integrationFragment;
	private Fragment personFragment;
	private FragmentTransaction transaction;
	// 侧滑菜单定义
	public SlidingMenu menu;
	public ExpandableListView expandableListView;
	public ExpandableListAdapter adapter;
	private Gson gson;
	private LeftMenuListModel leftMenuListModel;
	private Bundle mBundle;

	/**
	 * Fed by each click on the discovery tab. When it reports continuous clicks, HiddenActivity
	 * opens only if DebugHelper.isDebuggable() is true.
	 */
	private ContinuousClickHelper mContinuousClickHelper = new ContinuousClickHelper(
			new ContinuousClickHelper.ContinuousClickListener() {

				@Override
				public void onContinuousClick() {
					if (DebugHelper.isDebuggable()) {
						Intent mIntent = new Intent(MainActivity.this,
								HiddenActivity.class);
						startActivity(mIntent);
					}
				}
			});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android accepts window features only before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		InitManager.initOnMainActivityCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// An optional bundle with open_type and pkg_content is forwarded to another screen right
		// away, but this activity still builds its own UI afterwards.
		mBundle = getIntent().getBundleExtra("bundle");
		if (mBundle != null) {
			CsmallUtils.switchOtherActivity(this,
					mBundle.getString("open_type"),
					mBundle.getString("pkg_content"));
		}
		// fManager and gson are set before use: setChioceItem needs the manager, and the request
		// callback parses with gson.
		fManager = this.getSupportFragmentManager();
		gson = new Gson();
		// Its onSuccess uses adapter, which initMainView assigns only after this request has been
		// sent.
		LeftMenuListGet();

		initMainView();
		// initMainView must run first, because setChioceItem uses the tab views, menu and top bar
		// it looks up.
		setChioceItem(0);
	}

	/**
	 * 初始化main页面组件
	 */
	public void initMainView() {
		tbMain = (TopBar) findViewById(R.id.tb_main);
		home = (LinearLayout) findViewById(R.id.home);
		shop = (LinearLayout) findViewById(R.id.shop);
		discovery = (LinearLayout) findViewById(R.id.discovery);
		integration = (LinearLayout) findViewById(R.id.integration);
		personal = (LinearLayout) findViewById(R.id.personal);
		menu = (SlidingMenu) findViewById(R.id.id_menu);
		expandableListView = (ExpandableListView) findViewById(R.id.expandablelist);
		adapter = new ExpandableListAdapter(this);
		expandableListView.setAdapter(adapter);
		expandableListView.setGroupIndicator(null);

		home.setOnClickListener(this);
		shop.setOnClickListener(this);
		discovery.setOnClickListener(this);
		integration.setOnClickListener(this);
		personal.setOnClickListener(this);

		tbMain.setLeftImage(R.drawable.main_top_left_icon);
		tbMain.setLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});
		tbMain.setRight1Image(R.drawable.main_top_shopping_cart);
		tbMain.setRight1Click(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(MyApplication.getApplication(),
						ShoppingCartActivity.class);
				startActivity(mIntent);
			}
		});

	}

	/**
	 * 侧滑菜单
	 */
	private void LeftMenuListGet() {
		// A failed request is ignored, leaving the menu as the adapter first built it. A response
		// is parsed only when FunctionUtil.cheakIsOperaSuccess accepts it, and any exception while
		// parsing or updating is sent to ReportManager instead of being thrown.
		HttpHelper.send(HttpRequest.HttpMethod.GET, UrlHelper.LeftMenuListGet,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.d(TAG, "arg0 RESULT = " + arg0.result);
						try {

							if (FunctionUtil.cheakIsOperaSuccess(arg0.result)) {

								leftMenuListModel = gson.fromJson(arg0.result,
										LeftMenuListModel.class);
								adapter.updateData(leftMenuListModel);
							}

						} catch (Exception e) {
							ReportManager.getInstance()
									.reportException("解析失败", e);
						}
					}

				});
	}

	/**
	 * Hides every tab fragment created so far; a null field means that tab was never chosen.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (mallFragment != null) {
			transaction.hide(mallFragment);
		}
		if (discoveryFragment != null) {
			transaction.hide(discoveryFragment);
		}
		if (integrationFragment != null) {
			transaction.hide(integrationFragment);
		}
		if (personFragment != null) {
			transaction.hide(personFragment);
		}
	}

	/**
	 * First resets all tab backgrounds and hides all fragments, then highlights the chosen tab and
	 * adds or shows its fragment, all in one committed transaction. Only tab 0 shows the top bar;
	 * tabs 0 and 1 set menu.isCehua true and the others false. Example: the first call with 1
	 * creates Mall_Fragmetnt and adds it, and later calls with 1 only show it. An index outside
	 * 0–4 leaves no fragment shown and no tab highlighted.
	 */
	public void setChioceItem(int index) {
		setLinearlayoutBackground();
		transaction = fManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			tbMain.setVisibility(View.VISIBLE);
			menu.isCehua = true;
			home.setBackgroundColor(getResources().getColor(
					R.color.main_bottom_background_change));
			if (homeFragment == null) {
				homeFragment = Home_Fragment.newInstance();
				transaction.add(R.id.content, homeFragment);
			} else {
				transaction.show(homeFragment);
			}
			break;
		case 1:
			menu.isCehua = true;
			tbMain.setVisibility(View.GONE);
			shop.setBackgroundColor(getResources().getColor(
					R.color.main_bottom_background_change));
			if (mallFragment == null) {
				mallFragment = Mall_Fragmetnt.newInstance();
				transaction.add(R.id.content, mallFragment);
			} else {
				transaction.show(mallFragment);
			}
			break;
		case 2:
			menu.isCehua = false;
			tbMain.setVisibility(View.GONE);
			discovery.setBackgroundColor(getResources().getColor(
					R.color.main_bottom_background_change));
			if (discoveryFragment == null) {
				discoveryFragment = Discovery_Fragment.newInstance();
				transaction.add(R.id.content, discoveryFragment);
			} else {
				transaction.show(discoveryFragment);
			}
			break;
		case 3:
			menu.isCehua = false;
			tbMain.setVisibility(View.GONE);
			integration.setBackgroundColor(getResources().getColor(
					R.color.main_bottom_background_change));
			if (integrationFragment == null) {
				integrationFragment = Integration_Fragment.newInstance();
				transaction.add(R.id.content, integrationFragment);
			} else {
				transaction.show(integrationFragment);
			}
			break;
		case 4:
			menu.isCehua = false;
			tbMain.setVisibility(View.GONE);
			personal.setBackgroundColor(getResources().getColor(
					R.color.main_bottom_background_change));
			if (personFragment == null) {
				personFragment = Person_Fragment.newInstance();
				transaction.add(R.id.content, personFragment);
			} else {
				transaction.show(personFragment);
			}
			break;
		}
		transaction.commit();
	}

	private void setLinearlayoutBackground() {
		home.setBackgroundColor(getResources().getColor(R.color.main_black));
		shop.setBackgroundColor(getResources().getColor(R.color.main_black));
		discovery.setBackgroundColor(getResources().getColor(R.color.main_black));
		integration.setBackgroundColor(getResources().getColor(
				R.color.main_black));
		personal.setBackgroundColor(getResources().getColor(R.color.main_black));
	}

	/**
	 * Handles only the first event of a back press, so held-key repeats go to super. With the menu
	 * open, back closes it and does not count toward exit. Returning true consumes the key in both
	 * branches.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (menu.isOpen) {
				menu.closeMenu();
			} else {
				if ((System.currentTimeMillis() - firstTime) > 1000) {
					Toast.makeText(getApplicationContext(),
							"连按两次才能退出金猫银猫 哦，亲！", Toast.LENGTH_SHORT).show();
					firstTime = System.currentTimeMillis();
				} else {
					PersonMessagePreferencesUtils.UpVersionCode(this, false);
					finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Every discovery click both switches to tab 2 and counts toward the hidden-screen helper.
		switch (v.getId()) {
		case R.id.login:
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.home:
			setChioceItem(0);
			break;
		case R.id.shop:
			setChioceItem(1);
			break;
		case R.id.discovery:
			setChioceItem(2);
			mContinuousClickHelper.click();
			break;
		case R.id.integration:
			setChioceItem(3);
			break;
		case R.id.personal:
			setChioceItem(4);
			break;
		}
	}
}
