/*
 * Runs the settings screen for a motor controller. It keeps a list of DeviceSetInfo entries whose
 * positions 0..18 each stand for one setting, shows them, and lets the user change them through
 * SetInfoModifyActivity or the toggles. It sends the list to the device and decodes replies back
 * into the list. With MyApplication.isBLEConnection set, a 14-byte 0xC2 frame goes through
 * BluetoothLeClass and replies arrive in onDataListener. Otherwise a 16-byte checksummed frame
 * goes through blueToothLink, with an optional password check first, and replies arrive in
 * receiverBleDataPwd and receiverBLEDataContent. Password change, map-sharing posts to a server
 * and a hidden LED popup reached by tapping the title are handled here too.
 */
package com.zenbevel.cyclone.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.application.ConfKeyValue;
import com.zenbevel.cyclone.application.MyApplication;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.base.Commands;
import com.zenbevel.cyclone.base.CommandsBLE;
import com.zenbevel.cyclone.request.BaseRequest;
import com.zenbevel.cyclone.request.ObjectRequets;
import com.zenbevel.cyclone.response.DrviceInfoResponse;
import com.zenbevel.cyclone.response.ObjectResponse;
import com.zenbevel.cyclone.struts.CommandType;
import com.zenbevel.cyclone.struts.DeviceSetInfo;
import com.zenbevel.cyclone.utils.BluetoothLeClass;
import com.zenbevel.cyclone.utils.JsonStringRequest;
import com.zenbevel.cyclone.utils.StringUtil;
import com.sellatec.cyclone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置Activity
 */
