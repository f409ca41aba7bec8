/*
 * Main screen holding two lazily created fragments, CarFragment and MeFragement, switched by two
 * NaviTabButtons. Switching hides every existing fragment, adds or resumes the chosen one in a
 * single transaction, and allows or stops the CarFragment watchdog. The back key needs two presses
 * within two seconds to exit; the second press shuts the Bluetooth client and ends the process.
 * Incoming device data is passed on to the fragments.
 */
package com.zenbevel.cyclone.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.fragment.BaseFragment;
import com.zenbevel.cyclone.fragment.CarFragment;
import com.zenbevel.cyclone.fragment.MeFragement;
import com.zenbevel.cyclone.struts.CommandType;
import com.zenbevel.cyclone.widget.NaviTabButton;
import com.sellatec.cyclone.R;

public class MainFragmentActivity extends BaseActivity implements NaviTabButton.NaviTabCallBack {

	private Fragment[] mFragments;
	private NaviTabButton[] mTabButtons;
	/**
	 * True during the window after the first back press; exitHandler clears it.
	 */
	private boolean bIsKeyDownExit = false;	
	/**
	 * Length of that window in milliseconds.
	 */
	private long bSpanTimelong = 2000;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.layoutId = R.layout.activity_mainfragement;
		super.onCreate(savedInstanceState);
		// isMode is set from the TAG_DEMO_TEST extra before the tabs and the first fragment are
		// built.
		isMode = this.getIntent().getBooleanExtra("TAG_DEMO_TEST", false);
		initTab();
		
		initFragment();
		setFragmentIndicator(0);
	}
	
	private void initTab() {
		mTabButtons = new NaviTabButton[2];
		mTabButtons[0] = (NaviTabButton) findViewById(R.id.tabbutton_condition);
		mTabButtons[1] = (NaviTabButton) findViewById(R.id.tabbutton_my);
		mTabButtons[0].setTitle(getString(R.string.main_car_condition));
		mTabButtons[0].setIndex(0);
		mTabButtons[0].setSelectedImage(getResources().getDrawable(R.drawable.tab_car_condition_pressen));
		mTabButtons[0].setUnselectedImage(getResources().getDrawable(R.drawable.tab_car_condition));
		mTabButtons[0].setNaviTabCallBack(this);
		mTabButtons[1].setTitle(getString(R.string.main_my));
		mTabButtons[1].setIndex(1);
		mTabButtons[1].setSelectedImage(getResources().getDrawable(R.drawable.tab_my_pressen));
		mTabButtons[1].setUnselectedImage(getResources().getDrawable(R.drawable.tab_my));
		mTabButtons[1].setNaviTabCallBack(this);
	}

	@Override
	public void navitabSelect(int which) {
		setFragmentIndicator(which);
	};

	private void initFragment() {
		// Slots start null. Index 0 holds the CarFragment and index 1 the MeFragement once
		// created, matching the button indexes.
		mFragments = new Fragment[2];
	}

	public void setFragmentIndicator(int which) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Hiding every created fragment first means only the one shown below stays visible.
		for (int i = 0; i < mFragments.length; i++) {
			if (mFragments[i] != null) {
				ft.hide(mFragments[i]);
			}
		}
		if (which == 0) {
			if (mFragments[which] == null) {
				mFragments[which] = new CarFragment();
				ft.add(R.id.main__fragment_container, mFragments[which]);
			} else {
				((CarFragment)mFragments[0]).allowWatchdog();
				// hide and show do not change a fragment's lifecycle state, so a reused fragment
				// gets onResume called directly.
				mFragments[which].onResume();
			}
			((CarFragment)mFragments[0]).allowWatchdog();
		} else if (which == 1) {
			// Showing the Me tab stops the car fragment's watchdog; showing the car tab allows it
			// again.
			if (mFragments[which] == null) {
				mFragments[which] = new MeFragement();
				ft.add(R.id.main__fragment_container, mFragments[which]);
			} else {
				mFragments[which].onResume();
			}
			((CarFragment)mFragments[0]).stopWatchdog();
		}
		// which must be 0 or 1. The same index picks the button to highlight.
		ft.show(mFragments[which]).commit();
		mTabButtons[0].setSelectedButton(false);
		mTabButtons[1].setSelectedButton(false);
		mTabButtons[which].setSelectedButton(true);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key down is consumed and handled by onExit. The back key up and every other event
		// go through normal dispatch.
		boolean bFinished=true;
		//按下返回键时
		if (bFinished && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onExit();
			bFinished=false;
		} else {
			bFinished=super.dispatchKeyEvent(event);
		}
		return bFinished;
	}
	private void onExit() {
		if (!bIsKeyDownExit) {
			bIsKeyDownExit = true;
			Toast.makeText(this, getString(R.string.toast_exit_sure),
					Toast.LENGTH_SHORT).show();
			// The delayed message resets the flag, so the second back press must arrive within
			// bSpanTimelong to exit.
			exitHandler.sendEmptyMessageDelayed(0, bSpanTimelong);
		} else {
			// 退出前关闭蓝牙连接
			if(blueToothLink!=null){
				blueToothLink.shutdownClient(false);
			}
			// 退出系统
			finish();
			// The process is killed right after finish, and System.exit with status 10 follows.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}
	private Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			bIsKeyDownExit = false;
		}
	};
	@Override
	public void dealData(CommandType type, int[] dealData) {
		// Each created BaseFragment receives the data. Each slot that is still null, or holds
		// another fragment type, runs the base class handling once, so that handling can run up to
		// twice per call.
		for(Fragment fragment:mFragments){
			if(fragment != null && fragment instanceof BaseFragment){
				((BaseFragment)fragment).dealData(type, dealData);
			}else{
				super.dealData(type, dealData);
			}
		}
	}
}
