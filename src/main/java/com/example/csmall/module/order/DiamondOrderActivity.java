/*
 * Screen listing diamond orders. It sets the top bar title, inflates its layout, then places a new
 * DiamondOrderFragment into the layout's container.
 */
package com.example.csmall.module.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.example.csmall.R;
import com.example.csmall.ui.TopBarActivity;

//钻石订单
public class DiamondOrderActivity extends TopBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topBar.setTitle("钻石订单");
        Fragment fragment = new DiamondOrderFragment();

        setContentView(R.layout.activity_diamond_order);
        FragmentManager fmFragmentManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fmFragmentManager.beginTransaction();
        // Runs after setContentView so the container exists. Using replace swaps out any fragment
        // already in the container for the new one.
        fTransaction.replace(R.id.layout_fragment_container,fragment);
        fTransaction.commit();
    }
}
