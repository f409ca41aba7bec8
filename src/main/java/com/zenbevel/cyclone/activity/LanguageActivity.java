/*
 * Language picker with two rows, China and English. Choosing one saves a language flag, closes any
 * BLE link and restarts at DevicesActivity in a fresh task. Back navigation instead opens
 * MainFragmentActivity before the base class handles the return.
 */
package com.zenbevel.cyclone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.application.MyApplication;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.utils.BluetoothLeClass;
import com.sellatec.cyclone.R;

/**
 * 
 *描述：语言
 *
 */
public class LanguageActivity extends BaseActivity implements View.OnClickListener
{
	private View vLayoutChina;
	private View vLayoutEnglish;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.layoutId=R.layout.activity_language;
		super.onCreate(savedInstanceState);
		vLayoutChina = findViewById(R.id.language_layout_china);
		vLayoutEnglish = findViewById(R.id.language_layout_english);
		vLayoutChina.setOnClickListener(this);
		vLayoutEnglish.setOnClickListener(this);
	}
	@Override
	protected void initTitle() {
		super.initTitle();
		TextView v = (TextView)findViewById(R.id.title_text);
		v.setText(R.string.title_language);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.language_layout_china: switchLang(0); break;
			case R.id.language_layout_english: switchLang(1); break;
		}
	}
	private void switchLang(int nFlag)
	{
		// Flag 0 is the China row and 1 the English row. It is stored as a string under
		// KEY_CURR_LANGUAGE before setLanguage applies it.
		AppConfig.put("KEY_CURR_LANGUAGE", nFlag + "");
		MyApplication.getInstance().setLanguage();
		// An open BLE link is disconnected and closed before the task is restarted.
		if(MyApplication.isBLEConnection){
			BluetoothLeClass.newInstance(LanguageActivity.this).disconnect();
			BluetoothLeClass.newInstance(LanguageActivity.this).close();
			
		}
		Intent intent = new Intent();
		intent.setClass(LanguageActivity.this, DevicesActivity.class);
		// CLEAR_TASK together with NEW_TASK discards the existing activity stack, so screens
		// opened before the switch are gone.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("KEY_SHOW_MYDEVICE", false);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onReturnBack() {
		Intent intent = new Intent();
		intent.setClass(LanguageActivity.this, MainFragmentActivity.class);
		
		startActivity(intent);
		super.onReturnBack();
	}
}
