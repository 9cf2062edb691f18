/*
 * Shows the presale order list: it titles the top bar, inflates the order layout and places a new
 * CrowdFundOrderFragment into its fragment container.
 */
package com.example.csmall.module.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.example.csmall.R;
import com.example.csmall.ui.TopBarActivity;

public class CrowdFundOrderActivity extends TopBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topBar.setTitle("我的预售订单");
		Fragment fragment = new CrowdFundOrderFragment();
		// The layout must be set before the transaction, since the container id is looked up in
		// it.
		setContentView(R.layout.activity_diamond_order);
		FragmentManager fm= getSupportFragmentManager();
		FragmentTransaction ft= fm.beginTransaction();
		ft.replace(R.id.layout_fragment_container, fragment); //替换FragmentManager中指定id的Fragment
		ft.commit();
	}
}
