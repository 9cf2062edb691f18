/*
 * Callback contract with two no-argument notifications, one for upward and one for downward
 * fragment movement.
 */
package com.example.csmall.module.mall;

public interface FragmentScrollListener {

	void onFragmentUp();

	void onFragmentDown();

}
