/*
 * Shows one saved controller setting record, passed in by the message list screen, as read-only
 * rows. Most settings pair an on/off flag with a value. A flag of 1 shows the value or "on", and
 * anything else shows the localized "close" text. A few values are shown without any flag. The
 * right title button sends the record out in a broadcast for the settings screen's action, then
 * closes.
 */
package com.zenbevel.cyclone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.response.DrviceInfoResponse;
import com.zenbevel.cyclone.utils.StringUtil;
import com.zenbevel.cyclone.utils.ToastUtil;
import com.sellatec.cyclone.R;

public class DrviceMessageDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView mHardstart;
	private TextView mSoftstart;
	private TextView mSpeeding;
	private TextView mRotation;
	private TextView mHandcruise;
	private TextView mAutocruise;
	private TextView mSpeedlimit;
	private TextView mReversespeed;
	private TextView mEbsbrake;
	private TextView mMaxA;
	private TextView mMaxphaseA;
	private TextView mHolzer;
	private TextView mPowersave;
	private TextView mCurveS;
	private TextView mBoostpower;
	private TextView mUndervoltage;
	private TextView mAntitheft;
	private DrviceInfoResponse mdrviceResponse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.activity_drvice_messae_detail;
		super.onCreate(savedInstanceState);
		
		// Read before initUIComponents, which dereferences this record for every row.
		mdrviceResponse = (DrviceInfoResponse) getIntent().getSerializableExtra(DrviceMessageListActivty.DRVICEMESSAGE);
		initTitle();
		initUIComponents();
	}
	@Override
	protected void initTitle() {
		super.initTitle();
		((TextView) findViewById(R.id.title_text)).setText(R.string.drvice_message_list);
		Button recovery = (Button) findViewById(R.id.rightBtn);
		recovery.setText(getResources().getString(R.string.recovery));
		recovery.setOnClickListener(this);
	}
	
	/**
	 * Every row needs its view looked up first and is then filled from the record. The order of
	 * rows does not matter.
	 */
	private void initUIComponents(){
		
		mHardstart = (TextView) findViewById(R.id.set_value_hardstart);
	    if (mdrviceResponse.getHardStart() == 1){
	    	mHardstart.setText(new StringBuilder(String.valueOf(mdrviceResponse.getHardStartValue())).toString());
	    	}else{
	    	mHardstart.setText(getResources().getString(R.string.string_close));
	     }
		
	      mSoftstart = (TextView) findViewById(R.id.set_value_softstart);
	 if(mdrviceResponse.getSoftStart() == 1){
		   mSoftstart.setText(new StringBuilder(String.valueOf(mdrviceResponse.getSoftStartValue())).toString());
		 }else{
		 	mSoftstart.setText(getResources().getString(R.string.string_close));
		 }
		
		
		mSpeeding = (TextView) findViewById(R.id.set_value_speeding);
		if(mdrviceResponse.getHypervelocitySwitch() == 1){
			 // Shows the two proportions as a pair. For example, 80 and 30 display as "[80,30]".
			 mSpeeding.setText("["+mdrviceResponse.getHypervelocityProportion()+","+mdrviceResponse.getLowSpeedProportion()+"]");
		}else{
			mSpeeding.setText(getResources().getString(R.string.string_close));
		}
	
		mRotation = (TextView) findViewById(R.id.set_value_rotation);
		// Only the value 1 means the positive direction. Every other value shows the reverse text.
		if(mdrviceResponse.getRotationDirection() == 1){
			mRotation.setText(getResources().getString(R.string.set_value_rotation_pos_value));
		}else{
			mRotation.setText(getResources().getString(R.string.set_value_rotation_back_value));
		}
		
		mHandcruise = (TextView) findViewById(R.id.set_value_handcruise);
		if(mdrviceResponse.getManuallyCruise() == 1){
			mHandcruise.setText(getResources().getString(R.string.on));
		}else{
			mHandcruise.setText(getResources().getString(R.string.string_close));
		}
		
		mAutocruise = (TextView) findViewById(R.id.set_value_autocruise);
		if(mdrviceResponse.getAutoCruise() == 1){
			mAutocruise.setText(getResources().getString(R.string.on));
		}else{
			mAutocruise.setText(getResources().getString(R.string.string_close));
		}
		
		mSpeedlimit = (TextView) findViewById(R.id.set_value_speedlimit);
		if(mdrviceResponse.getLimitSpeed() == 1){
			// The limit is shown as a percentage. For example, 60 displays as "60%".
			mSpeedlimit.setText(new StringBuilder(String.valueOf(mdrviceResponse.getLimitSpeedValue())).append("%").toString());	
		}else{
			mSpeedlimit.setText(getResources().getString(R.string.string_close));
		}
		
		mReversespeed = (TextView) findViewById(R.id.set_value_reversespeed);
		// Reverse speed has no switch flag, so a percentage is always shown.
		mReversespeed.setText(new StringBuilder(String.valueOf(mdrviceResponse.getAsternSpeed())).append("%").toString());
	
		mEbsbrake = (TextView) findViewById(R.id.set_value_ebsbrake);
         if(mdrviceResponse.getEBSBrakes() == 1){
        	    mEbsbrake.setText(new StringBuilder(String.valueOf(mdrviceResponse.getEBSValue())).toString());
        	}else{
                 mEbsbrake.setText(getResources().getString(R.string.string_close));
            }
		
		
		mMaxA = (TextView) findViewById(R.id.set_value_maxA);
		mMaxA.setText(new StringBuilder(String.valueOf(mdrviceResponse.getMaxbatteryFlow())).append("%").toString());
	   
		mMaxphaseA = (TextView) findViewById(R.id.set_value_maxphaseA);
		mMaxphaseA.setText(new StringBuilder(String.valueOf(mdrviceResponse.getMaxPhaseLineFlow())).append("%").toString());
		
		mHolzer = (TextView) findViewById(R.id.set_value_holzer);
		// Type 1 displays "120". Any other value displays "60".
		if(mdrviceResponse.getHallSensorTyp() == 1){
			mHolzer.setText("120");
		}else{
			mHolzer.setText("60");
		}
		
		mPowersave = (TextView) findViewById(R.id.set_value_powersave);
		if(mdrviceResponse.getPowerSavingMode() == 1){
	   		mPowersave.setText(getResources().getString(R.string.on));
			}else{
			mPowersave.setText(getResources().getString(R.string.string_close));
			}
		
		mCurveS = (TextView) findViewById(R.id.set_value_curveS);
		if(mdrviceResponse.getsCurveGovernor()==1){
			mCurveS.setText(getResources().getString(R.string.on));
		}else{
			mCurveS.setText(getResources().getString(R.string.string_close));
		}
		
		mBoostpower = (TextView) findViewById(R.id.set_value_boostpower);
		if(mdrviceResponse.getbOOSTSwitch()==1){
			mBoostpower.setText(getResources().getString(R.string.on));
		}else{
			mBoostpower.setText(getResources().getString(R.string.string_close));
		}
		
		
		mUndervoltage = (TextView) findViewById(R.id.set_value_undervoltage);
		mUndervoltage.setText(new StringBuilder(String.valueOf(mdrviceResponse.getAdjustableUndervoltage())).toString());
		
		
		mAntitheft = (TextView) findViewById(R.id.set_value_antitheft);
		if(mdrviceResponse.getTheft()==1){
			mAntitheft.setText(getResources().getString(R.string.on));
		}else{
			mAntitheft.setText(getResources().getString(R.string.string_close));
		}
		
		// The remarks row and its divider are made visible only when a remark exists. Otherwise
		// they stay as the layout defines them.
		if(!StringUtil.isEmpty(mdrviceResponse.getRemark())){
			RelativeLayout remarks_view = (RelativeLayout) findViewById(R.id.remarks_view);
			remarks_view.setVisibility(View.VISIBLE);
			TextView remarks = (TextView) findViewById(R.id.set_value_remarks);
			remarks.setText(mdrviceResponse.getRemark());
			View line = (View) findViewById(R.id.remarks_line);
			line.setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightBtn:
			// The whole record goes into the broadcast under the list screen's shared key. A
			// receiver registered for SetInfoActivity.ACTION_NAME can then apply it.
			Intent intent = new Intent();
			intent.setAction(SetInfoActivity.ACTION_NAME);
			intent.putExtra(DrviceMessageListActivty.DRVICEMESSAGE, mdrviceResponse);
			sendBroadcast(intent);
			// The success toast is shown right after sending, without waiting for any receiver.
			ToastUtil.showToast(this, "恢复成功");
			finish();
			break;

		default:
			break;
		}
	}
}
