/*
 * Shows one device setting for editing and hands the edited settings back to the caller. initView
 * decodes the DeviceSetInfo passed as JSON under TAG_OBJ and reads which setting to show from
 * TAG_SET_FLAG. initShowView then makes only that setting's panel visible and fills it. Toggles,
 * sliders and choice labels write into the shared deviceSetInfo and call the matching init method,
 * which redraws the panel from that object, so the object alone decides what is shown. Leaving by
 * the title back button or the BACK key goes through onFinishThis, which returns the object with
 * nFlag as the result code.
 */
package com.zenbevel.cyclone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.struts.DeviceSetInfo;
import com.sellatec.cyclone.R;

/**
 * Acts as its own listener for clicks, toggle changes and slider moves, and each handler switches
 * on the view id to find the setting it belongs to.
 */
public class SetInfoModifyActivity extends BaseActivity implements View.OnClickListener,
                                                                SeekBar.OnSeekBarChangeListener,
                                                                CompoundButton.OnCheckedChangeListener{
	/**
	 * Which setting this screen edits. It stays -1 until initView reads TAG_SET_FLAG, and it also
	 * serves as the result code in onFinishThis.
	 */
	private int nFlag = -1;
	/**
	 * Slider offsets: progress 0 stands for this value, because the init methods subtract the
	 * offset before setProgress and onProgressChanged adds it back.
	 */
	private final int nHardStart = 1;
	private final int nSoftStart = 1;
	private final int nSpeedingScale = 5;
	private final int nSpeedingLowScale = 10;
	/**
	 * A speed limit of 45 sits at progress 15, and progress 0 stands for a limit of 30.
	 */
	private final int nSpeedLimitScale = 30;
	private final int nReverseSpeedScale = 10;
	private final int nEBSBrake = 1;
	/**
	 * MaxA and MaxPahaseA share the offset 50, so a stored 80 sits at progress 30 and shows as
	 * 80%.
	 */
	private final int nMaxA = 50;
	private final int nMaxPahaseA = 50;
	private final int nPowerSetting = 1;
	/**
	 * The single settings object that every handler edits and onFinishThis returns. It is never
	 * null once initView has run.
	 */
	private DeviceSetInfo deviceSetInfo;

	/**
	 * One container per setting, and initShowView makes only the one for nFlag visible.
	 */
	private View vLayoutHardStart;
	private View vLayoutSoftStart;
	private View vLayoutSpeeding;
	private View vLayoutRotation;
	private View vLayoutSpeedLimit;
	private View vLayoutReverseSpeed;
	private View vLayoutEBSBrake;
	private View vLayoutMaxA;
	private View vLayoutMaxPahaseA;
	private View vLayoutHolzer;
	private View vLayoutUnderVoltage;
	private View vLayoutPowerSetting;

    /**
     * Rows with a ToggleButton hide their value text and slider when openstate is 0. Reverse
     * speed, the two current limits, under voltage and the two choice rows have no toggle.
     */
    private ToggleButton vToggleHardStart;
    private TextView vTextHardStart;
    private SeekBar    vSeekBarHardStart;
    private ToggleButton vToggleSoftStart;
    private TextView vTextSoftStart;
    private SeekBar    vSeekBarSoftStart;
    private ToggleButton vToggleSpeeding;
    private TextView vTextSpeedingScale;
    private TextView vTextSpeedLowScale;
    private SeekBar    vSeekBarSpeedScale;
    private SeekBar    vSeekBarSpeedLowScale;
    private ToggleButton vToggleSpeedLimit;
    private TextView   vTextSpeedLimit;
    private SeekBar    vSeekBarSpeedLimit;
    private TextView   vTextReverseSpeed;
    private SeekBar    vSeekBarReverseSpeed;
    private ToggleButton vToggleEBSBrake;
    private TextView   vTextEBSBrake;
    private SeekBar    vSeekBarEBSBrake;
    private TextView   vTextMaxA;
    private SeekBar    vSeekBarMaxA;
    private TextView   vTextMaxPahaseA;
    private SeekBar    vSeekBarMaxPahaseA;
    private ToggleButton vTogglePowerSetting;
    private TextView   vTextPowerSetting;
    private SeekBar    vSeekBarPowerSetting;
    private TextView   vTextRotationPos;
    private TextView   vTextRotationBack;
    private TextView   vTextHolzer120;
    private TextView   vTextHolzer60;
    private TextView   vTextUnderVoltage;
    private SeekBar    vSeekBarUnderVoltage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// layoutId is set before super.onCreate so the base class has it during its own setup, and
		// initView runs only after that setup.
		layoutId = R.layout.activity_setinfomodify;
		super.onCreate(savedInstanceState);
		this.initView();
	}

	@Override
	protected void initTitle() {
		// btnTitleBack comes from BaseActivity and may be null, hence the check. Its clicks go to
		// onClick, where the leftBtn case leaves the screen.
		super.initTitle();
		if(null!=btnTitleBack){
			btnTitleBack.setOnClickListener(this);
		}
	}
	private void initView(){
		// TAG_OBJ carries the settings as JSON, and fastjson maps it onto DeviceSetInfo.
		String strJSON = this.getIntent().getStringExtra("TAG_OBJ");
		deviceSetInfo = JSONObject.parseObject(strJSON, DeviceSetInfo.class);
		// The flag is -1 when the extra is absent, and -1 matches no case in initShowView.
		nFlag = this.getIntent().getIntExtra("TAG_SET_FLAG", -1);
		String strName = this.getIntent().getStringExtra("TAG_TITLE_NAME");
		// A missing title becomes empty text rather than null.
		if(strName==null)
			strName = "";
		// If parsing yields null, a default DeviceSetInfo takes its place so later getters and
		// setters have an object to work on.
		if(null==deviceSetInfo){
			deviceSetInfo = new DeviceSetInfo();
		}
		TextView v_title = (TextView) this.findViewById(R.id.title_text);
		v_title.setText(strName);

		this.vLayoutHardStart =    findViewById(R.id.modify_layout_hardstart);
		this.vLayoutSoftStart =    findViewById(R.id.modify_layout_softstart);
		this.vLayoutSpeeding =     findViewById(R.id.modify_layout_speeding);
		this.vLayoutRotation =     findViewById(R.id.modify_layout_rotation);
		this.vLayoutSpeedLimit =   findViewById(R.id.modify_layout_speedlimit);
		this.vLayoutReverseSpeed = findViewById(R.id.modify_layout_reversespeed);
		this.vLayoutEBSBrake =     findViewById(R.id.modify_layout_ebsbrake);
		this.vLayoutMaxA =         findViewById(R.id.modify_layout_maxa);
		this.vLayoutMaxPahaseA =   findViewById(R.id.modify_layout_maxpahasea);
		this.vLayoutHolzer =       findViewById(R.id.modify_layout_holzer);
		this.vLayoutUnderVoltage = findViewById(R.id.modify_layout_undervoltage);
		this.vLayoutPowerSetting = findViewById(R.id.modify_layout_powersetting);
		this.vToggleHardStart=     (ToggleButton)findViewById(R.id.modify_power_hardstart);
		this.vTextHardStart=       (TextView)    findViewById(R.id.modify_value_hardstart);
		this.vSeekBarHardStart =   (SeekBar)     findViewById(R.id.modify_seekbar_hardstart);
		this.vToggleSoftStart=     (ToggleButton)findViewById(R.id.modify_power_softstart);
		this.vTextSoftStart=       (TextView)    findViewById(R.id.modify_value_softstart);
		this.vSeekBarSoftStart =   (SeekBar)     findViewById(R.id.modify_seekbar_softstart);
		this.vToggleSpeeding=      (ToggleButton)findViewById(R.id.modify_power_speeding);
		this.vTextSpeedingScale=   (TextView)    findViewById(R.id.modify_value_speedingscale);
		this.vTextSpeedLowScale=   (TextView)    findViewById(R.id.modify_value_speedinglowscale);
		this.vSeekBarSpeedScale =  (SeekBar)     findViewById(R.id.modify_seekbar_speedingscale);
		this.vSeekBarSpeedLowScale=(SeekBar)     findViewById(R.id.modify_seekbar_speedinglowscale);
		this.vToggleSpeedLimit=    (ToggleButton)findViewById(R.id.modify_power_speedlimit);
		this.vTextSpeedLimit=      (TextView)    findViewById(R.id.modify_value_speedlimit);
		this.vSeekBarSpeedLimit =  (SeekBar)     findViewById(R.id.modify_seekbar_speedlimit);
		this.vTextReverseSpeed =   (TextView)    findViewById(R.id.modify_value_reversespeed);
		this.vSeekBarReverseSpeed= (SeekBar)     findViewById(R.id.modify_seekbar_reversespeed);
		this.vToggleEBSBrake=      (ToggleButton)findViewById(R.id.modify_power_ebsbrake);
		this.vTextEBSBrake=        (TextView)    findViewById(R.id.modify_value_ebsbrake);
		this.vSeekBarEBSBrake =    (SeekBar)     findViewById(R.id.modify_seekbar_ebsbrake);
		this.vTogglePowerSetting = (ToggleButton)findViewById(R.id.modify_power_powersetting);
		this.vTextPowerSetting =   (TextView)    findViewById(R.id.modify_value_powersetting);
		this.vSeekBarPowerSetting =(SeekBar)     findViewById(R.id.modify_seekbar_powersetting);
		this.vTextMaxA =           (TextView)    findViewById(R.id.modify_value_maxa);
		this.vSeekBarMaxA =        (SeekBar)     findViewById(R.id.modify_seekbar_maxa);
		this.vTextMaxPahaseA =     (TextView)    findViewById(R.id.modify_value_maxpahasea);
		this.vSeekBarMaxPahaseA =  (SeekBar)     findViewById(R.id.modify_seekbar_maxpahasea);
		this.vTextRotationPos =      (TextView)  findViewById(R.id.modify_value_rotation_pos);
		this.vTextRotationBack =      (TextView)  findViewById(R.id.modify_value_rotation_back);
		this.vTextHolzer120 =      (TextView)  findViewById(R.id.modify_value_holzer_120);
		this.vTextHolzer60 =      (TextView)  findViewById(R.id.modify_value_holzer_60);
		this.vTextUnderVoltage =   (TextView)  findViewById(R.id.modify_value_undervoltage);
		this.vSeekBarUnderVoltage= (SeekBar)   findViewById(R.id.modify_seekbar_undervoltage);

		// Listeners are attached before initShowView fills the widgets, so the setChecked and
		// setProgress calls made there already reach onCheckedChanged and onProgressChanged. Those
		// handlers write the same values back and redraw. The loop ends because CompoundButton and
		// SeekBar notify only when their state actually changes.
		this.vToggleHardStart.setOnCheckedChangeListener(this);
		this.vToggleSoftStart.setOnCheckedChangeListener(this);
		this.vToggleSpeeding.setOnCheckedChangeListener(this);
		this.vToggleSpeedLimit.setOnCheckedChangeListener(this);
		this.vToggleEBSBrake.setOnCheckedChangeListener(this);
		this.vTogglePowerSetting.setOnCheckedChangeListener(this);
		this.vSeekBarHardStart.setOnSeekBarChangeListener(this);
		this.vSeekBarSoftStart.setOnSeekBarChangeListener(this);
		this.vSeekBarSpeedScale.setOnSeekBarChangeListener(this);
		this.vSeekBarSpeedLowScale.setOnSeekBarChangeListener(this);
		this.vSeekBarSpeedLimit.setOnSeekBarChangeListener(this);
		this.vSeekBarReverseSpeed.setOnSeekBarChangeListener(this);
		this.vSeekBarEBSBrake.setOnSeekBarChangeListener(this);
		this.vSeekBarMaxA.setOnSeekBarChangeListener(this);
		this.vSeekBarMaxPahaseA.setOnSeekBarChangeListener(this);
		this.vSeekBarUnderVoltage.setOnSeekBarChangeListener(this);
		this.vSeekBarPowerSetting.setOnSeekBarChangeListener(this);

		// These four labels form two either-or choices, and onClick sets rotation or holzer to 0
		// or 1.
		this.vTextRotationPos.setOnClickListener(this);
		this.vTextRotationBack.setOnClickListener(this);
		this.vTextHolzer120.setOnClickListener(this);
		this.vTextHolzer60.setOnClickListener(this);

		this.initShowView(nFlag);
	}
	/**
	 * Syncs the hard start row with deviceSetInfo. When openstate is 0, the value text and slider
	 * are hidden. Any other value shows both, holding the stored hard start.
	 */
	private void initHardStart(boolean bInit){
		// openstate is one field shared by every toggle on this screen, so this row reflects
		// whatever the last toggle wrote.
		if(deviceSetInfo.getOpenstate()==0){
			this.vToggleHardStart.setChecked(false);
			this.vTextHardStart.setVisibility(View.GONE);
			this.vSeekBarHardStart.setVisibility(View.GONE);
		}else{
			this.vToggleHardStart.setChecked(true);
			this.vTextHardStart.setVisibility(View.VISIBLE);
			this.vSeekBarHardStart.setVisibility(View.VISIBLE);
			this.vTextHardStart.setText(String.format("%d", deviceSetInfo.getHardstart()));
			// nHardStart is subtracted here and added back by onProgressChanged. A
			// hard start of 3 shows at progress 2.
			this.vSeekBarHardStart.setProgress(deviceSetInfo.getHardstart()-nHardStart);
		}
	}
	/**
	 * Same pattern as initHardStart, for the soft start value, and also gated on the shared
	 * openstate.
	 */
	private void initSoftStart(boolean bInit){
		if(deviceSetInfo.getOpenstate()==0){
			this.vToggleSoftStart.setChecked(false);
			this.vTextSoftStart.setVisibility(View.GONE);
			this.vSeekBarSoftStart.setVisibility(View.GONE);
		}else{
			this.vToggleSoftStart.setChecked(true);
			this.vTextSoftStart.setVisibility(View.VISIBLE);
			this.vSeekBarSoftStart.setVisibility(View.VISIBLE);
			this.vTextSoftStart.setText(String.format("%d", deviceSetInfo.getSoftstart()));
			// nSoftStart is subtracted here and added back by onProgressChanged.
			this.vSeekBarSoftStart.setProgress(deviceSetInfo.getSoftstart()-nSoftStart);
		}
	}
	/**
	 * One toggle governs two sliders. Both texts are refreshed together, so moving either slider
	 * redraws both.
	 */
	private void initSpeeding(boolean bInit){
		if(deviceSetInfo.getOpenstate()==0){
			this.vToggleSpeeding.setChecked(false);
			this.vTextSpeedingScale.setVisibility(View.GONE);
			this.vTextSpeedLowScale.setVisibility(View.GONE);
			this.vSeekBarSpeedScale.setVisibility(View.GONE);
			this.vSeekBarSpeedLowScale.setVisibility(View.GONE);
		}else{
			this.vToggleSpeeding.setChecked(true);
			this.vTextSpeedingScale.setVisibility(View.VISIBLE);
			this.vTextSpeedLowScale.setVisibility(View.VISIBLE);
			this.vSeekBarSpeedScale.setVisibility(View.VISIBLE);
			this.vSeekBarSpeedLowScale.setVisibility(View.VISIBLE);
			this.vTextSpeedingScale.setText(String.format("%d", deviceSetInfo.getSpeedingscale()));
			this.vTextSpeedLowScale.setText(String.format("%d", deviceSetInfo.getSpeedinglowscale()));
			// With offsets 5 and 10, a speeding scale of 12 sits at progress 7 and a low scale of
			// 12 sits at progress 2.
			this.vSeekBarSpeedScale.setProgress(deviceSetInfo.getSpeedingscale()-nSpeedingScale);
			this.vSeekBarSpeedLowScale.setProgress(deviceSetInfo.getSpeedinglowscale()-nSpeedingLowScale);
		}
	}
	/**
	 * Rotation 1 highlights the pos label in blue and greys the back label. Any other value,
	 * including the 0 written by a back click, does the reverse.
	 */
	private void initRotation(boolean bInit){
		if(deviceSetInfo.getRotation()==1){
			this.vTextRotationPos.setBackgroundColor(getResources().getColor(R.color.blue));
			this.vTextRotationBack.setBackgroundColor(getResources().getColor(R.color.gray9));
		}else{
			this.vTextRotationPos.setBackgroundColor(getResources().getColor(R.color.gray9));
			this.vTextRotationBack.setBackgroundColor(getResources().getColor(R.color.blue));
		}
	}

	/**
	 * Gated on openstate like the other toggled rows, with the value shifted by nSpeedLimitScale.
	 */
	private void initSpeedLimit(boolean bInit){
		if(deviceSetInfo.getOpenstate()==0){
			this.vToggleSpeedLimit.setChecked(false);
			this.vTextSpeedLimit.setVisibility(View.GONE);
			this.vSeekBarSpeedLimit.setVisibility(View.GONE);
		}else{
			this.vToggleSpeedLimit.setChecked(true);
			this.vTextSpeedLimit.setVisibility(View.VISIBLE);
			this.vSeekBarSpeedLimit.setVisibility(View.VISIBLE);
			this.vTextSpeedLimit.setText(String.format("%d", deviceSetInfo.getSpeedlimit()));
			this.vSeekBarSpeedLimit.setProgress(deviceSetInfo.getSpeedlimit()-nSpeedLimitScale);
		}
	}
	/**
	 * Has no toggle, so the text and slider are always set. A reverse speed of 25 shows as 25% at
	 * progress 15, since %% prints a literal percent sign.
	 */
	private void initReverseSpeed(boolean bInit){
		this.vTextReverseSpeed.setText(String.format("%d%%", deviceSetInfo.getReversespeed()));
		this.vSeekBarReverseSpeed.setProgress(deviceSetInfo.getReversespeed()-nReverseSpeedScale);
	}
	/**
	 * Gated on openstate, so an EBS brake of 1 sits at progress 0.
	 */
	private void initEBSBrake(boolean bInit){
		if(deviceSetInfo.getOpenstate()==0){
			this.vToggleEBSBrake.setChecked(false);
			this.vTextEBSBrake.setVisibility(View.GONE);
			this.vSeekBarEBSBrake.setVisibility(View.GONE);
		}else{
			this.vToggleEBSBrake.setChecked(true);
			this.vTextEBSBrake.setVisibility(View.VISIBLE);
			this.vSeekBarEBSBrake.setVisibility(View.VISIBLE);
			this.vTextEBSBrake.setText(String.format("%d", deviceSetInfo.getEbsbrake()));
			this.vSeekBarEBSBrake.setProgress(deviceSetInfo.getEbsbrake()-nEBSBrake);
		}
	}
	/**
	 * Gated on openstate. A power setting of 4 shows as 4 at progress 3.
	 */
	private void initPowerSetting(boolean bInit){
		if(deviceSetInfo.getOpenstate()==0){
			this.vTogglePowerSetting.setChecked(false);
			this.vTextPowerSetting.setVisibility(View.GONE);
			this.vSeekBarPowerSetting.setVisibility(View.GONE);
		}else{
			this.vTogglePowerSetting.setChecked(true);
			this.vTextPowerSetting.setVisibility(View.VISIBLE);
			this.vSeekBarPowerSetting.setVisibility(View.VISIBLE);
			this.vTextPowerSetting.setText(String.format("%d", deviceSetInfo.getPowerSetting()));
			this.vSeekBarPowerSetting.setProgress(deviceSetInfo.getPowerSetting()-nPowerSetting);
		}
	}
	/**
	 * Has no toggle. The value is shown with a percent sign and offset by nMaxA.
	 */
	private void initMaxA(boolean bInit){
		this.vTextMaxA.setText(String.format("%d%%", deviceSetInfo.getMaxA()));
		this.vSeekBarMaxA.setProgress(deviceSetInfo.getMaxA()-nMaxA);
	}
	/**
	 * Same as initMaxA, but with its own field and offset.
	 */
	private void initMaxPahaseA(boolean bInit){
		this.vTextMaxPahaseA.setText(String.format("%d%%", deviceSetInfo.getMaxPahaseA()));
		this.vSeekBarMaxPahaseA.setProgress(deviceSetInfo.getMaxPahaseA()-nMaxPahaseA);
	}
	/**
	 * Holzer 1 highlights the 120 label and greys the 60 label. Any other value highlights the 60
	 * label instead.
	 */
	private void initHolzer(boolean bInit){
		if(deviceSetInfo.getHolzer()==1){
			this.vTextHolzer120.setBackgroundColor(getResources().getColor(R.color.blue));
			this.vTextHolzer60.setBackgroundColor(getResources().getColor(R.color.gray9));
		}else{
			this.vTextHolzer120.setBackgroundColor(getResources().getColor(R.color.gray9));
			this.vTextHolzer60.setBackgroundColor(getResources().getColor(R.color.blue));
		}
	}
	/**
	 * The only slider with no offset: progress equals the stored value, so 48 shows as 48V at
	 * progress 48.
	 */
	private void initUnderVoltage(boolean bInit){
		this.vTextUnderVoltage.setText(String.format("%d", deviceSetInfo.getUndervoltage())+"V");
		this.vSeekBarUnderVoltage.setProgress(deviceSetInfo.getUndervoltage());
	}

	/**
	 * Makes the panel for one flag visible and fills it from deviceSetInfo. Flags with no case,
	 * such as 4, 5 or -1, make no panel visible here.
	 */
	private void initShowView(int nFlag){
		switch(nFlag){
		case 0:
			this.vLayoutHardStart.setVisibility(View.VISIBLE);
			this.initHardStart(true);
			break;
		case 1:
			this.vLayoutSoftStart.setVisibility(View.VISIBLE);
			this.initSoftStart(true);
			break;
		case 2: //调速效验
			this.vLayoutSpeeding.setVisibility(View.VISIBLE);
			this.initSpeeding(true);
			break;
		case 3: //转向设定
			this.vLayoutRotation.setVisibility(View.VISIBLE);
			this.initRotation(true);
			break;
		case 6:
			this.vLayoutSpeedLimit.setVisibility(View.VISIBLE);
			this.initSpeedLimit(true);
			break;
		case 7:
			this.vLayoutReverseSpeed.setVisibility(View.VISIBLE);
			this.initReverseSpeed(true);
			break;
		case 8:
			this.vLayoutEBSBrake.setVisibility(View.VISIBLE);
			this.initEBSBrake(true);
			break;
		case 9:
			this.vLayoutMaxA.setVisibility(View.VISIBLE);
			this.initMaxA(true);
			break;
		case 10:
			this.vLayoutMaxPahaseA.setVisibility(View.VISIBLE);
			this.initMaxPahaseA(true);
			break;
		case 11:
			this.vLayoutHolzer.setVisibility(View.VISIBLE);
			this.initHolzer(true);
			break;
		case 15:
			this.vLayoutUnderVoltage.setVisibility(View.VISIBLE);
			this.initUnderVoltage(true);
			break;
		case 18:
			this.vLayoutPowerSetting.setVisibility(View.VISIBLE);
			this.initPowerSetting(true);
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The title back button takes the same exit path as the BACK key in dispatchKeyEvent.
		case R.id.leftBtn:
			this.onFinishThis();
			break;
		case R.id.modify_value_rotation_back:
			deviceSetInfo.setRotation(0);
			this.initRotation(false);
			break;
		case R.id.modify_value_rotation_pos:
			deviceSetInfo.setRotation(1);
			this.initRotation(false);
			break;
		case R.id.modify_value_holzer_60:
			deviceSetInfo.setHolzer(0);
			this.initHolzer(false);
			break;
		case R.id.modify_value_holzer_120:
			deviceSetInfo.setHolzer(1);
			this.initHolzer(false);
			break;
		}
	}
	// Returns the edited settings to the caller, using the setting flag as result code.
	private void onFinishThis(){
		// The intent is only handed to setResult, so the class set on it is not started. It serves
		// as the carrier for the extras.
		Intent intent = new Intent();
		intent.setClass(this, SetInfoActivity.class);
        Bundle bundle = new Bundle();
		// Sent under TAG_OBJ, the same key initView reads, as the text produced by
		// deviceSetInfo.toString().
		bundle.putString("TAG_OBJ", deviceSetInfo.toString());
        intent.putExtras(bundle);
		// The result code is nFlag rather than a fixed code. When the flag extra was missing it is
		// -1, which is the value of Activity.RESULT_OK.
		this.setResult(nFlag, intent);
		this.finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		switch(v.getId()){
		case R.id.modify_power_hardstart:
			if(isChecked){
				deviceSetInfo.setOpenstate(1);
			}else{
				deviceSetInfo.setOpenstate(0);
			}
			this.initHardStart(false);
			break;
		case R.id.modify_power_softstart:
			if(isChecked){
				deviceSetInfo.setOpenstate(1);
			}else{
				deviceSetInfo.setOpenstate(0);
			}
			this.initSoftStart(false);
			break;
		case R.id.modify_power_speeding:
			if(isChecked){
				deviceSetInfo.setOpenstate(1);
			}else{
				deviceSetInfo.setOpenstate(0);
			}
			this.initSpeeding(false);
			break;
		case R.id.modify_power_speedlimit:
			if(isChecked){
				deviceSetInfo.setOpenstate(1);
			}else{
				deviceSetInfo.setOpenstate(0);
			}
			this.initSpeedLimit(false);
			break;
		case R.id.modify_power_ebsbrake:
			if(isChecked){
				deviceSetInfo.setOpenstate(1);
			}else{
				deviceSetInfo.setOpenstate(0);
			}
			this.initEBSBrake(false);
			break;
		case R.id.modify_power_powersetting:
			if(isChecked){
				deviceSetInfo.setOpenstate(1);
			}else{
				deviceSetInfo.setOpenstate(0);
			}
			this.initPowerSetting(false);
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch(seekBar.getId()){
		case R.id.modify_seekbar_hardstart:
			deviceSetInfo.setHardstart(progress+nHardStart);
			this.initHardStart(false);
			break;
		case R.id.modify_seekbar_softstart:
			deviceSetInfo.setSoftstart(progress+nSoftStart);
			this.initSoftStart(false);
			break;
		case R.id.modify_seekbar_speedingscale:
			deviceSetInfo.setSpeedingscale(progress+nSpeedingScale);
			this.initSpeeding(false);
			break;
		case R.id.modify_seekbar_speedinglowscale:
			deviceSetInfo.setSpeedinglowscale(progress+nSpeedingLowScale);
			this.initSpeeding(false);
			break;
		case R.id.modify_seekbar_speedlimit:
			deviceSetInfo.setSpeedlimit(progress+nSpeedLimitScale);
			this.initSpeedLimit(false);
			break;
		case R.id.modify_seekbar_reversespeed:
			deviceSetInfo.setReversespeed(progress+nReverseSpeedScale);
			this.initReverseSpeed(false);
			break;
		case R.id.modify_seekbar_ebsbrake:
			deviceSetInfo.setEbsbrake(progress+nEBSBrake);
			this.initEBSBrake(false);
			break;
		case R.id.modify_seekbar_maxa:
			deviceSetInfo.setMaxA(progress+nMaxA);
			this.initMaxA(false);
			break;
		case R.id.modify_seekbar_maxpahasea:
			deviceSetInfo.setMaxPahaseA(progress+nMaxPahaseA);
			this.initMaxPahaseA(false);
			break;
		case R.id.modify_seekbar_undervoltage:
			// Under voltage is stored as the raw progress, with no offset.
			deviceSetInfo.setUndervoltage(progress);
			this.initUnderVoltage(false);
			break;
		case R.id.modify_seekbar_powersetting:
			deviceSetInfo.setPowerSetting(progress+nPowerSetting);
			this.initPowerSetting(false);
			break;
		}
	}

	/**
	 * Required by SeekBar.OnSeekBarChangeListener. Values are taken in onProgressChanged, so there
	 * is nothing to do when a drag starts.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Likewise empty, because every move has already been stored by onProgressChanged.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // BACK is caught on key down and routed to onFinishThis so the edited settings are
	    // returned. Returning false skips super, so the default back handling does not also run
	    // for this event. Key up and all other keys go to super.
	    if(event.getAction() == KeyEvent.ACTION_DOWN){     
	        switch(event.getKeyCode()){
	        case KeyEvent.KEYCODE_BACK:
	        	this.onFinishThis();
	            return false;
	        }
	    }
	    return super.dispatchKeyEvent(event);
	}
}
