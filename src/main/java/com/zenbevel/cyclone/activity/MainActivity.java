/*
 * Tab container built on ActivityGroup and TabHost with two NaviTabButtons. Button indexes are
 * sparse: the first button carries index 1 and the second index 3, matching the tab tags in
 * setFragmentIndicator. Both tabs host AboutActivity. A button press arrives through
 * navitabSelect, which switches the TabHost tab and highlights the matching button.
 */
package com.zenbevel.cyclone.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.zenbevel.cyclone.widget.NaviTabButton;
import com.sellatec.cyclone.R;

public class MainActivity extends ActivityGroup implements NaviTabButton.NaviTabCallBack 
{
	private TabHost tabs; // 定义选项卡主对象
	public static String TAB_NAVIGATION = "Tab_navigation";
	public static String TAB_CONDITION = "Tab_condition";
	public static String TAB_RIDERS = "Tab_riders";
	public static String TAB_MY = "Tab_my";
	private NaviTabButton[] mTabButtons;
	@Override	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		tabs = (TabHost) findViewById(R.id.main_tabhost);// 得到tabhost的引用
		// TabHost needs setup with a LocalActivityManager before it can take tabs whose content is
		// an Intent.
		tabs.setup(getLocalActivityManager());// setup(LocalActivityManager
												// mgr) 这个mgr作用是用来管理Activity
		
		initTab();
		
		// Index 1 opens on the condition tab.
		setFragmentIndicator(1);
	}
	
	private void initTab()
    {
        // Only two tabs are added. No tab is registered under TAB_NAVIGATION or TAB_RIDERS.
        mTabButtons = new NaviTabButton[2];
        mTabButtons[0] = (NaviTabButton)findViewById(R.id.tabbutton_condition);
        mTabButtons[1] = (NaviTabButton)findViewById(R.id.tabbutton_my);
        
        mTabButtons[0].setTitle(getString(R.string.main_car_condition));
        mTabButtons[0].setIndex(1);
        mTabButtons[0].setSelectedImage(getResources().getDrawable(R.drawable.tab_car_condition_pressen));
        mTabButtons[0].setUnselectedImage(getResources().getDrawable(R.drawable.tab_car_condition));
        mTabButtons[0].setNaviTabCallBack(this);
        tabs.addTab(tabs.newTabSpec(TAB_CONDITION).setContent(new Intent(this, AboutActivity.class)).setIndicator(TAB_CONDITION));
        
        mTabButtons[1].setTitle(getString(R.string.main_my));
        mTabButtons[1].setIndex(3);
        mTabButtons[1].setSelectedImage(getResources().getDrawable(R.drawable.tab_my_pressen));
        mTabButtons[1].setUnselectedImage(getResources().getDrawable(R.drawable.tab_my));
        mTabButtons[1].setNaviTabCallBack(this);
        tabs.addTab(tabs.newTabSpec(TAB_MY).setContent(new Intent(this, AboutActivity.class)).setIndicator(TAB_MY));
        
    }
	
	@Override
	public void navitabSelect(int which)
	{
		setFragmentIndicator(which);
	}
	
	public void setFragmentIndicator(int which)
	{
		
		// Values outside 0 to 3 skip the tab switch but still clear the buttons below.
		switch(which)
		{
			case 0:	tabs.setCurrentTabByTag(TAB_NAVIGATION); break;
			case 1:	tabs.setCurrentTabByTag(TAB_CONDITION); break;
			case 2:	tabs.setCurrentTabByTag(TAB_RIDERS); break;
			case 3:	tabs.setCurrentTabByTag(TAB_MY); break;
		}
		
		// All buttons are cleared first, so exactly one stays highlighted for 1 or 3 and none for
		// other values.
		for (NaviTabButton button : mTabButtons) {
			button.setSelectedButton(false);
		}
        
		// 按钮0对应索引1，按钮1对应索引3
		if (which == 1) {
			mTabButtons[0].setSelectedButton(true);
		} else if (which == 3) {
			mTabButtons[1].setSelectedButton(true);
		}
		
	}
	
}
