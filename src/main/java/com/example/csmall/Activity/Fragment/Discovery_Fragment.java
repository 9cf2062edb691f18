/*
 * Discovery tab fragment whose entries open other screens. onResume reads the current user from
 * the application again each time the fragment comes back, and onClick uses that cached value to
 * send users without one to LoginActivity. This gate applies to the community, display-wall and
 * coupon entries. The vouchers entry checks through LoginManager instead, and the scan and task
 * entries open without any check. The display wall starts a web view for a result with request
 * code 11. A non-zero result on return goes through handler, which sets
 * Integration_Fragment.zhanORhua to 2 and has MainActivity switch to item 3.
 */
package com.example.csmall.Activity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.csmall.Activity.Coupon.CouponsActivity;
import com.example.csmall.Activity.Coupon.VoucherActivity;
import com.example.csmall.Activity.Discovery.CommunityActivity;
import com.example.csmall.Activity.Login.LoginActivity;
import com.example.csmall.Activity.Task.TaskAllActivity;
import com.example.csmall.Activity.WebView.TestHTML5WebView;
import com.example.csmall.MainActivity;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.model.User;
import com.zbar.lib.CaptureActivity;

/**
 * 发现
 * @ClassName: Discovery_Fragment
 */
public class Discovery_Fragment extends Fragment implements View.OnClickListener{

	private LinearLayout community_Lv;
	private LinearLayout displaywall_lv;
	private LinearLayout task_lv;
	private LinearLayout vouchers_lv;
	private LinearLayout coupons_lv;
	
	/**
	 * Reloaded in onResume, so a login finished in another screen is seen once this fragment
	 * resumes. Null means there is no user.
	 */
	private User.data user;
	
	public static  Fragment newInstance() {
		return new Discovery_Fragment();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_find, container, false);
		initView(v);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		user = ((MyApplication) getActivity().getApplication()).getUser_2();
	}

	private void initView(View view) {
		community_Lv = (LinearLayout) view.findViewById(R.id.discovery_community_lv);
		displaywall_lv = (LinearLayout) view.findViewById(R.id.discovery_displaywall);
		task_lv = (LinearLayout) view.findViewById(R.id.discovery_task);
		vouchers_lv = (LinearLayout) view.findViewById(R.id.discovery_vouchers);
		coupons_lv = (LinearLayout) view.findViewById(R.id.discovery_coupons);
		
		view.findViewById(R.id.layout_discovery_scan).setOnClickListener(this);
		displaywall_lv.setOnClickListener(this);
		task_lv.setOnClickListener(this);
		vouchers_lv.setOnClickListener(this);
		coupons_lv.setOnClickListener(this);
		community_Lv.setOnClickListener(this);
	}
	
	/**
	 * Ignores the message contents and any what value. The cast requires the host activity to be
	 * MainActivity.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Integration_Fragment.zhanORhua = 2;
			((MainActivity) getActivity()).setChioceItem(3);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of 0 is Activity.RESULT_CANCELED, so backing out of the web view changes
		// nothing. Any other code for request 11 switches tabs.
		if (resultCode != 0) {
			if (requestCode == 11) {
				handler.sendEmptyMessage(1);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())   {
			case R.id.discovery_community_lv:
				if (user == null) {
					Intent intent = new Intent(MyApplication.getApplication(),
							LoginActivity.class);
					startActivity(intent);
					Toast.makeText(MyApplication.getApplication(), "亲,必须先登录才能进入猫窝", 0).show();
				} else {
					Intent intent = new Intent(MyApplication.getApplication(),
							CommunityActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.layout_discovery_scan:
				// This intent is declared at switch scope, and the later cases assign to it.
				// Moving or removing this declaration breaks those cases.
				Intent intent = new Intent(MyApplication.getApplication(),
						CaptureActivity.class);
				startActivity(intent);
				break;
			case R.id.discovery_displaywall:
				if (user != null) {
					String url = "http://appshop.mall.example/candyrain2";
					intent = new Intent(MyApplication.getApplication(),
							TestHTML5WebView.class);
					intent.putExtra("webUrl", url);
					// Request code 11 must match the check in onActivityResult for the tab switch
					// to happen on return.
					intent.putExtra("game", true);
					startActivityForResult(intent, 11);
				} else {
					intent = new Intent(MyApplication.getApplication(),
							LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.discovery_task:
				intent = new Intent(MyApplication.getApplication(),
						TaskAllActivity.class);
				startActivity(intent);
				break;
			case R.id.discovery_vouchers:
				// The gate here is LoginManager, not the cached user field, so the result can
				// differ from the other gated entries.
				if (LoginManager.getInstance().checkLoginAndToast(getActivity())){
					intent = new Intent(MyApplication.getApplication(),
							VoucherActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.discovery_coupons:
				// Same gate and same toast as the community entry, based on the user value cached
				// in onResume.
				if (user == null) {
					intent = new Intent(MyApplication.getApplication(),LoginActivity.class);
					startActivity(intent);
					Toast.makeText(MyApplication.getApplication(), "亲,必须先登录才能进入猫窝", 0).show();
				} else {
				  intent = new Intent(MyApplication.getApplication(),CouponsActivity.class);
				  startActivity(intent);
				}
				break;
			default:
				break;
		}
	}
}
