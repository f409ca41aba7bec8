/*
 * Splash screen. After a 3000 ms delay it opens either the device screen or the protocol screen,
 * then finishes itself.
 */
package com.zenbevel.cyclone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.base.BaseActivity;
import com.sellatec.cyclone.R;

public class InitActivity extends BaseActivity{
    private Handler mUiHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.activity_init;
		super.onCreate(savedInstanceState);
		mUiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				// DevicesActivity opens when IsProtocolAlert returns true, and ProtocolActivity
				// opens otherwise.
				if(AppConfig.IsProtocolAlert())
					intent.setClass(InitActivity.this, DevicesActivity.class);
				else
					intent.setClass(InitActivity.this, ProtocolActivity.class);
				InitActivity.this.startActivity(intent);
				// Finishing here means Back from the next screen does not return to the splash.
				InitActivity.this.finish();
			}
			
		}, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left during the delay (back): the next screen is not started.
		mUiHandler.removeCallbacksAndMessages(null);
	}
}
