/*
 * Shows the activity_integral_details layout as a plain activity, wiring no views and loading no
 * data.
 */
package com.example.csmall.Activity.ForCeremony;

import android.app.Activity;
import android.os.Bundle;

import com.example.csmall.R;

public class ForCeremonyActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_details);
		
	}
}
