package com.example.csmall.business.specification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.example.csmall.R;
import com.example.csmall.ui.BaseActivity;
import com.example.csmall.ui.fragmentmanage.FragmentListener;

/**
 * 规格选择界面的容器.
 * Hosts the spec fragment that a subclass gives in onCreateFragment. The BUNDLE_KEY extra
 * (a SpecificationFragmentParam) is handed on to the fragment as its arguments, and the data the
 * fragment finishes with (BUNDLE_KEY_RESULT) goes back to the caller with RESULT_OK.
 */
public abstract class OrdinarySpecificationActivity extends BaseActivity implements FragmentListener {
	private static final String TAG = "OrdinarySpecificationActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specification);
		// After a recreation the fragment manager restores the fragment with its arguments.
		if (savedInstanceState == null) {
			Fragment fragment = onCreateFragment();
			Bundle args = new Bundle();
			args.putParcelable(OrdinarySpecificationFragment.BUNDLE_KEY,
					getIntent().getParcelableExtra(OrdinarySpecificationFragment.BUNDLE_KEY));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_specification_container, fragment).commit();
		}
	}

	/**
	 * @return 要显示的规格Fragment
	 */
	protected abstract Fragment onCreateFragment();

	@Override
	public void onFinish(Fragment self, Bundle data) {
		Intent intent = new Intent();
		if (data != null) {
			intent.putExtras(data);
		}
		setResult(RESULT_OK, intent);
		finish();
	}
}
