/*
 * Shows the static store surprise layout, sets the top bar title and marks the inherited loading
 * view finished, since nothing is fetched.
 */
package com.example.csmall.Activity;

import android.os.Bundle;

import com.example.csmall.R;
import com.example.csmall.ui.TopBarLoadActivity;

public class SurpriseInfoActivity extends TopBarLoadActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surprise_info);
		topBar.setTitle("门店惊喜");
		lvLoad.onFinish();
	}

}
