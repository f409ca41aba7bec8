/*
 * Fragment that accepts tab selections but ignores them, keeping BaseFragment's Bluetooth wiring.
 */
package com.zenbevel.cyclone.fragment;

import com.zenbevel.cyclone.widget.NaviTabButton;

public class MainFragment extends BaseFragment implements NaviTabButton.NaviTabCallBack {

	@Override
	public void navitabSelect(int resId) {
	}


}