@SuppressLint("NewApi")
public class SetInfoActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Broadcast action this screen listens for. The intent carries a DrviceInfoResponse under
	 * DrviceMessageListActivty.DRVICEMESSAGE; it is applied with recovery and then sent to the
	 * device straight away.
	 */
	public final static String ACTION_NAME = "com.Cyclone.activity.SetInfoActivity";

	// 硬启动
	private View vHardStart;

	// 软启动
	private View vSoftStart;

	// 超速提醒
	private View vSpeeding;

	// 设置旋转方向
	private View vRotation;

	// 手动巡航
	private View vHandCruise;

	// 自动巡航
	private View vAutoCruise;

	// 限制最大巡航
	private View vSpeedLimit;

	// 倒车限速
	private View vReverseSpeed;

	// EBS刹车
	private View vEBSBrake;

	// 最大电池电流
	private View vMaxA;

	// 最大电机相电流
	private View vMaxPahaseA;

	// 霍尔传感器类型
	private View vHolzer;

	// 节能模式
	private View vPowerSave;

	// 软件限流
	private View vCurveS;

	// 助力功能
	private View vBoostPower;

	// 可调欠压
	private View vUnderVoltage;

	// 防盗模式
	private View vAntiTheft;

	// 控制初始化
	private View vInit;

	// 发送设置指令按钮
	private Button vBtnSendOrder;

	// 数据同步按钮
	private Button vBtnSync;

	// 支架设置按钮
	private Button vBtnStand;

	// 关于界面按钮
	private Button vBtnAbout;

	/**
	 * Title view; it gets a click listener only when BLE is connected, and repeated taps on it
	 * open the LED popup.
	 */
	private TextView mainTitle;
	/**
	 * Shows entry 18 (power setting): its number, or the close text when that entry is off.
	 */
	private TextView powerText;
	
	/**
	 * Row for the power setting; tapping it opens the editor for entry 18.
	 */
	private LinearLayout powerlayout;

	// 硬起动文本显示值
	private TextView vHardStartValue;

	// 软起动文本显示值
	private TextView vSoftStartValue;

	// 超速提醒文本显示值
	private TextView vSpeedingValue;

	// 设置旋转方向文本显示值
	private TextView vRotationValue;

	// 手动巡航开关
	private ToggleButton vHandCruiseValue;

	// 自动巡航开关
	private ToggleButton vAutoCruiseValue;

	// 限制最大巡航文本显示值
	private TextView vSpeedLimitValue;

	// 倒车限速文本显示值
	private TextView vReverseSpeedValue;

	// EBS刹车文本显示值
	private TextView vEBSBrakeValue;

	// 最大电池电流文本显示值
	private TextView vMaxAValue;

	// 最大电机相电流文本显示值
	private TextView vMaxPahaseAValue;

	// 霍尔传感器类型文本显示值
	private TextView vHolzerValue;

	// 节能模式开关
	private ToggleButton vPowerSaveValue;

	// 软件限流开关
	private ToggleButton vCurveSValue;

	// 助力功能开关
	private ToggleButton vBoostPowerValue;

	// 可调欠压文本显示值
	private TextView vUnderVoltageValue;

	// 防盗模式开关
	private ToggleButton vAntiTheftValue;

	// 控制初始化开关
	private ToggleButton vInitValue;

	// 密码设置
	private ToggleButton vSetPwdValue;

	// 地图数据分享
	private ToggleButton vSetMapValue;

	// 数据同步
	private RelativeLayout mDataSynchronization;

	// 地图数据分享
	private RelativeLayout mMapShare;

	/**
	 * Password typed in the first dialog (flag 1000). Case 1001 of onAlertOk reads it again, so it
	 * must stay set while the second dialog is open.
	 */
	private EditText vEditPwd;

	/**
	 * Repeat entry typed in the second dialog (flag 1001); it must equal vEditPwd before the
	 * change command is sent.
	 */
	private EditText vEditPwdConfirm;

	// 设置信息列表
	private List<DeviceSetInfo> infoList = new ArrayList<DeviceSetInfo>();

	/**
	 * Set when a password-check command went out ahead of a pending settings or init command.
	 * receiverBleDataPwd reacts to a reply only while it is set, then clears it and sends the
	 * pending command.
	 */
	private boolean isSearchPwd = false;
	/** The new password sent by the password switch; stored once the C5 reply carries it. */
	private String strNewPwd;
	/**
	 * Lets receiverBLEDataContent decode one content reply per send. Each send sets it, and the
	 * first reply clears it, so later replies are ignored until the next send.
	 */
	private boolean isReciveData = true;

	/**
	 * Read from the TAG_DEMO_TEST intent extra in onCreate.
	 */
	private boolean IsDemoTest = false;

	/**
	 * Marks the last content command as the init command. dealTimeOut then shows the init timeout
	 * and keeps the screen open instead of closing it.
	 */
	private boolean isInitData = false;
	/**
	 * Tells receiverBleDataPwd to send the init command rather than the settings once the password
	 * check answers.
	 */
	private boolean isSendInitData = false;

	/**
	 * LED popup opened by the title taps; ledPopupListener dismisses it on any choice.
	 */
	private PopupWindow popup;

	/**
	 * Drives the read polling started by getC2Data. The first accepted 0xC2 reply also cancels it.
	 */
	private Timer timer;
	private TimerTask timertask;

	/**
	 * True while a BLE 0xC2 reply is awaited. The first such reply is decoded and clears it, and
	 * duplicates are then dropped until sendBlue or the init path sets it again. It starts true so
	 * the reply to the start-up reads is taken.
	 */
	private boolean isSetData = true;

	/**
	 * Number of reads sent by the current getC2Data timer. At 3 the timer stops and the count goes
	 * back to 0.
	 */
	private int currentCount = 0;

	/**
	 * BLE data callbacks; only onCharacteristicChanged acts, turning incoming 0xC2 frames into an
	 * update of the list.
	 */
	BluetoothLeClass.OnDataAvailableListener onDataListener = new BluetoothLeClass.OnDataAvailableListener() {

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
										 BluetoothGattCharacteristic characteristic, int status) {

		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
											BluetoothGattCharacteristic characteristic) {

			byte[] b = characteristic.getValue();
			// Strips the BLE wrapping so c holds the app-level frame that getUserCommandBLEData
			// builds before wrapping.
			byte[] c = CommandsBLE.getAppDataFromBlueData(b);

			printHexString(c);

			// Only frames whose first byte is 0xC2, the same header the send frames use, are
			// treated as settings replies.
			if (c[0] == (byte) 0xC2) {

				// Hides the progress, stops the polling reads and clears isSetData before handing
				// the frame to mhand, so a second copy of the same reply is not decoded twice.
				if (isSetData) {
					cancelProgress();
					timer.cancel();
					isSetData = false;
					// mhand was created with the activity, so the list and views are updated on
					// the thread that owns them, not on the callback's thread.
					Message msg = mhand.obtainMessage();
					msg.what = 0;
					msg.obj = c;
					mhand.sendMessage(msg);
				}
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
										  BluetoothGattCharacteristic characteristic) {

		}
	};

	/**
	 * Main-thread hand-off for BLE frames; message 0 carries the raw frame bytes in obj.
	 */
	private Handler mhand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			byte[] c = (byte[]) msg.obj;
			switch (msg.what) {

				case 0:

					// Turns signed bytes into 0..255 before decoding, so a raw byte 0xC8 reads as
					// 200, not -56.
					int[] data = getIntFromByte(c);
					receiverDataContent(data);

					break;
			}
		}
	};

	/**
	 * Decodes a 14-value BLE settings frame into entries 0..18 and refreshes the screen; frames of
	 * any other length are ignored. Slots 1..10 hold values, slot 11 the power setting, and slots
	 * 12 and 13 hold on/off bits. The layout mirrors getUserCommandBLEData, so a change to one
	 * needs the same change in the other.
	 */
	private void receiverDataContent(int[] data) {
		if (data.length == 14) {
			// Unchecking the init toggle fires onCheckedChanged, which only records entry 17 as
			// off; no dialog opens because the dialog only follows a check. Entry 17 is then set
			// again from bit 0x01 of slot 13.
			vInitValue.setChecked(false);
			int flags12 = data[12];
			int flags13 = data[13];
			int powerSetting = data[11];
			// 硬起动
			DeviceSetInfo obj1 = getDeviceSetInfo(0);
			obj1.setHardstart(data[1]);
			obj1.setOpenstate(((flags12 & 0x80) > 0) ? 1 : 0);

			// 软起动
			obj1 = getDeviceSetInfo(1);
			obj1.setSoftstart(data[2]);
			obj1.setOpenstate(((flags12 & 0x40) > 0) ? 1 : 0);

			// 超速提醒
			obj1 = getDeviceSetInfo(2);
			// Inverse of the encoding in getUserCommandBLEData: raw 70 gives 5, and raw 50 gives 5
			// + 20 / 2 = 15. Integer division drops a half step, so raw 49 also gives 15.
			obj1.setSpeedingscale(5 + (70 - data[3]) / 2); // 超速提醒比例
			obj1.setSpeedinglowscale(data[4]); // 超速低速比例
			obj1.setOpenstate(((flags12 & 0x20) > 0) ? 1 : 0);

			// 设置旋转方向
			obj1 = getDeviceSetInfo(3);
			obj1.setRotation(((flags12 & 0x10) > 0) ? 1 : 0);

			// 手动巡航
			obj1 = getDeviceSetInfo(4);
			obj1.setOpenstate(((flags12 & 0x08) > 0) ? 1 : 0);

			// 自动巡航
			obj1 = getDeviceSetInfo(5);
			obj1.setOpenstate(((flags12 & 0x04) > 0) ? 1 : 0);

			// 限制最大巡航
			obj1 = getDeviceSetInfo(6);
			obj1.setSpeedlimit(data[5]);
			obj1.setOpenstate(((flags12 & 0x02) > 0) ? 1 : 0);

			// 倒车限速
			obj1 = getDeviceSetInfo(7);
			obj1.setReversespeed(data[6]);

			// EBS刹车
			obj1 = getDeviceSetInfo(8);
			obj1.setEbsbrake(data[7]);
			obj1.setOpenstate(((flags12 & 0x01) > 0) ? 1 : 0);

			// 最大电池电流
			obj1 = getDeviceSetInfo(9);
			// Inverse of newData[8] = 40 + (maxA - 50) * 0.8: raw 40 gives 50. The int cast
			// truncates toward zero, so small rounding errors in the division can land one below
			// the exact value.
			obj1.setMaxA((int) ((data[8] - 40) / 0.8 + 50));

			// 功率设置（1-10 有效，其他视为关闭）
			obj1 = getDeviceSetInfo(18);
			// Only power levels 1..10 count as set; 0 or anything above 10 is stored as level 0
			// with the entry off, which refreshData shows as the close text.
			if (powerSetting > 0 && powerSetting < 11) {
				obj1.setPowerSetting(powerSetting);
				obj1.setOpenstate(1);
			} else {
				obj1.setPowerSetting(0);
				obj1.setOpenstate(0);
			}

			// 最大电机相电流
			obj1 = getDeviceSetInfo(10);
			// Inverse of newData[9] = 15 + (maxPhaseA - 50) * 0.3: raw 15 gives 50, and each 0.3
			// raw step is one unit. The int cast truncates the result.
			obj1.setMaxPahaseA((int) ((data[9] - 15) / 0.3 + 50));

			// 霍尔传感器类型
			obj1 = getDeviceSetInfo(11);
			obj1.setHolzer(((flags13 & 0x80) > 0) ? 1 : 0);

			// 节能模式
			obj1 = getDeviceSetInfo(12);
			obj1.setOpenstate(((flags13 & 0x40) > 0) ? 1 : 0);

			// 软件限流
			obj1 = getDeviceSetInfo(13);
			obj1.setOpenstate(((flags13 & 0x20) > 0) ? 1 : 0);

			// 助力功能
			obj1 = getDeviceSetInfo(14);
			obj1.setOpenstate(((flags13 & 0x10) > 0) ? 1 : 0);

			// 可调欠压
			obj1 = getDeviceSetInfo(15);
			obj1.setUndervoltage(data[10]);

			// 防盗模式
			obj1 = getDeviceSetInfo(16);
			obj1.setOpenstate(((flags13 & 0x08) > 0) ? 1 : 0);

			// 控制参数初始化
			obj1 = getDeviceSetInfo(17);
			obj1.setOpenstate(((flags13 & 0x01) > 0) ? 1 : 0);

			refreshData();
		}
	}

	/**
	 * Widens each byte to an int in 0..255. Negative bytes get 256 added, so -1 becomes 255 and
	 * -128 becomes 128; non-negative bytes are kept.
	 */
	private int[] getIntFromByte(byte[] b) {

		Commands.getCommandType(b);
		int[] bParamData = new int[b.length];
		for (int i = 0; i < b.length; i++) {
			if (b[i] < 0) {
				bParamData[i] = (b[i] + 256) % 256;
			} else {
				bParamData[i] = b[i];
			}
		}
		return bParamData;

	}

	/**
	 * Receives ACTION_NAME broadcasts, registered in onCreate and unregistered in onDestroy, and
	 * pushes their device info through recovery.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(ACTION_NAME)) {
				DrviceInfoResponse mdrviceResponse = (DrviceInfoResponse) intent
						.getSerializableExtra(DrviceMessageListActivty.DRVICEMESSAGE);
				recovery(mdrviceResponse);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout id is given to BaseActivity before its onCreate runs.
		layoutId = R.layout.activity_setinfo;
		super.onCreate(savedInstanceState);

		// The demo flag comes from the launching intent and defaults to false.
		IsDemoTest = getIntent().getBooleanExtra("TAG_DEMO_TEST", false);
		// Views are bound before initInfo and refreshData, because refreshData writes into them.
		initView();
		initInfo();
		refreshData();
		registerBroadcastReceiver();
		// On BLE, the current settings are read from the device up to three times, one second
		// apart. onDataListener is installed to receive the answer.
		if (MyApplication.isBLEConnection) {
			getC2Data();
			BluetoothLeClass.newInstance(this).setOnDataAvailableListener(
					onDataListener);
		}
	}

	/**
	 * Starts a timer that reads the settings at once and then every 1000 ms. Ticks at 0, 1 and 2 s
	 * send a read (count 1, 2, 3), and the tick at 3 s cancels the timer and resets the count. The
	 * timer thread changes currentCount, so a second call before the first finishes would share
	 * that count.
	 */
	private void getC2Data() {

		timer = new Timer();

		timertask = new TimerTask() {

			@Override
			public void run() {

				if (currentCount == 3) {
					timer.cancel();
					currentCount = 0;

				} else {
					currentCount = currentCount + 1;
					BluetoothLeClass.readSettingData();
				}

			}

		};
		timer.schedule(timertask, 0, 1000);
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		((TextView) findViewById(R.id.title_text)).setText(R.string.title_set);
		if (btnTitleBack != null) {
			btnTitleBack.setOnClickListener(this);
		}
	}

	/**
	 * Binds every row and value view and routes their clicks and toggle changes to this activity.
	 * Rows without a case in onClick, such as the toggle rows, do nothing when tapped.
	 */
	private void initView() {

		vHardStart = findViewById(R.id.set_layout_hardstart);
		vSoftStart = findViewById(R.id.set_layout_softstart);
		vSpeeding = findViewById(R.id.set_layout_speeding);
		vRotation = findViewById(R.id.set_layout_rotation);
		vHandCruise = findViewById(R.id.set_layout_handcruise);
		vAutoCruise = findViewById(R.id.set_layout_autocruise);
		vSpeedLimit = findViewById(R.id.set_layout_speedlimit);
		vReverseSpeed = findViewById(R.id.set_layout_reversespeed);
		vEBSBrake = findViewById(R.id.set_layout_ebsbrake);
		vMaxA = findViewById(R.id.set_layout_maxA);
		vMaxPahaseA = findViewById(R.id.set_layout_maxphaseA);
		vHolzer = findViewById(R.id.set_layout_holzer);
		vPowerSave = findViewById(R.id.set_layout_powersave);
		vCurveS = findViewById(R.id.set_layout_curveS);
		vBoostPower = findViewById(R.id.set_layout_boostpower);
		vUnderVoltage = findViewById(R.id.set_layout_undervoltage);
		vAntiTheft = findViewById(R.id.set_layout_antitheft);
		vInit = findViewById(R.id.set_layout_init);

		vBtnSendOrder = (Button) findViewById(R.id.set_btn_sendorder);
		vBtnSync = (Button) findViewById(R.id.set_btn_synchronization);
		vBtnStand = (Button) findViewById(R.id.set_btn_stand);
		vBtnAbout = (Button) findViewById(R.id.set_btn_about);
		mainTitle = (TextView) findViewById(R.id.title_text);
		powerText =(TextView)findViewById(R.id.text_powersetting);
		powerlayout=(LinearLayout)findViewById(R.id.layout_powersetting);
		vHardStartValue = (TextView) findViewById(R.id.set_value_hardstart);
		vSoftStartValue = (TextView) findViewById(R.id.set_value_softstart);
		vSpeedingValue = (TextView) findViewById(R.id.set_value_speeding);
		vRotationValue = (TextView) findViewById(R.id.set_value_rotation);
		vHandCruiseValue = (ToggleButton) findViewById(R.id.set_value_handcruise);
		vAutoCruiseValue = (ToggleButton) findViewById(R.id.set_value_autocruise);
		vSpeedLimitValue = (TextView) findViewById(R.id.set_value_speedlimit);
		vReverseSpeedValue = (TextView) findViewById(R.id.set_value_reversespeed);
		vEBSBrakeValue = (TextView) findViewById(R.id.set_value_ebsbrake);
		vMaxAValue = (TextView) findViewById(R.id.set_value_maxA);
		vMaxPahaseAValue = (TextView) findViewById(R.id.set_value_maxphaseA);
		vHolzerValue = (TextView) findViewById(R.id.set_value_holzer);
		vPowerSaveValue = (ToggleButton) findViewById(R.id.set_value_powersave);
		vCurveSValue = (ToggleButton) findViewById(R.id.set_value_curveS);
		vBoostPowerValue = (ToggleButton) findViewById(R.id.set_value_boostpower);
		vUnderVoltageValue = (TextView) findViewById(R.id.set_value_undervoltage);
		vAntiTheftValue = (ToggleButton) findViewById(R.id.set_value_antitheft);
		vInitValue = (ToggleButton) findViewById(R.id.set_value_init);
		vSetPwdValue = (ToggleButton) findViewById(R.id.set_value_pwd);
		vSetMapValue = (ToggleButton) findViewById(R.id.set_value_synchronization_map);
		
		// The map toggle is set from the stored flag before its listener is attached, so restoring
		// the state sends no share request.
		if ("1".equals(ConfKeyValue.getShareMap())) {
			vSetMapValue.setChecked(true);
		}
		mDataSynchronization = (RelativeLayout) findViewById(R.id.set_layout_data_synchronization);

		mMapShare = (RelativeLayout) findViewById(R.id.set_layout_share_map);
		vHandCruiseValue.setOnCheckedChangeListener(this);
		vAutoCruiseValue.setOnCheckedChangeListener(SetInfoActivity.this);
		vPowerSaveValue.setOnCheckedChangeListener(SetInfoActivity.this);
		vCurveSValue.setOnCheckedChangeListener(SetInfoActivity.this);
		vBoostPowerValue.setOnCheckedChangeListener(SetInfoActivity.this);
		vAntiTheftValue.setOnCheckedChangeListener(SetInfoActivity.this);
		vInitValue.setOnCheckedChangeListener(SetInfoActivity.this);
		vSetPwdValue.setOnCheckedChangeListener(SetInfoActivity.this);
		vSetMapValue.setOnCheckedChangeListener(SetInfoActivity.this);

		// The hidden LED popup is reachable only with BLE connected, because only then does the
		// title get a click listener.
		if (MyApplication.isBLEConnection) {
			mainTitle.setOnClickListener(this);
		}

		vHardStart.setOnClickListener(SetInfoActivity.this);
		vSoftStart.setOnClickListener(SetInfoActivity.this);
		vSpeeding.setOnClickListener(SetInfoActivity.this);
		vRotation.setOnClickListener(SetInfoActivity.this);
		vHandCruise.setOnClickListener(SetInfoActivity.this);
		vAutoCruise.setOnClickListener(SetInfoActivity.this);
		vSpeedLimit.setOnClickListener(SetInfoActivity.this);
		vReverseSpeed.setOnClickListener(SetInfoActivity.this);
		vEBSBrake.setOnClickListener(SetInfoActivity.this);
		vMaxA.setOnClickListener(SetInfoActivity.this);
		vMaxPahaseA.setOnClickListener(SetInfoActivity.this);
		vHolzer.setOnClickListener(SetInfoActivity.this);
		vPowerSave.setOnClickListener(SetInfoActivity.this);
		vCurveS.setOnClickListener(SetInfoActivity.this);
		vBoostPower.setOnClickListener(SetInfoActivity.this);
		vUnderVoltage.setOnClickListener(SetInfoActivity.this);
		vAntiTheft.setOnClickListener(SetInfoActivity.this);
		vInit.setOnClickListener(SetInfoActivity.this);
		vBtnSendOrder.setOnClickListener(SetInfoActivity.this);
		vBtnSync.setOnClickListener(SetInfoActivity.this);
		vBtnStand.setOnClickListener(SetInfoActivity.this);
		vBtnAbout.setOnClickListener(SetInfoActivity.this);
		mDataSynchronization.setOnClickListener(SetInfoActivity.this);
		mMapShare.setOnClickListener(SetInfoActivity.this);
		powerlayout.setOnClickListener(SetInfoActivity.this);
	}

	/**
	 * From API 33 the three-argument form is used, marking the receiver not exported so only
	 * broadcasts from inside the app reach it; older versions use the plain form.
	 */
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mBroadcastReceiver, myIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}

	/**
	 * Copies a device-info response into entries 0..16, refreshes the screen and sends the result
	 * to the device at once through sendBlue. For switchable settings the stored value is replaced
	 * only when the switch is 1; otherwise only the entry is marked off and its old value kept.
	 * Entries 17 and 18 are left as they were.
	 */
	public void recovery(DrviceInfoResponse mdrviceResponse) {

		// 硬起动
		DeviceSetInfo obj1 = getDeviceSetInfo(0);
		if (mdrviceResponse.getHardStart() == 1) {
			obj1.setOpenstate(1);
			obj1.setHardstart(mdrviceResponse.getHardStartValue());
		} else {
			obj1.setOpenstate(0);
		}

		// 软起动
		obj1 = getDeviceSetInfo(1);
		if (mdrviceResponse.getSoftStart() == 1) {
			obj1.setOpenstate(1);
			obj1.setSoftstart(mdrviceResponse.getSoftStartValue());
		} else {
			obj1.setOpenstate(0);
		}

		// 超速提醒
		obj1 = getDeviceSetInfo(2);
		if (mdrviceResponse.getHypervelocitySwitch() == 1) {
			obj1.setOpenstate(1);
			obj1.setSpeedingscale(mdrviceResponse.getHypervelocityProportion());// 超速提醒比例
			obj1.setSpeedinglowscale(mdrviceResponse
					.getLowSpeedProportion());// 超速低速比例
		} else {
			obj1.setOpenstate(0);
		}

		// 设置旋转方向
		obj1 = getDeviceSetInfo(3);
		if (mdrviceResponse.getRotationDirection() == 1) {
			obj1.setRotation(1);
		} else {
			obj1.setRotation(0);
		}

		// 手动巡航
		obj1 = getDeviceSetInfo(4);
		if (mdrviceResponse.getManuallyCruise() == 1) {
			obj1.setOpenstate(1);
		} else {
			obj1.setOpenstate(0);
		}

		// 自动巡航
		obj1 = getDeviceSetInfo(5);
		if (mdrviceResponse.getAutoCruise() == 1) {
			obj1.setOpenstate(1);
		} else {
			obj1.setOpenstate(0);
		}

		// 限制最大巡航
		obj1 = getDeviceSetInfo(6);
		if (mdrviceResponse.getLimitSpeed() == 1) {
			obj1.setOpenstate(1);
			obj1.setSpeedlimit(mdrviceResponse.getLimitSpeedValue());
		} else {
			obj1.setOpenstate(0);
		}

		// 倒车限速
		obj1 = getDeviceSetInfo(7);
		// Reverse speed, battery current, phase current and under-voltage have no switch and are
		// always overwritten.
		obj1.setReversespeed(mdrviceResponse.getAsternSpeed());

		// EBS刹车
		obj1 = getDeviceSetInfo(8);
		if (mdrviceResponse.getEBSBrakes() == 1) {
			obj1.setOpenstate(1);
			obj1.setEbsbrake(mdrviceResponse.getEBSValue());
		} else {
			obj1.setOpenstate(0);
		}

		// 最大电池电流
		obj1 = getDeviceSetInfo(9);
		obj1.setMaxA(mdrviceResponse.getMaxbatteryFlow());

		// 最大电机相电流
		obj1 = getDeviceSetInfo(10);
		obj1.setMaxPahaseA(mdrviceResponse.getMaxPhaseLineFlow());

		// 霍尔传感器类型
		obj1 = getDeviceSetInfo(11);
		if (mdrviceResponse.getHallSensorTyp() == 1) {

			obj1.setHolzer(1);
		} else {
			obj1.setHolzer(0);
		}

		// 节能模式
		obj1 = getDeviceSetInfo(12);
		if (mdrviceResponse.getPowerSavingMode() == 1) {
			obj1.setOpenstate(1);
		} else {
			obj1.setOpenstate(0);
		}

		// 软件限流
		obj1 = getDeviceSetInfo(13);
		if (mdrviceResponse.getsCurveGovernor() == 1) {
			obj1.setOpenstate(1);
		} else {
			obj1.setOpenstate(0);
		}

		// 助力功能
		obj1 = getDeviceSetInfo(14);
		if (mdrviceResponse.getbOOSTSwitch() == 1) {
			obj1.setOpenstate(1);
		} else {
			obj1.setOpenstate(0);
		}

		// 可调欠压
		obj1 = getDeviceSetInfo(15);
		obj1.setUndervoltage(mdrviceResponse.getAdjustableUndervoltage());

		// 防盗模式
		obj1 = getDeviceSetInfo(16);
		if (mdrviceResponse.getTheft() == 1) {
			obj1.setOpenstate(1);
		} else {
			obj1.setOpenstate(0);
		}

		refreshData();
		sendBlue();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with registerBroadcastReceiver in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * 刷新界面数据
	 */
	private void refreshData() {
		// Writes each entry to its view. getDeviceSetInfo returns null past the end of the list,
		// so rows beyond a shorter list are left unchanged. Setting a toggle here fires
		// onCheckedChanged, which writes the same state back to the entry. The init toggle is not
		// refreshed here.
		DeviceSetInfo obj = getDeviceSetInfo(0);
		if (obj != null) {
			if (obj.getOpenstate() == 0) {
				vHardStartValue.setText(R.string.string_close);
			} else {
				vHardStartValue.setText(obj.getHardstart() + "");
			}
		}

		obj = getDeviceSetInfo(1);
		if (obj != null) {
			if (obj.getOpenstate() == 0) {
				vSoftStartValue.setText(R.string.string_close);
			} else {
				vSoftStartValue.setText(obj.getSoftstart() + "");
			}
		}

		obj = getDeviceSetInfo(2);
		if (obj != null) {
			if (obj.getOpenstate() == 0) {
				vSpeedingValue.setText(R.string.string_close);
			} else {
				// Shows the two speeding ratios as a pair, for example [15,30].
				vSpeedingValue.setText(String.format("[%d,%d]",
						obj.getSpeedingscale(), obj.getSpeedinglowscale()));
			}
		}

		obj = getDeviceSetInfo(3);
		if (obj != null) {
			// Rotation values other than 0 and 1 leave the text unchanged, as does the Hall sensor
			// row below for values other than 0 and 1.
			if (obj.getRotation() == 1) {
				vRotationValue.setText(R.string.set_value_rotation_pos_value);
			} else if (obj.getRotation() == 0) {
				vRotationValue.setText(R.string.set_value_rotation_back_value);
			}
		}

		obj = getDeviceSetInfo(4);
		if (obj != null) {
			if (obj.getOpenstate() == 0) {
				vHandCruiseValue.setChecked(false);
			} else {
				vHandCruiseValue.setChecked(true);
			}
		}

		obj = getDeviceSetInfo(5);
		if (obj != null) {
			if (obj.getOpenstate() == 0) {
				vAutoCruiseValue.setChecked(false);
				
			} else {
				vAutoCruiseValue.setChecked(true);
			}
		}

		obj = getDeviceSetInfo(6);
		if (obj != null) {
			if (obj.getOpenstate() == 0) {
				vSpeedLimitValue.setText(R.string.string_close);
			} else {
				// Percent sign added after the value, for example 80%.
				vSpeedLimitValue.setText(String.format("%d%%",
						obj.getSpeedlimit()));
			}
		}

		obj = getDeviceSetInfo(7);
		if (obj != null) {
			vReverseSpeedValue.setText(String.format("%d%%",
					obj.getReversespeed()));
		}

		obj = getDeviceSetInfo(8);
		if (obj != null) {
			if (obj.getOpenstate() == 0) {
				vEBSBrakeValue.setText(R.string.string_close);
			} else {
				vEBSBrakeValue.setText(String.format("%d",
						obj.getEbsbrake()));
			}
		}
		
		obj = getDeviceSetInfo(18);
		if (obj != null) {
			if (obj.getOpenstate() == 0) {
				powerText.setText(R.string.string_close);
			} else {
				powerText.setText(String.format("%d",
						obj.getPowerSetting()));
			}
		}

		obj = getDeviceSetInfo(9);
		if (obj != null) {
			vMaxAValue.setText(String.format("%d%%", obj.getMaxA()));
		}

		obj = getDeviceSetInfo(10);
		if (obj != null) {
			vMaxPahaseAValue.setText(String.format("%d%%", obj.getMaxPahaseA()));
		}

		obj = getDeviceSetInfo(11);
		if (obj != null) {
			if (obj.getHolzer() == 1) {
				// Hall sensor entry 1 is shown as 120 and 0 as 60.
				vHolzerValue.setText("120");
			} else if (obj.getHolzer() == 0) {
				vHolzerValue.setText("60");
			}
		}

		obj = getDeviceSetInfo(12);
		if (obj != null) {
			if (obj.getOpenstate() == 0) {
				vPowerSaveValue.setChecked(false);
			} else {
				vPowerSaveValue.setChecked(true);
			}
		}

		obj = getDeviceSetInfo(13);
		if (obj != null) {
			if (obj.getOpenstate() == 0) {
				vCurveSValue.setChecked(false);
			} else {
				vCurveSValue.setChecked(true);
			}
		}

		obj = getDeviceSetInfo(14);
		if (obj != null) {
			if (obj.getOpenstate() == 0) {
				vBoostPowerValue.setChecked(false);
			} else {
				vBoostPowerValue.setChecked(true);
			}
		}

		obj = getDeviceSetInfo(15);
		if (obj != null) {
			vUnderVoltageValue.setText(String.format("%d", obj.getUndervoltage()));
		}

		obj = getDeviceSetInfo(16);
		if (obj != null) {
			if (obj.getOpenstate() == 0) {
				vAntiTheftValue.setChecked(false);
			} else {
				vAntiTheftValue.setChecked(true);
			}
		}
	}

	/**
	 * 根据位置索引，获取实体对象
	 */
	private DeviceSetInfo getDeviceSetInfo(int nIndex) {
		// Returns the entry at a position, or null when the index is outside the list (including
		// -1). The decode and encode methods use the result without a null check, so they rely on
		// positions 0..18 all being present.
		DeviceSetInfo obj = null;

		if (nIndex >= 0 && nIndex < infoList.size()) {
			obj = infoList.get(nIndex);
		}
		return obj;
	}

	/**
	 * 初始化数据
	 */
	private void initInfo() {
		// Starts from the TAG_SET_LIST JSON array from the launching intent. A missing or
		// unparsable extra that yields null becomes an empty list.
		String str = this.getIntent().getStringExtra("TAG_SET_LIST");
		infoList = JSONObject.parseArray(str, DeviceSetInfo.class);

		if (null == infoList) {

			infoList = new ArrayList<DeviceSetInfo>();
		}

		// Defaults are built only when the list is empty; a non-empty list shorter than 19 is kept
		// as it is. Each entry is inserted at its fixed position, and these positions are the
		// codes used by onClick, onCheckedChanged and the frame builders.
		if (infoList.size() <= 0) {

			DeviceSetInfo obj = new DeviceSetInfo();
			obj.setName(getString(R.string.set_lable_hardstart_value));
			obj.setOpenstate(0);
			infoList.add(0, obj);

			obj = new DeviceSetInfo();
			obj.setName(getString(R.string.set_lable_softstart_value));
			obj.setOpenstate(0);
			infoList.add(1, obj);

			obj = new DeviceSetInfo();
			obj.setName(getString(R.string.set_lable_speeding_value));
			obj.setOpenstate(0);
			infoList.add(2, obj);

			obj = new DeviceSetInfo();
			obj.setName(getString(R.string.set_lable_rotation_value));
			// Default values differ per entry: rotation 1, reverse speed 10, both currents 50,
			// Hall sensor 1, under-voltage 42; the rest start off.
			obj.setRotation(1);
			infoList.add(3, obj);

			obj = new DeviceSetInfo();
			obj.setName(getString(R.string.set_lable_handcruise_value));
			obj.setOpenstate(0);
			infoList.add(4, obj);

			obj = new DeviceSetInfo();
			obj.setName(getString(R.string.set_lable_autocruise_value));
			obj.setOpenstate(0);
			infoList.add(5, obj);

			obj = new DeviceSetInfo();
			obj.setName(getString(R.string.set_lable_speedlimit_value));
			obj.setOpenstate(0);
			infoList.add(6, obj);

			obj = new DeviceSetInfo();
			obj.setName(getString(R.string.set_lable_reversespeed_value));
			obj.setReversespeed(10);
			infoList.add(7, obj);

			obj = new DeviceSetInfo();
			obj.setName(getString(R.string.set_lable_ebsbrake_value));
			obj.setOpenstate(0);
			infoList.add(8, obj);

			obj = new DeviceSetInfo();
			obj.setName(getString(R.string.set_lable_maxA_value));
			obj.setMaxA(50);
			infoList.add(9, obj);

			obj = new DeviceSetInfo();
			obj.setName(getString(R.string.set_lable_maxphaseA_value));
			obj.setMaxPahaseA(50);
			infoList.add(10, obj);

			obj = new DeviceSetInfo();
			obj.setName(getString(R.string.set_lable_holzer_value));
			obj.setHolzer(1);
			infoList.add(11, obj);

			obj = new DeviceSetInfo();
			obj.setName(getString(R.string.set_lable_powersave_value));
			obj.setOpenstate(0);
			infoList.add(12, obj);

			obj = new DeviceSetInfo();
			obj.setName(getString(R.string.set_lable_curveS_value));
			obj.setOpenstate(0);
			infoList.add(13, obj);

			obj = new DeviceSetInfo();
			obj.setName(getString(R.string.set_lable_boostpower_value));
			obj.setOpenstate(0);
			infoList.add(14, obj);

			obj = new DeviceSetInfo();
			obj.setName(getString(R.string.set_lable_undervoltage_value));
			obj.setUndervoltage(42);
			infoList.add(15, obj);

			obj = new DeviceSetInfo();
			obj.setName(getString(R.string.set_lable_antitheft_value));
			obj.setOpenstate(0);
			infoList.add(16, obj);

			obj = new DeviceSetInfo();
			obj.setName(getString(R.string.set_lable_init_value));
			obj.setOpenstate(0);
			infoList.add(17, obj);

			obj = new DeviceSetInfo();
			obj.setName(getString(R.string.set_lable_powersetting_value));
			obj.setOpenstate(0);
			infoList.add(18, obj);
		}

	}

	/**
	 * Maps each toggle to its entry and stores the new on/off state in it; the password and map
	 * toggles start their own flows instead. Nothing is sent here; the changes reach the device
	 * with the next send.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		DeviceSetInfo obj = null;

		switch (buttonView.getId()) {
			case R.id.set_value_handcruise:
				obj = getDeviceSetInfo(4);
				break;
			case R.id.set_value_autocruise:
				obj = getDeviceSetInfo(5);
				break;
			case R.id.set_value_powersave:
				obj = getDeviceSetInfo(12);
				break;
			case R.id.set_value_curveS:
				obj = getDeviceSetInfo(13);
				break;
			case R.id.set_value_boostpower:
				obj = getDeviceSetInfo(14);
				break;
			case R.id.set_value_antitheft:
				obj = getDeviceSetInfo(16);
				break;
			case R.id.set_value_init:
				obj = getDeviceSetInfo(17);
				// Checking the init toggle opens the first of two confirmations (flag 17).
				// onAlertOk then opens the second (flag 18), which sends the init command.
				if (isChecked) {
					onAlertDlg(getString(R.string.alert_content_init), 17);
				}
				break;
			case R.id.set_value_pwd:
				// The password toggle works as a button: it is switched back off and the password
				// dialog opens with flag 1000, once: switching it back off calls here again.
				if (isChecked) {
					vSetPwdValue.setChecked(false);
					onAlertEdit(getString(R.string.alert_hint_pwd), 1000);
				}
				break;
			case R.id.set_value_synchronization_map:
				// Map sharing needs a stored phone number. The flag is saved at once, and
				// shareMapListener reverts it if the server refuses. Without a phone number the
				// toggle is reset and login opens with request code 10001.
				if (!StringUtil.isEmpty(ConfKeyValue.getPhone())) {
					if (isChecked) {
						ConfKeyValue.setShareMap("1");
						postShareMap(shareMapRequest(106));
					} else {
						ConfKeyValue.setShareMap("0");
						postShareMap(shareMapRequest(107));
					}
				} else {
					vSetMapValue.setChecked(false);
					Intent intent = new Intent();
					intent.setClass(SetInfoActivity.this, LoginActivity.class);
					intent.putExtra(LoginActivity.TYPE, LoginActivity.GOSET);
					startActivityForResult(intent, LoginActivity.GOSET);
					
				}
				break;
		}

		if (null != obj) {
			obj.setOpenstate(isChecked ? 1 : 0);
		}
	}

	/**
	 * Builds the share request JSON. The inner object is itself serialized to a string holding the
	 * stored device address (or a fixed fallback when none is stored) and the stored phone.
	 * commandid 106 switches sharing on and 107 switches it off.
	 */
	public String shareMapRequest(int commandid) {
		ObjectRequets objrequest = new ObjectRequets();
		BaseRequest baseRequest = new BaseRequest();
		if (!StringUtil.isEmpty(AppConfig.get("KEY_CURR_ADDRESS"))) {

			baseRequest.setDrvice(AppConfig.get("KEY_CURR_ADDRESS"));
		} else {

			baseRequest.setDrvice("00:01:01:01:01:01");
		}

		baseRequest.setPhone(ConfKeyValue.getPhone());
		objrequest.setCommandId(commandid);
		objrequest.setObject(JSON.toJSONString(baseRequest));
		return JSON.toJSONString(objrequest);
	}

	/**
	 * 弹出修改密码对话框
	 * 
	 * @param strHint 输入框提示文字
	 */
	protected void onAlertEdit(String strHint, final int nFlag) {

		// Flag 1000 uses the first edit layout and fills vEditPwd. Any other flag inflates the
		// second layout in its place and fills vEditPwdConfirm.
		View view = LayoutInflater.from(this).inflate(R.layout.item_dlg_edit,
				null);

		if (nFlag == 1000) {
			vEditPwd = (EditText) view.findViewById(R.id.set_pwd_edit);
			vEditPwd.setHint(strHint);
		} else {
			view = LayoutInflater.from(this).inflate(R.layout.item_dlg_edit1,
					null);
			vEditPwdConfirm = (EditText) view.findViewById(R.id.set_pwd_edit1);
			vEditPwdConfirm.setHint(strHint);
		}

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setView(view);
		b.setTitle(getString(R.string.alert_title_tip));
		// Both buttons hide the keyboard of the field that belongs to the flag, dismiss the dialog
		// and pass the flag on, so onAlertOk and onAlertCancel decide what follows.
		b.setPositiveButton(getString(R.string.alert_btn_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (null != vEditPwd && nFlag == 1000) {
							hideSoftInput(vEditPwd);
						}

						if (null != vEditPwdConfirm && nFlag == 1001) {
							hideSoftInput(vEditPwdConfirm);
						}
						dialog.dismiss();

						onAlertOk(nFlag);
					}
				});
		b.setNegativeButton(getString(R.string.alert_btn_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (null != vEditPwd && nFlag == 1000) {
							hideSoftInput(vEditPwd);
						}

						if (null != vEditPwdConfirm && nFlag == 1001) {
							hideSoftInput(vEditPwdConfirm);
						}
						dialog.dismiss();

						onAlertCancel(nFlag);
					}
				});
		AlertDialog ad = b.create();
		ad.show();
	}

	@Override
	public void onAlertOk(int nFlag) {
		super.onAlertOk(nFlag);

		switch (nFlag) {
			case 17:
				onAlertDlg(getString(R.string.alert_content_init_again), 18);
				break;
			// Second init confirmation. On BLE, isSetData is set so the 0xC2 reply to the init
			// command is decoded. Otherwise, if a password is required it is checked first and
			// isSendInitData makes receiverBleDataPwd send the init afterwards; if not, the init
			// goes out at once with isInitData set for the timeout message.
			case 18:
				if (MyApplication.isBLEConnection) {
					isSetData = true;
					BluetoothLeClass.setSettingData(CommandsBLE
							.createDataInitCommand());
				} else {
					if (blueToothLink.IsConnect()) {
						if (blueToothLink.IsConnect()) {
							if (AppConfig.IsUserPwd()) {
								isSearchPwd = true;
								isSendInitData = true;
								blueToothLink
										.sendMessageHandle(
												CommandType.Command_Mode_Pwd,
												Commands.createDataPwdCommand());
							} else {
								isSearchPwd = false;
								showProgress(getString(R.string.progress_send_savedata));
								isSendInitData = false;
								isReciveData = true;
								isInitData = true;
								blueToothLink
										.sendMessageHandle(
												CommandType.Command_Dev_Content,
												Commands.createDataInitCommand());
							}
						}
					}
				}
				break;
			// A 6-digit password (1000) is asked again (1001); when both match, the controller's
			// password changes from the stored one to it, and the reply decides if it is stored.
			case 1000:
				// Exactly six characters are required before the repeat dialog opens; any other
				// length only shows a toast.
				if (vEditPwd.getText().length() == 6) {
					onAlertEdit(getString(R.string.alert_hint_pwdagain), 1001);
				} else {
					Toast.makeText(this, R.string.toast_pwd_6, Toast.LENGTH_SHORT).show();
				}
				break;
			case 1001:
				String strPwd = vEditPwd.getText().toString();
				if (strPwd.equals(vEditPwdConfirm.getText().toString())) {
					blueToothLink.sendMessageHandle(CommandType.Command_Mode_Pwd,
							Commands.createDataModifyPwdCommand(strPwd));
					// Kept until the reply arrives; receiverBleDataPwd compares the reply with it
					// and stores it as the current password only when they match.
					strNewPwd = strPwd;
				} else {
					Toast.makeText(this, R.string.toast_pwd_diff, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	public void onAlertCancel(int nFlag) {
		super.onAlertCancel(nFlag);
	}

	@Override
	public void onClick(View v) {

		int nTag = -1;

		switch (v.getId()) {
			case R.id.leftBtn:
				finish();
				break;
			case R.id.title_text:

				// 连续点击标题可弹出LED设置窗口
				if (totalCount == 0) {
					startTime = System.currentTimeMillis();
				} else if (totalCount == 10) {

					totalCount = 0;

					View view = getLayoutInflater().inflate(
							R.layout.popup_showdialog, null);

					popup = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					TextView open = (TextView) view.findViewById(R.id.openled);
					TextView close = (TextView) view.findViewById(R.id.closeled);
					TextView cancle = (TextView) view.findViewById(R.id.cancle);

					open.setOnClickListener(ledPopupListener);
					close.setOnClickListener(ledPopupListener);
					cancle.setOnClickListener(ledPopupListener);
					popup.showAtLocation(v, Gravity.CENTER,
							0, 0);
				}
				totalCount++;

				break;
			case R.id.set_layout_hardstart:
				nTag = 0;
				break;
			case R.id.set_layout_softstart:
				nTag = 1;
				break;
			case R.id.set_layout_speeding:
				nTag = 2;
				break;
			case R.id.set_layout_rotation:
				nTag = 3;
				break;
			case R.id.set_layout_speedlimit:
				nTag = 6;
				break;
			case R.id.set_layout_reversespeed:
				nTag = 7;
				break;
			case R.id.set_layout_ebsbrake:
				nTag = 8;
				break;
			case R.id.set_layout_maxA:
				nTag = 9;
				break;
			case R.id.set_layout_maxphaseA:
				nTag = 10;
				break;
			case R.id.set_layout_holzer:
				nTag = 11;
				break;
			case R.id.set_layout_undervoltage:
				nTag = 15;
				break;

			case R.id.layout_powersetting:
				
				nTag = 18;
				break;

			case R.id.set_layout_data_synchronization:
			case R.id.set_btn_synchronization:
				// With a stored phone the backup screen opens. Without one, login opens with the
				// GOBACK type. Both get the list's toString form under the key initInfo reads.
				if (!StringUtil.isEmpty(ConfKeyValue.getPhone())) {
					Intent intent = new Intent();
					intent.setClass(SetInfoActivity.this,
							BackupActivity.class);
					intent.putExtra("TAG_SET_LIST", infoList.toString());
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(SetInfoActivity.this, LoginActivity.class);
					intent.putExtra("TAG_SET_LIST", infoList.toString());
					intent.putExtra(LoginActivity.TYPE, LoginActivity.GOBACK);
					startActivity(intent);
				}
				break;
			case R.id.set_layout_share_map:
				// The share row only leads to login when no phone is stored; with a phone, sharing
				// is changed with the toggle itself.
				if (StringUtil.isEmpty(ConfKeyValue.getPhone())) {
					Intent intent = new Intent();
					intent.putExtra(LoginActivity.TYPE, LoginActivity.GOMAP);
					intent.setClass(SetInfoActivity.this, LoginActivity.class);
					startActivity(intent);
				}

				break;
			case R.id.set_btn_sendorder:
				// Returns early so the editor launch below is skipped; the stand and about buttons
				// do the same.
				sendBlue();
				return;
			case R.id.set_btn_stand:
				Intent intent = new Intent();
				intent.setClass(SetInfoActivity.this, StandActivity.class);
				startActivity(intent);

				return;
			case R.id.set_btn_about:
				intent = new Intent();
				intent.setClass(SetInfoActivity.this, AboutActivity.class);
				startActivity(intent);
				return;
		}

		// Opens the editor for one entry, passing its position, name and toString form.
		// onActivityResult picks the entry by the result code, not the request code, so the editor
		// is expected to return the position as its result code.
		if (nTag != -1) {
			Intent intent = new Intent();
			intent.setClass(SetInfoActivity.this, SetInfoModifyActivity.class);
			intent.putExtra("TAG_SET_FLAG", nTag);
			DeviceSetInfo obj = getDeviceSetInfo(nTag);
			if (null != obj) {
				intent.putExtra("TAG_TITLE_NAME", obj.getName());
				Bundle bd = new Bundle();
				bd.putString("TAG_OBJ", obj.toString());
				intent.putExtras(bd);
			}

			startActivityForResult(intent, nTag);
		}
	}

	/**
	 * Sends the whole list to the device. On BLE it builds the 14-byte frame and awaits the 0xC2
	 * reply. Otherwise, if a password is required the check goes first and receiverBleDataPwd
	 * sends the settings after it answers; if not, the 16-byte frame goes at once. With neither
	 * link connected nothing is sent.
	 */
	public void sendBlue() {
		if (MyApplication.isBLEConnection) {
			isSetData = true;
			showProgress(getString(R.string.progress_send_savedata));
			BluetoothLeClass.setSettingData(getUserCommandBLEData());
		} else {
			if (blueToothLink.IsConnect()) {
				if (AppConfig.IsUserPwd()) {
					isSearchPwd = true;
					blueToothLink.sendMessageHandle(
							CommandType.Command_Mode_Pwd,
							Commands.createDataPwdCommand());
				} else {
					isSearchPwd = false;
					showProgress(getString(R.string.progress_send_savedata));
					isReciveData = true;
					blueToothLink.sendMessageHandle(
							CommandType.Command_Dev_Content,
							getUserCommandData());
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Login for map sharing returned, so sharing is switched on and sent as command 106, once:
		// the switch changes with its listener off.
		if (resultCode == RESULT_OK && requestCode == LoginActivity.GOSET) {
			ConfKeyValue.setShareMap("1");
			vSetMapValue.setOnCheckedChangeListener(null);
			vSetMapValue.setChecked(true);
			vSetMapValue.setOnCheckedChangeListener(SetInfoActivity.this);
			postShareMap(shareMapRequest(106));

		} else if (null != data) {

			// The result code picks the entry. RESULT_OK is -1, so an OK result from any screen
			// other than the map login gets null here and is ignored, as is any code above 18.
			DeviceSetInfo obj = getDeviceSetInfo(resultCode);
			if (obj == null) {
				return;
			}

			DeviceSetInfo objNew = JSONObject.parseObject(
					data.getStringExtra("TAG_OBJ"), DeviceSetInfo.class);
			// The returned entry replaces the old one at the same position and the screen is
			// refreshed; it reaches the device only with the next send.
			if (null != objNew) {
				infoList.remove(resultCode);
				infoList.add(resultCode, objNew);
				refreshData();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another screen (calibration) may have taken the BLE listener while this one was hidden.
		if (MyApplication.isBLEConnection) {
			BluetoothLeClass.newInstance(this).setOnDataAvailableListener(onDataListener);
		}

		if (isReciveData && IsDemoTest) {
		}
	}

	@Override
	public String receiverBleDataPwd(int[] data) {
		// A change's reply carries the controller's password in even slots 2..12, as
		// PwdModifyActivity reads it: the new one when the change was taken.
		if (strNewPwd != null) {
			String strData = data.length == 16 ? String.format("%d%d%d%d%d%d", data[2], data[4],
					data[6], data[8], data[10], data[12]) : "";
			boolean taken = strData.equals(strNewPwd);
			if (taken) {
				AppConfig.put("KEY_CURR_PWD", strData);
			}
			strNewPwd = null;
			Toast.makeText(this, taken ? R.string.toast_pwd_setsucc : R.string.toast_pwd_setfaild,
					Toast.LENGTH_SHORT).show();
			return "";
		}
		if (!isSearchPwd) {
			return "";
		}
		System.out.println("22222222222222222222222222222222222222222222222");
		isSearchPwd = false;
		showProgress(getString(R.string.progress_send_savedata));

		// isSendInitData picks the init command queued by the second init confirmation; otherwise
		// the current settings are sent.
		if (isSendInitData) {
			isSendInitData = false;
			isReciveData = true;
			isInitData = true;
			blueToothLink.sendMessageHandle(CommandType.Command_Dev_Content,
					Commands.createDataInitCommand());
		} else {
			isReciveData = true;
			blueToothLink.sendMessageHandle(CommandType.Command_Dev_Content,
					getUserCommandData());
		}
		// Only this branch hands the data to BaseActivity; the branches above return an empty
		// string.
		return super.receiverBleDataPwd(data);
	}

	/**
	 * 接收到的设置数据
	 * 
	 * @param data 设置数据
	 */
	@Override
	public String receiverBLEDataContent(int[] data) {
		String strRet = "";
		System.out.println("111111111111111111111111111111111111");
		// Any content reply ends the init wait, so a later timeout is reported as a settings
		// timeout.
		if (isInitData) {
			isInitData = false;
		}
		if (!isReciveData) {
			return strRet;
		}
		isReciveData = false;

		// Classic-link replies are 16 values. Slots 1..13 follow the same layout as
		// receiverDataContent, except that slot 11 is not read, so the power setting (entry 18) is
		// never changed by this path.
		if (data.length != 16) {
			return "";
		}

		vInitValue.setChecked(false);
		int flags12 = data[12];
		int flags13 = data[13];

		// 硬起动
		DeviceSetInfo obj1 = getDeviceSetInfo(0);
		obj1.setHardstart(data[1]);
		obj1.setOpenstate(((flags12 & 0x80) > 0) ? 1 : 0);

		// 软起动
		obj1 = getDeviceSetInfo(1);
		obj1.setSoftstart(data[2]);
		obj1.setOpenstate(((flags12 & 0x40) > 0) ? 1 : 0);

		// 超速提醒
		obj1 = getDeviceSetInfo(2);
		obj1.setSpeedingscale(5 + (70 - data[3]) / 2); // 超速提醒比例
		obj1.setSpeedinglowscale(data[4]); // 超速低速比例
		obj1.setOpenstate(((flags12 & 0x20) > 0) ? 1 : 0);

		// 设置旋转方向
		obj1 = getDeviceSetInfo(3);
		obj1.setRotation(((flags12 & 0x10) > 0) ? 1 : 0);

		// 手动巡航
		obj1 = getDeviceSetInfo(4);
		obj1.setOpenstate(((flags12 & 0x08) > 0) ? 1 : 0);

		// 自动巡航
		obj1 = getDeviceSetInfo(5);
		obj1.setOpenstate(((flags12 & 0x04) > 0) ? 1 : 0);

		// 限制最大巡航
		obj1 = getDeviceSetInfo(6);
		obj1.setSpeedlimit(data[5]);
		obj1.setOpenstate(((flags12 & 0x02) > 0) ? 1 : 0);

		// 倒车限速
		obj1 = getDeviceSetInfo(7);
		obj1.setReversespeed(data[6]);

		// EBS刹车
		obj1 = getDeviceSetInfo(8);
		obj1.setEbsbrake(data[7]);
		obj1.setOpenstate(((flags12 & 0x01) > 0) ? 1 : 0);

		// 最大电池电流
		obj1 = getDeviceSetInfo(9);
		obj1.setMaxA((int) ((data[8] - 40) / 0.8 + 50));

		// 最大电机相电流
		obj1 = getDeviceSetInfo(10);
		obj1.setMaxPahaseA((int) ((data[9] - 15) / 0.3 + 50));

		// 霍尔传感器类型
		obj1 = getDeviceSetInfo(11);
		obj1.setHolzer(((flags13 & 0x80) > 0) ? 1 : 0);

		// 节能模式
		obj1 = getDeviceSetInfo(12);
		obj1.setOpenstate(((flags13 & 0x40) > 0) ? 1 : 0);

		// 软件限流
		obj1 = getDeviceSetInfo(13);
		obj1.setOpenstate(((flags13 & 0x20) > 0) ? 1 : 0);

		// 助力功能
		obj1 = getDeviceSetInfo(14);
		obj1.setOpenstate(((flags13 & 0x10) > 0) ? 1 : 0);

		// 可调欠压
		obj1 = getDeviceSetInfo(15);
		obj1.setUndervoltage(data[10]);

		// 防盗模式
		obj1 = getDeviceSetInfo(16);
		obj1.setOpenstate(((flags13 & 0x08) > 0) ? 1 : 0);

		// 控制参数初始化
		obj1 = getDeviceSetInfo(17);
		obj1.setOpenstate(((flags13 & 0x01) > 0) ? 1 : 0);

		refreshData();
		return strRet;

	}

	/**
	 * Builds the 14-byte settings frame for BLE: header 0xC2, values in bytes 1..10, power level
	 * in byte 11 (0 when off), and on/off bits in bytes 12 and 13. Byte 12 holds 0x80 hard start,
	 * 0x40 soft start, 0x20 speeding, 0x10 rotation, 0x08 manual cruise, 0x04 auto cruise, 0x02
	 * speed limit and 0x01 EBS. Byte 13 holds 0x80 Hall type, 0x40 power save, 0x20 current limit,
	 * 0x10 boost, 0x08 anti-theft and 0x01 init. The frame is then wrapped by CommandsBLE.
	 */
	private byte[] getUserCommandBLEData() {
		byte[] newData = new byte[14];
		newData[0] = (byte) 0xC2;
		int s12 = 0;
		int s13 = 0;

		DeviceSetInfo obj1 = getDeviceSetInfo(0);
		// Byte casts keep the low 8 bits, so values up to 255 survive and read back unchanged
		// through getIntFromByte.
		newData[1] = (byte) obj1.getHardstart();// 01
		if (obj1.getOpenstate() == 1) {
			s12 = s12 + 128;
		}

		obj1 = getDeviceSetInfo(1);
		newData[2] = (byte) obj1.getSoftstart();// 02
		if (obj1.getOpenstate() == 1) {
			s12 = s12 + 64;
		}

		obj1 = getDeviceSetInfo(2);
		// Speeding scale 15 encodes as 70 - 10 * 2 = 50, which receiverDataContent decodes back to
		// 15.
		newData[3] = (byte) (70 - (obj1.getSpeedingscale() - 5) * 2);// 03
		newData[4] = (byte) obj1.getSpeedinglowscale();// 04
		if (obj1.getOpenstate() == 1) {
			s12 = s12 + 32;
		}

		obj1 = getDeviceSetInfo(3);
		if (obj1.getRotation() == 1) {
			s12 = s12 + 16;
			;// 05
		}

		obj1 = getDeviceSetInfo(4);
		if (obj1.getOpenstate() == 1) {
			s12 = s12 + 8;// 06
		}

		obj1 = getDeviceSetInfo(5);
		if (obj1.getOpenstate() == 1) {
			s12 = s12 + 4;// 07
		}

		obj1 = getDeviceSetInfo(6);
		newData[5] = (byte) obj1.getSpeedlimit();// 08
		if (obj1.getOpenstate() == 1) {
			s12 = s12 + 2;
			;// 09
		}

		obj1 = getDeviceSetInfo(7);
		newData[6] = (byte) obj1.getReversespeed();// 0A

		obj1 = getDeviceSetInfo(8);
		newData[7] = (byte) obj1.getEbsbrake();// 0B

		if (obj1.getOpenstate() == 1) {
			s12 = s12 + 1;// 0C
		}

		obj1 = getDeviceSetInfo(9);
		// Battery current 60 encodes as 40 + 10 * 0.8 = 48. The double is narrowed to a byte with
		// truncation.
		newData[8] = (byte) (40 + (obj1.getMaxA() - 50) * 0.8);// 0D

		obj1 = getDeviceSetInfo(10);
		// Phase current 60 encodes as 15 + 10 * 0.3 = 18.
		newData[9] = (byte) (15 + (obj1.getMaxPahaseA() - 50) * 0.3);// 0E

		obj1 = getDeviceSetInfo(11);
		if (obj1.getHolzer() == 1) {
			s13 = s13 + 128;
		}

		obj1 = getDeviceSetInfo(12);
		if (obj1.getOpenstate() == 1) {
			s13 = s13 + 64;
		}

		obj1 = getDeviceSetInfo(13);
		if (obj1.getOpenstate() == 1) {
			s13 = s13 + 32;
		}

		obj1 = getDeviceSetInfo(14);
		if (obj1.getOpenstate() == 1) {
			s13 = s13 + 16;
		}

		obj1 = getDeviceSetInfo(15);
		newData[10] = (byte) obj1.getUndervoltage();// 0F

		obj1 = getDeviceSetInfo(16);
		if (obj1.getOpenstate() == 1) {
			s13 = s13 + 8;// 11
		}

		obj1 = getDeviceSetInfo(17);
		if (obj1.getOpenstate() == 1) {
			s13 = s13 + 1;// 12
		}

		obj1 = getDeviceSetInfo(18);
		if (obj1.getOpenstate() == 1) {
			newData[11] = (byte) obj1.getPowerSetting();

		} else {
			newData[11] = (byte) 0x00;
		}
		newData[12] = (byte) s12;
		newData[13] = (byte) s13;

		return CommandsBLE.getBlueDataFromAppData(newData);
	}

	/**
	 * Builds the 16-byte settings frame for blueToothLink. Bytes 0..13 match the BLE frame except
	 * byte 11, which is always 0. Byte 14 is a checksum and byte 15 is 0xCC, and the frame is
	 * wrapped by Commands.
	 */
	public byte[] getUserCommandData() {
		byte[] newData = new byte[16];
		newData[0] = (byte) 0xC2;
		int s12 = 0;
		int s13 = 0;

		DeviceSetInfo obj1 = getDeviceSetInfo(0);
		newData[1] = (byte) obj1.getHardstart();// 01
		if (obj1.getOpenstate() == 1) {
			s12 = s12 + 128;
		}

		obj1 = getDeviceSetInfo(1);
		newData[2] = (byte) obj1.getSoftstart();// 02
		if (obj1.getOpenstate() == 1) {
			s12 = s12 + 64;
		}

		obj1 = getDeviceSetInfo(2);
		newData[3] = (byte) (70 - (obj1.getSpeedingscale() - 5) * 2);// 03
		newData[4] = (byte) obj1.getSpeedinglowscale();// 04
		if (obj1.getOpenstate() == 1) {
			s12 = s12 + 32;
		}

		obj1 = getDeviceSetInfo(3);
		if (obj1.getRotation() == 1) {
			s12 = s12 + 16;
			;// 05
		}

		obj1 = getDeviceSetInfo(4);
		if (obj1.getOpenstate() == 1) {
			s12 = s12 + 8;// 06
		}

		obj1 = getDeviceSetInfo(5);
		if (obj1.getOpenstate() == 1) {
			s12 = s12 + 4;// 07
		}

		obj1 = getDeviceSetInfo(6);
		newData[5] = (byte) obj1.getSpeedlimit();// 08
		if (obj1.getOpenstate() == 1) {
			s12 = s12 + 2;
			;// 09
		}

		obj1 = getDeviceSetInfo(7);
		newData[6] = (byte) obj1.getReversespeed();// 0A

		obj1 = getDeviceSetInfo(8);
		newData[7] = (byte) obj1.getEbsbrake();// 0B

		if (obj1.getOpenstate() == 1) {
			s12 = s12 + 1;// 0C
		}

		obj1 = getDeviceSetInfo(9);
		newData[8] = (byte) (40 + (obj1.getMaxA() - 50) * 0.8);// 0D

		obj1 = getDeviceSetInfo(10);
		newData[9] = (byte) (15 + (obj1.getMaxPahaseA() - 50) * 0.3);// 0E

		obj1 = getDeviceSetInfo(11);
		if (obj1.getHolzer() == 1) {
			s13 = s13 + 128;
		}

		obj1 = getDeviceSetInfo(12);
		if (obj1.getOpenstate() == 1) {
			s13 = s13 + 64;
		}

		obj1 = getDeviceSetInfo(13);
		if (obj1.getOpenstate() == 1) {
			s13 = s13 + 32;
		}

		obj1 = getDeviceSetInfo(14);
		if (obj1.getOpenstate() == 1) {
			s13 = s13 + 16;
		}

		obj1 = getDeviceSetInfo(15);
		newData[10] = (byte) obj1.getUndervoltage();// 0F

		obj1 = getDeviceSetInfo(16);
		if (obj1.getOpenstate() == 1) {
			s13 = s13 + 8;// 11
		}

		obj1 = getDeviceSetInfo(17);
		if (obj1.getOpenstate() == 1) {
			s13 = s13 + 1;// 12
		}
		// This path carries no power level, so entry 18 reaches the device only over BLE.
		newData[11] = (byte) 0x00;
		newData[12] = (byte) s12;
		newData[13] = (byte) s13;

		newData[14] = (byte) 0x00;
		newData[15] = (byte) 0xCC;
		// 校验和：前14个字节之和
		int s = 0x00;
		// Sums bytes 0..13 as signed values. The low 8 bits match an unsigned sum, so a total of
		// 0x1F3 stores 0xF3 in byte 14.
		for (int i = 0; i <= 13; i++) {
			s = s + newData[i];
		}
		newData[14] = (byte) s;

		return Commands.getBlueDataFromAppData(newData);
	}

	@Override
	public void dealTimeOut(CommandType oCmdType) {
		super.dealTimeOut(oCmdType);
		switch (oCmdType) {
			case Command_Dev_Content:
				if (isInitData) {
					isInitData = false;
					Toast.makeText(this, R.string.timeout_type_initdata,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.timeout_type_setdata,
							Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			case Command_Mode_Pwd:
				Toast.makeText(this, R.string.timeout_type_checkpwd,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
		}
	}

	/**
	 * Posts the share request JSON to the fixed server endpoint. shareMapListener and
	 * errorListener receive the outcome.
	 */
	public void postShareMap(String request) {

		JsonStringRequest stringRequest = new JsonStringRequest(
				Request.Method.POST, "http://203.0.113.10:8080/YYS/mobile/action.do", request,
				shareMapListener(), errorListener());
		executeRequest(stringRequest);
	}

	private Response.Listener<String> shareMapListener() {
		// Treats a return code of 200 or more as success and confirms the stored flag for the
		// echoed command (106 on, 107 off). Below 200 the flag is set back to its state before the
		// request. The command number must come back in the response, because it alone picks the
		// branch.
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				Log.e("sss", response);
				ObjectResponse objResponse = JSONObject.parseObject(response,
						ObjectResponse.class);

				if (objResponse.getResponse().getReturnCode() >= 200) {

					switch (objResponse.getResponse().getCmd()) {
						case 106:
							ConfKeyValue.setShareMap("1");
							break;
						case 107:
							ConfKeyValue.setShareMap("0");
							break;

					}
				} else {

					// 请求失败时恢复分享状态
					switch (objResponse.getResponse().getCmd()) {
						// A refused 106 stores 0 again and a refused 107 stores 1 again.
						case 106:
							ConfKeyValue.setShareMap("0");
							break;
						case 107:
							ConfKeyValue.setShareMap("1");
							break;

					}

					// The toggle is set to the restored flag so the screen matches what is stored,
					// with its listener off, so no opposite command goes out.
					vSetMapValue.setOnCheckedChangeListener(null);
					if ("1".equals(ConfKeyValue.getShareMap())) {
						vSetMapValue.setChecked(true);
					} else {
						vSetMapValue.setChecked(false);
					}
					vSetMapValue.setOnCheckedChangeListener(SetInfoActivity.this);
				}
			}
		};
	}

	/**
	 * Title taps counted toward the LED popup.
	 */
	private int totalCount = 0;

	/**
	 * Time of the first tap of a counting round.
	 */
	private long startTime = 0;

	/**
	 * Handles the popup choices after dismissing it. Open stores the LED-shown flag and sends the
	 * on status. Close clears the shown, open and flash settings, switches the LED through
	 * setLedToYellow and sends the off status. Cancel only closes the popup.
	 */
	View.OnClickListener ledPopupListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (popup != null) {
				popup.dismiss();
			}
			switch (v.getId()) {
				case R.id.openled:
					ConfKeyValue.setShowLed("1");
					BluetoothLeClass.sendLEDStatus("fefefe", 1);
					break;
				
				case R.id.closeled:
					ConfKeyValue.setShowLed("0");
					ConfKeyValue.setIsOpenLed("0");
					ConfKeyValue.setFlash("");
					BluetoothLeClass.setLedToYellow("000000", (byte) 0, false);
					BluetoothLeClass.sendLEDStatus("fdfdfd", 0);
					break;
				
				case R.id.cancle:
					break;
			}
		}
	};

}
