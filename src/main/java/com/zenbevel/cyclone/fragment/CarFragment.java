/*
 * Runs a vehicle dashboard screen that talks to the device over either the classic link in
 * BaseActivity.blueToothLink or BLE through BluetoothLeClass, chosen by
 * MyApplication.isBLEConnection. BLE notifications pass from dataListener to the mhand handler,
 * while classic replies arrive through the receiver overrides, and both kinds of data frame end in
 * showCarInfo. showCarInfo fills the labels, drives the needle through onStartPointer, NeedleTask
 * and pointerHandler, and feeds calcRemaining. The version reply sets nTotalVol and the settings
 * reply sets nCurrUndervoltage, and the battery percentage stays 0 until both are known. A
 * one-second watchdog counts seconds without a frame and, after five, offers to return to the
 * device list.
 */
package com.zenbevel.cyclone.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevel.cyclone.activity.DevicesActivity;
import com.zenbevel.cyclone.activity.LEDSettingActivity;
import com.zenbevel.cyclone.activity.LanguageActivity;
import com.zenbevel.cyclone.activity.SetInfoActivity;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.application.ConfKeyValue;
import com.zenbevel.cyclone.application.MyApplication;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.base.BytesClass;
import com.zenbevel.cyclone.base.Commands;
import com.zenbevel.cyclone.base.CommandsBLE;
import com.zenbevel.cyclone.struts.CommandType;
import com.zenbevel.cyclone.struts.DeviceSetInfo;
import com.zenbevel.cyclone.utils.BluetoothLeClass;
import com.zenbevel.cyclone.utils.StringUtil;
import com.zenbevel.cyclone.utils.ToastUtil;
import com.zenbevel.cyclone.widget.BatteryImgView;
import com.zenbevel.cyclone.widget.RoundProgressBar;
import com.zenbevel.cyclone.widget.SpringProgressView;
import com.sellatec.cyclone.R;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own click listener. onClick dispatches on the view id of each control wired
 * in onCreateView, and ids without a case fall to default.
 */
@SuppressLint("NewApi")
public class CarFragment extends BaseFragment implements View.OnClickListener {
	private Button vBtnRefresh, vBtnSet, vBtnAbout, vBtnShutDown, vBtnLanguage;
	private RotateAnimation animation;
	private View mModeView;
	private ImageView vImgPointer, mClockDialImg;
	private SpringProgressView springProgressView;
	private BatteryImgView batteryImgView;
	private ImageView mLEDSettingImg;
	
	private TextView vTextVersion, vTextSpeed, vTextFaul, vTextDPV, vTextTemp, vTextStatus;
	private TextView vTextCurrA, vTextSingleDrive, vTextRunType, vTextAVS, vTextMAXS, vTextRemaining;
	private TextView vTextODO, vTextDeci;
	private TextView vTextLableSingleDrive, vTextLableAVS, vTextLableMAXS, vTextLableODO, vTextLableRemaining;
	
	private ImageView mShareImage;
	private RoundProgressBar roundProgressBar;
	/**
	 * currRotation holds one of these two values. TAG_ROTATE moves the needle up toward toDegree
	 * and TAG_ROTATE_BACK moves it down; pointerHandler returns without drawing for any other
	 * value.
	 */
	private final int TAG_ROTATE = 0;
	private final int TAG_ROTATE_BACK = 1;
	/**
	 * degree is the needle's current angle and toDegree its target. With one 0.6 step every 15 ms,
	 * the needle climbs about 40 degrees a second and falls at half that, about 20.
	 */
	private float degree = 0f, toDegree = 0f, degreeSpeed = 0.6f;
	/**
	 * Counts the requests that the getVersionInfo timer has sent in its current run.
	 */
	private int versionReadCount;
	/**
	 * Last LED state read from the device, as six hex digits, a colon and the flash type. For
	 * example, bytes 255, 0, 128 and flash 2 give "ff0080:2". It stays null until a read reports
	 * the LED on.
	 */
	private String curColor;
	
	/**
	 * runcount counts consecutive watchdog ticks that saw no accepted frame.
	 */
	private int currRotation = TAG_ROTATE, runcount;
	
	/**
	 * lCurrTime limits showCarInfo to one frame per lTimeDelay (150 ms). lCurrFaulTime limits
	 * fault-text rewrites to one per 8000 ms.
	 */
	private long lCurrTime = 0, lTimeDelay = 150, lCurrFaulTime = 0;
	/**
	 * A java.util.Timer accepts no new tasks once cancelled, and Timer.schedule then throws
	 * IllegalStateException. Since this field is final, a cancel here is permanent for this
	 * fragment.
	 */
	private final Timer tVersionTimer = new Timer();
	/**
	 * onExit needs two calls within bSpanTimelong (2000 ms). The first call sets this flag and
	 * shows a toast, exitHandler clears the flag after the delay, and a second call while it is
	 * still set ends the process.
	 */
	private boolean bIsKeyDownExit = false;
	private long bSpanTimelong = 2000;
	public static final int LAN_SETTING = 0x110;
	/**
	 * IsCreate limits the classic path to one first version request. IsShowVersionData marks a
	 * version as shown and stops further parsing and retries. isBLERun is set by each shown frame
	 * and cleared by each watchdog tick. IsDemoTest replaces device data with a fixed speed list.
	 */
	private boolean IsCreate = false, IsShowVersionData = false, isBLERun, IsDemoTest = false;
	/**
	 * IsIntentSet is raised just before a settings read and cleared when the reply is consumed, so
	 * settings replies that nothing asked for are ignored.
	 */
	private boolean IsIntentSet = false, isShowPoint = true;
	
	private PowerManager.WakeLock mWakeLock;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Receives the delayed message that onExit posts and closes the window for a second exit
	 * press.
	 */
	private Handler exitHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			bIsKeyDownExit = false;
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// On the BLE path, dataListener is registered again on every resume, and message 4 asks
		// mhand for the LED status 500 ms later.
		if(MyApplication.isBLEConnection){
			BluetoothLeClass.newInstance(getActivity()).setOnDataAvailableListener(dataListener);
			Message msg = mhand.obtainMessage();
			msg.what = 4;
			mhand.sendMessageDelayed(msg, 500);
		}
		System.out.println("Start ");
		// The watchdog starts only when BaseActivity.isMode is false and stopWatchdog has not
		// turned it off. startWatchdog does nothing while its timer exists, so repeated resumes
		// add no second timer.
		if(!BaseActivity.isMode){
			if(isRunTimer){
				System.out.println("Start Timer");
				startWatchdog();				
			}
		}
	}
	
	/**
	 * This flag is static, so it outlives the fragment instance. showCarInfo clears it for the
	 * odometer step and sets it again at the end of every accepted frame, which means that step
	 * runs on each frame.
	 */
	private static boolean isMileageRun = false;
	private static String curMeliter = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_mode, container, false);
		
		mWakeLock = ((PowerManager) getActivity().getSystemService(
				getActivity().POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		
		isMileageRun = true;
		
		// The flag comes from the hosting activity's intent, so a screen started with
		// TAG_DEMO_TEST true shows canned speeds instead of device data.
		IsDemoTest = getActivity().getIntent().getBooleanExtra("TAG_DEMO_TEST", false);
		mClockDialImg = (ImageView) v.findViewById(R.id.img_clock_dial_view);
		
		mModeView = v.findViewById(R.id.mode_view);
		
		vBtnRefresh = (Button) v.findViewById(R.id.btn_lefttop_view);
		vBtnSet = (Button) v.findViewById(R.id.btn_righttop_view);
		vBtnAbout = (Button) v.findViewById(R.id.btn_rightmiddle_view);
		vBtnShutDown = (Button) v.findViewById(R.id.btn_middle_view);
		vBtnLanguage = (Button) v.findViewById(R.id.btn_leftmiddle_view);
		vImgPointer = (ImageView) v.findViewById(R.id.img_pointer_view);
		
		vTextVersion = (TextView) v.findViewById(R.id.text_version_view);
		vTextSpeed = (TextView) v.findViewById(R.id.text_speed_view);
		vTextFaul = (TextView) v.findViewById(R.id.text_fault_view);
		vTextDPV = (TextView) v.findViewById(R.id.mode_dp_v_text_value);
		vTextTemp = (TextView) v.findViewById(R.id.mode_temp_text_value);
		vTextStatus = (TextView) v.findViewById(R.id.mode_status_text_value);
		
		vTextCurrA = (TextView) v.findViewById(R.id.mode_curr_a_text_value);
		vTextSingleDrive = (TextView) v.findViewById(R.id.mode_single_drive_text_value);
		vTextRunType = (TextView) v.findViewById(R.id.mode_run_type_text_value);
		vTextAVS = (TextView) v.findViewById(R.id.mode_avs_text_value);
		vTextMAXS = (TextView) v.findViewById(R.id.mode_maxs_text_value);
		vTextRemaining = (TextView) v.findViewById(R.id.mode_remaining_text_value);
		vTextODO = (TextView) v.findViewById(R.id.mode_odo_text_value);
		
		mShareImage = (ImageView) v.findViewById(R.id.share_imageview);
		
		springProgressView = (SpringProgressView) v.findViewById(R.id.spring_progress_view);
		batteryImgView = (BatteryImgView) v.findViewById(R.id.img_battery_view);
		mLEDSettingImg = (ImageView) v.findViewById(R.id.light_img);
		// The bar calls back with its current color, and the version text takes that color. The
		// count is the nPer from showCarInfo, so the battery icon blinks at 1% or below, including
		// the 0 shown before both voltages are known.
		springProgressView.setProgressChgListener(new SpringProgressView.ProgressChgListener() {
			
			@Override
			public void onChgProgress(int color) {
				vTextVersion.setTextColor(color);
				if (springProgressView.getCurrentCount() <= 1) {
					batteryImgView.startWarn();
				} else {
					batteryImgView.stopWarn();
				}
			}
		});
		// The range 0..100 matches the percentage that showCarInfo passes to setCurrentCount.
		springProgressView.setMaxCount(100);
		
		roundProgressBar = (RoundProgressBar) v.findViewById(R.id.roundProgressBar2);
		roundProgressBar.setMax(200);
		roundProgressBar.setProgress(10);
		
		
		vTextLableSingleDrive = (TextView) v.findViewById(R.id.mode_single_drive_text);
		vTextLableAVS = (TextView) v.findViewById(R.id.mode_avs_text);
		vTextLableMAXS = (TextView) v.findViewById(R.id.mode_maxs_text);
		vTextLableODO = (TextView) v.findViewById(R.id.mode_odo_text);
		vTextLableRemaining = (TextView) v.findViewById(R.id.mode_remaining_text);
		
		mShareImage.setOnClickListener(this);
		vTextDeci = (TextView) v.findViewById(R.id.text_speed_view_deci);
		// Below KITKAT the fault text also gets a scrolling movement method. On every version,
		// showCarInfo sets up a marquee on the same view.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			vTextFaul.setMovementMethod(ScrollingMovementMethod.getInstance());
		}
		vTextFaul.requestFocus();
		vBtnRefresh.setOnClickListener(this);
		vBtnSet.setOnClickListener(this);
		vBtnAbout.setOnClickListener(this);
		vBtnShutDown.setOnClickListener(this);
		vBtnLanguage.setOnClickListener(this);
		mLEDSettingImg.setOnClickListener(this);
		
		v.findViewById(R.id.btn_leftbottom_view).setOnClickListener(
				this);
		String strLang = AppConfig.getLanguage();
		// Unit "1" selects the mph suffix and the _en dial image. Any other value, including an
		// unset unit, falls to km/h. In both cases the button image also depends on whether the
		// language is "0".
		if ("1".equals(ConfKeyValue.getUnit())) {
			vBtnLanguage.setBackgroundResource(!StringUtil.isEmpty(AppConfig
					.getLanguage()) && AppConfig.getLanguage().equals("0") ? R.drawable.btn_leftmiddle_bg_e
					: R.drawable.btn_leftmiddle_bg_e_en);
			vTextDeci.setText("mph");
			mClockDialImg.setImageResource(R.drawable.img_clock_dial_icon_en);
		} else {
			vBtnLanguage.setBackgroundResource(!StringUtil.isEmpty(AppConfig
					.getLanguage()) && AppConfig.getLanguage().equals("0") ? R.drawable.btn_leftmiddle_bg
					: R.drawable.btn_leftmiddle_bg_en);
			vTextDeci.setText("km/h");
			mClockDialImg.setImageResource(R.drawable.img_clock_dial_icon);
		}
		
		// This runs after the unit branch because onChgLable reads the same unit setting.
		onChgLable();
		
		if (strLang != null && strLang.length() > 0) {
			if (strLang.equals("0")) {
				vBtnAbout.setBackgroundResource(R.drawable.btn_leftbottom_bg_c);
			} else if (strLang.equals("1")) {
				vBtnAbout.setBackgroundResource(R.drawable.btn_leftbottom_bg_e);
			}
		}
		
		IsCreate = true;
		// TotalTime must hold a number, because showCarInfo adds to it with Long.valueOf when the
		// speed leaves 0. Starting at "0" counts stopped time from this screen's creation.
		ConfKeyValue.setTotalTime("0");
		
		ConfKeyValue.setFirstSpeed("");
		AppConfig.putStartTime(System.currentTimeMillis());
		
		// On BLE, notifications are enabled now and mhand message 2 starts the version polling of
		// getVersionInfo after 1000 ms. The classic path starts its connect-or-request sequence at
		// once.
		if(MyApplication.isBLEConnection){
			BluetoothLeClass.setNotificationInfo();
			Message msg = mhand.obtainMessage();
			msg.what = 2;
			mhand.sendMessageDelayed(msg, 1000);
		}else{		
			mLEDSettingImg.setVisibility(View.GONE);
			onReqVersionData();
		}
		// The isBLEConnection check after this block overrides whatever this block chose. An LED
		// read handled in mhand can later change the icon again.
		String mode = AppConfig.getBluetoothMode();
		if(!StringUtil.isEmpty(mode)){
			if("0".equals(mode)){
				mLEDSettingImg.setVisibility(View.INVISIBLE);
			}else{
				mLEDSettingImg.setVisibility(View.VISIBLE);
			}
		}else{
			mLEDSettingImg.setVisibility(View.INVISIBLE);
		}
		if(MyApplication.isBLEConnection){
			mLEDSettingImg.setVisibility(View.VISIBLE);
		}else{
			mLEDSettingImg.setVisibility(View.INVISIBLE);
		}
		return v;
	}
	
	
	
	private Timer timer;
	private TimerTask task;
	/**
	 * Each call builds a new Timer and keeps it in timer, where mhand's case 1 cancels it once a
	 * version reply arrives.
	 */
	private void getVersionInfo() {
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// This sends at most three version requests, one second apart, and cancels on the
				// fourth tick. versionReadCount is shared with disconnectHandler, which resets it.
				if (versionReadCount == 3) {
					versionReadCount = 0;
					timer.cancel();
				} else {
					versionReadCount++;
					BluetoothLeClass.getVersionInfo();
				}
			}
		};
		// With delay 0 the first request goes out immediately. Ticks at 0, 1 and 2 s send
		// requests, and the tick at 3 s cancels if no reply has stopped it.
		timer.schedule(task, 0, 1000);
	}
	
	/**
	 * Only 14-value frames from the BLE data path reach showCarInfo, which reads indexes 1 through
	 * 13.
	 */
	private void receiverDataContent(int[] data) {
		if (data.length == 14) {
			showCarInfo(data);
		}
	}
	
	/**
	 * Schedules a single run whose work goes through postRunnable. Outside demo mode it reconnects
	 * when the classic link is down; otherwise it sends the first version request and starts the
	 * repeat timer, and in both cases it then calls onStartReqTimer.
	 */
	private void onReqVersionData() {
		Timer reqTimer = new Timer();
		reqTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				postRunnable(new Runnable() {
					@Override
					public void run() {
						if (!IsDemoTest) {
							if (!BaseActivity.blueToothLink.IsConnect()) {
								BaseActivity.blueToothLink.onLinkBlueTooth();
							} else {
								// Clearing IsCreate keeps this first request and the repeat timer
								// to one per created view.
								if (IsCreate) {
									IsCreate = false;
									BaseActivity.blueToothLink.sendMessageHandle(
											CommandType.Command_Dev_Version,
											Commands.createObtainVersionCommand());
									onRepeatVersionData();
								}
							}
							onStartReqTimer();
						}
					}
				});
				// A one-shot: its thread ends once it has run.
				reqTimer.cancel();
			}
		}, 0);
	}
	
	/**
	 * Starting after 2000 ms, this repeats the version request every 1000 ms and shows a "getting
	 * data" text until a reply sets IsShowVersionData.
	 */
	private void onRepeatVersionData() {
		if (IsDemoTest) {
			return;
		}
		tVersionTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				postRunnable(new Runnable() {
					@Override
					public void run() {
						if (!BaseActivity.blueToothLink.IsConnect()) {
							tVersionTimer.cancel();
						}
						if (IsShowVersionData) {
							// The tick that sees the flag clears it, so a later version reply is
							// parsed again by receiverBLEVersionData.
							IsShowVersionData = false;
							tVersionTimer.cancel();
						} else {
							BaseActivity.blueToothLink.setData(
									getString(R.string.string_stand_data_geting),
									vTextVersion);
							BaseActivity.blueToothLink.sendMessageHandle(
									CommandType.Command_Dev_Version,
									Commands.createObtainVersionCommand());
						}
					}
				});
			}
		}, 2000, 1000);
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			// In demo mode, refresh steps the needle to the next canned speed. Otherwise BLE reads
			// the settings characteristic, and classic either reconnects or sends a data search.
			case R.id.btn_lefttop_view:{
				if (IsDemoTest) {
					onStartPointer(0);
					return;
				}
				if(MyApplication.isBLEConnection){
					BluetoothLeClass.readSettingData();
				}else{
					if (!BaseActivity.blueToothLink.IsConnect()) {
						BaseActivity.blueToothLink.onLinkBlueTooth();
					} else {
						BaseActivity.blueToothLink.sendMessageHandle(
								CommandType.Command_Mode_Search,
								Commands.createDataSearchCommand());
					}
				}
				break;
			}
			// In demo mode, settings opens SetInfoActivity directly with the demo flag. Outside
			// demo mode, only a settings read is sent here.
			case R.id.btn_righttop_view:
				if (IsDemoTest) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), SetInfoActivity.class);
					intent.putExtra("TAG_DEMO_TEST", true);
					startActivity(intent);
				} else {
					// IsIntentSet makes the next content reply be consumed by
					// receiverBLEDataContent (classic) or the BLE listener's 0xC2 case.
					IsIntentSet = true;
					if(MyApplication.isBLEConnection){
						BluetoothLeClass.readSettingData();
					}else{
						BaseActivity.blueToothLink.sendMessageHandle(CommandType.Command_Dev_Content,
								Commands.createDataSearchCommand());
					}
				}
				break;
			// Finishing the hosting activity tears this fragment down, and onDestroy then closes
			// BLE and cancels the needle and version timers.
			case R.id.btn_rightmiddle_view: {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LanguageActivity.class);
				startActivity(intent);
				getActivity().finish();
				break;
			}
			// Flag 1 is the value that onAlertOk acts on, closing BLE and opening the device list.
			case R.id.btn_middle_view:
				onAlertDlg(getString(R.string.alert_content_shutdowndevice), 1);
				break;
			case R.id.btn_leftbottom_view:
				if (IsDemoTest) {
					onStartPointer(0);
				}
				break;
			// Toggles between unit "1" (mph) and "0" (km/h), then updates the suffix, dial and
			// labels. It then requests fresh data so the readings redraw. getDialMaxSpeed and
			// onStartPointer read the unit on every call, so the needle follows at once.
			case R.id.btn_leftmiddle_view:
				if ("1".equals(ConfKeyValue.getUnit())) {
					ConfKeyValue.setUnit("0");
					vBtnLanguage.setBackgroundResource(!StringUtil.isEmpty(
							AppConfig.getLanguage()) && AppConfig.getLanguage().equals("0") ? R.drawable.btn_leftmiddle_bg
							: R.drawable.btn_leftmiddle_bg_en);
					vTextDeci.setText("km/h");
					mClockDialImg
							.setImageResource(R.drawable.img_clock_dial_icon);
				} else {
					ConfKeyValue.setUnit("1");
					vBtnLanguage.setBackgroundResource(!StringUtil.isEmpty(
							AppConfig.getLanguage()) && AppConfig.getLanguage().equals("0") ? R.drawable.btn_leftmiddle_bg_e
							: R.drawable.btn_leftmiddle_bg_e_en);
					vTextDeci.setText("mph");
					mClockDialImg
							.setImageResource(R.drawable.img_clock_dial_icon_en);
				}
				onChgLable();
				if (IsDemoTest) {
					onStartPointer(0);
				} else {
					if(MyApplication.isBLEConnection){
						BluetoothLeClass.readSettingData();
					}else{
						if (!BaseActivity.blueToothLink.IsConnect()) {
							BaseActivity.blueToothLink.onLinkBlueTooth();
						} else {
							BaseActivity.blueToothLink.sendMessageHandle(
									CommandType.Command_Mode_Search,
									Commands.createDataSearchCommand());
						}
					}
				}
				
				break;
			// LEDSettingActivity opens only after the user confirms. It receives curColor, which
			// is null if no LED-on read has been seen.
			case R.id.light_img: {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setCancelable(false);
				builder.setMessage(getString(R.string.click_led_info));
				builder.setTitle(getString(R.string.alert_led_dialog));
				builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent light = new Intent(getActivity(),LEDSettingActivity.class);
						light.putExtra("curcolor", curColor);
						startActivity(light);
						
					}
				});
				builder.create().show();
			}break;
			default:
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private Handler pointerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Each message moves degree one step and first recomputes toDegree from targetSpeed.
			// For example, speed 65 on the km/h dial gives 65 * 275 / 130 = 137.5.
			toDegree = targetSpeed * (275 / getDialMaxSpeed());
			if (msg != null) {
				boolean isFlag = false;
				switch (currRotation) {
					case TAG_ROTATE:
						// While below the target the needle takes full 0.6 steps. At or past the
						// target the step shrinks to 0.0006, so the needle nearly stops.
						if (degree >= toDegree) {
							degree += degreeSpeed / 1000;
						} else {
							degree += degreeSpeed;
						}
						break;
					case TAG_ROTATE_BACK:
						if (degree <= toDegree) {
							degree += -(degreeSpeed / 1000);
						} else {
							// The needle falls by 0.3 per tick. When it is more than 1 above the
							// target, toDegree is pulled just below degree, so the animation
							// covers only this step: degree 100 with target 50 becomes 99.7
							// animated to 99.4.
							degree += -(degreeSpeed / 2);
							if (toDegree + 1 < degree) {
								toDegree = degree - degreeSpeed / 2;
							}
						}
						break;
					default:
						return;
				}
				if (!isFlag) {
					// The rotation pivots on the image center. With a 1 ms duration and fillAfter,
					// each tick makes the needle jump to toDegree and hold there.
					animation = new RotateAnimation(degree, toDegree,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
				}
				System.out.println("Rotate: " + degree + " " + toDegree);
				if (animation != null) {
					Log.e("tags", animation.getDuration() + "");
					animation.reset();
					animation.setDuration(1);
					animation.setFillAfter(true);
					animation.restrictDuration(1);
					vImgPointer.startAnimation(animation);
					Log.e("tags", animation.getDuration() + "s");
				}
			}
		}
	};
	
	/**
	 * Starting at -10 means the first call, even with speed 0, differs from the target and passes
	 * the equality check.
	 */
	private float targetSpeed = -10;
	private float nCurrRunTime = 0;
	private Timer pointerTime;
	
	/**
	 * 显示速度
	 * @param data
	 */
	private void onStartPointer(float data) {
		// Demo mode ignores the argument and walks this 17-entry list, one entry per call, staying
		// at 80 once it reaches the end.
		if (IsDemoTest) {
			int[] ns = { 0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75,
					80 };
			if (demoIndex >= ns.length) {
				demoIndex = ns.length - 1;
			}
			data = ns[demoIndex];
			demoIndex += 1;
		}
		// In km/h mode, readings above 120 are dropped. In mph mode the reading is divided by 1.6
		// and truncated (100 becomes 62), and results above 80 are dropped. Demo values are
		// already in display units, so they are not divided.
		if (data > 120 && "0".equals(ConfKeyValue.getUnit())) {
			return;
		}
		if ("1".equals(ConfKeyValue.getUnit()) && !IsDemoTest) {
			data = (int) (data / 1.6f);
		}
		if (data > 80 && "1".equals(ConfKeyValue.getUnit())) {
			return;
		}
		// An unchanged speed returns before the needle mode or the text is touched.
		if (targetSpeed == data) {
			return;
		}
		targetSpeed = data;
		toDegree = data * (275 / getDialMaxSpeed());
		if (animation != null) {
			animation.cancel();
		}
		// Starting in back mode lets NeedleTask choose the direction. It switches to TAG_ROTATE
		// when the needle is at or below the target, and moves down only while already in back
		// mode.
		currRotation = TAG_ROTATE_BACK;
		// Only one 15 ms needle timer is ever created, and onDestroy cancels it. Later calls only
		// change targetSpeed and the rotation mode.
		if(pointerTime == null){
			pointerTime = new Timer();
			pointerTime.schedule(new NeedleTask(), 0, 15);
		}
		// data is a float, so the text reads like "62.0".
		vTextSpeed.setText(data + "");
		vTextMAXS.setText(AppConfig.getMaxS(data + "", vTextMAXS));
	}
	
	private int demoIndex = 0;
	
	/**
	 * This task runs every 15 ms on the Timer thread and only picks a direction. The angle math
	 * and the view animation run in pointerHandler, which is bound to the looper of the thread
	 * that created the fragment.
	 */
	private class NeedleTask extends TimerTask {

		@Override
		public void run() {
			toDegree = targetSpeed * (275 / getDialMaxSpeed());
			// If the needle is above the target while in TAG_ROTATE mode, neither branch fires,
			// and the needle stays put until onStartPointer sets back mode again.
			if (degree <= toDegree) {
				currRotation = TAG_ROTATE;
				pointerHandler.sendEmptyMessage(0);
			} else if (degree > toDegree && currRotation == TAG_ROTATE_BACK) {
				currRotation = TAG_ROTATE_BACK;
				pointerHandler.sendEmptyMessage(1);
			}
		}
		
	}

	/**
	 * The listener forwards payloads to mhand with a message code, so parsing and view updates run
	 * on mhand's thread rather than inside the BLE callback.
	 */
	BluetoothLeClass.OnDataAvailableListener dataListener = new BluetoothLeClass.OnDataAvailableListener() {
		
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			
		}
		
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Only 9-byte reads count as the LED state (message 3). mhand reads bytes 0, 2, 4 and
			// 8 of it.
			byte[] b = characteristic.getValue();
			if(b.length == 9){
				Message msg = mhand.obtainMessage();
				msg.what = 3;
				msg.obj = b;
				mhand.sendMessage(msg);
			}
		}
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			byte[] b = characteristic.getValue();
			byte[] appData = CommandsBLE.getAppDataFromBlueData(b);
			// Only the first byte of the decoded payload is checked. The signed value -64 (0xC0)
			// is a live data frame, -63 (0xC1) a version reply and -62 (0xC2), while the set
			// button's read is armed, the settings with the undervoltage. Anything else is ignored.
			switch (appData[0]) {
			case -64:
				Message msg = mhand.obtainMessage();
				msg.what = 0;
				msg.obj = appData;
				mhand.sendMessage(msg);
				break;
			case -63:
				msg = mhand.obtainMessage();
				msg.what = 1;
				msg.obj = appData;
				mhand.sendMessage(msg);
				break;
			case -62:
				if (IsIntentSet) {
					IsIntentSet = false;
					// The list is parsed here rather than through mhand. Only entry 15 is used,
					// and a list of 15 entries or fewer leaves nCurrUndervoltage unchanged.
					List<DeviceSetInfo> list = response.receiveBLEData(getIntFromByte(appData));
					if (15 < list.size()) {
						nCurrUndervoltage = list.get(15).getUndervoltage();
					}
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 接收到蓝牙车需要显示的数据。
	 */
	private Handler mhand = new Handler(){
		// Message codes: 0 is a data frame, 1 a version reply, 2 starts version polling, 3 is an
		// LED read and 4 requests the LED status. Only codes 0, 1 and 3 carry a byte array; for 2
		// and 4 the cast yields null, and nothing reads it.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			byte[] b = (byte[]) msg.obj;
			switch (msg.what) {
			case 0:
				int[] data = getIntFromByte(b);
				receiverDataContent(data);
				break;
			case 1:{
				// This needs the timer that message 2 created through getVersionInfo.
				timer.cancel();
				int[] version = getIntFromByte(b);
				receiverBLEVersionData(version);
			}
				break;
			case 2:
				getVersionInfo();
				break;
			case 3:
				int[] ledBytes = getIntFromByte(b);
				// isLedOn is true when any byte is non-zero, and hideLed is true only when every
				// byte is 253. A read of all 253 therefore sets the LED state to on and also hides
				// the icon.
				boolean isLedOn = false;
				for (int i = 0; i < ledBytes.length; i++) {
					if(ledBytes[i] > 0){
						isLedOn = true;
						break;
					}
				}
				boolean hideLed = true;
				for (int i = 0; i < ledBytes.length; i++) {
					if(ledBytes[i] != 253){
						hideLed = false;
						break;
					}
				}
				if(isLedOn){
					// Each channel becomes two lowercase hex digits, with a leading zero for
					// single digits, so 10 becomes "0a".
					String rupStr = Integer.toHexString(ledBytes[0]);
					if(rupStr.length() == 1){
						rupStr = "0" + rupStr;
					}
					String gupStr = Integer.toHexString(ledBytes[2]);
					if(gupStr.length() == 1){
						gupStr = "0" + gupStr;
					}
					String bupStr = Integer.toHexString(ledBytes[4]);
					if(bupStr.length() == 1){
						bupStr = "0" + bupStr;
					}
					String colorUpStr = rupStr + gupStr + bupStr;
					String flashtype = String.valueOf(ledBytes[8]);
					curColor = colorUpStr +":"+flashtype;
					System.out.println("OpenLed: 1");
					ConfKeyValue.setIsOpenLed("1");
					mLEDSettingImg.setImageResource(R.drawable.light_press2);
				}
				else{
					System.out.println("OpenLed: 0");
					mLEDSettingImg.setImageResource(R.drawable.light_press);
					ConfKeyValue.setIsOpenLed("0");
				}
				if(!hideLed){
					mLEDSettingImg.setVisibility(View.VISIBLE);
				}else{
					mLEDSettingImg.setVisibility(View.GONE);
				}
				break;
			case 4:
				BluetoothLeClass.getLedStatus();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * 跳到设备列表
	 */
	private void onIntentDeviceList() {
		if(MyApplication.isBLEConnection){
			BluetoothLeClass.newInstance(getActivity()).disconnect();
			BluetoothLeClass.newInstance(getActivity()).close();
		}
		
		Intent intent = new Intent();
		intent.setClass(getActivity(), DevicesActivity.class);
		intent.putExtra("KEY_SHOW_MYDEVICE", false);
		startActivity(intent);
		getActivity().finish();
	}
	
	/**
	 * Maps each signed byte to 0..255 and copies non-negative bytes unchanged. For example, -64
	 * becomes 192 (0xC0), the value that onCharacteristicChanged matches as -64 before conversion.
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
	 * Flag 1 comes from the shutdown confirmation, and every other flag is ignored.
	 */
	@Override
	public void onAlertOk(int nFlag) {
		switch (nFlag) {
			case 1:
				onIntentDeviceList();
				break;
			default:
				break;
		}
	}

	/**
	 * Posted by the watchdog. When the fragment has no activity, no dialog is shown. Confirming
	 * closes BLE and opens the device list.
	 */
	private Handler disconnectHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(getActivity() != null){
				versionReadCount = 0;
				final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setTitle("Notice");
				dialog.setMessage("Bluetooth disconnected");
				dialog.setPositiveButton("Okay",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isMileageRun = true;
						onIntentDeviceList();
					}
				});
				dialog.show();
			}
		}
	};
	
	/**
	 * isZeroTime is true while no stop is being timed, and curTime holds the moment the current
	 * stop began.
	 */
	private boolean isZeroTime = true;
	private long curTime = 0;
	private Timer runtimer;
	private boolean isRunTimer = true;
	
	/**
	 * Ticks every second, starting after 1 s. A tick with no frame since the previous tick adds
	 * one, and a tick after a frame resets the count to 0. At five misses in a row the timer
	 * cancels itself and posts to disconnectHandler. runtimer stays non-null after that, so no new
	 * watchdog starts until stopWatchdog clears it.
	 */
	private void startWatchdog(){
		if(runtimer == null){
			runtimer = new Timer();
			runtimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(!isBLERun){
						runcount++;
					}else{
						runcount = 0;
					}
					isBLERun = false;
					System.out.println("Count: " + runcount);
					if(runcount == 5){
						runcount = 0;
						runtimer.cancel();
						disconnectHandler.sendEmptyMessage(0);
					}
				}
			}, 1000, 1000);
		}
	}
	
	/**
	 * This stops the watchdog and keeps onResume from restarting it until allowWatchdog is called.
	 */
	public void stopWatchdog(){
		if(runtimer != null){
			runtimer.cancel();
			runtimer = null;
			System.out.println("Stop Timer");
		}
		isRunTimer = false;
	}
	
	/**
	 * Only re-enables the watchdog; the timer itself starts on the next onResume.
	 */
	public void allowWatchdog(){
		isRunTimer = true;
	}
	
	/**
	 * Frame layout: bytes 1 and 2 hold the speed, 3 the voltage, 4 the current, 5 the temperature,
	 * 6 to 8 the distance, 12 the fault bits and 13 the status bits. The text summary it builds is
	 * returned, but only receiverBLEDataSearch passes it on.
	 */
	private String showCarInfo(int[] data) {
		String strRet = "";
		// A frame within 150 ms of the last accepted one is dropped and yields an empty string.
		if (System.currentTimeMillis() - lCurrTime < lTimeDelay) {
			return strRet;
		}
		lCurrTime = System.currentTimeMillis();
		int nData = 0;
		int[] receiverData = data;
		nData = receiverData[1];
		int s12 = receiverData[12];
		int s13 = receiverData[13];
		String strData = "";
		// The speed is bytes 1 and 2 read big-endian, scaled by 36 / KEY and truncated. For
		// example, bytes 1 and 44 give 300 before scaling.
		nData = nData * 256 + receiverData[2];
		nData = (int) ((nData * 36.0) / KEY);
		float speed = nData;
		strData += String.format("%d", nData);
		// The first zero-speed frame records when a stop begins. The next non-zero frame adds the
		// stop's length in milliseconds to TotalTime.
		if (nData == 0) {
			if (isZeroTime) {
				isZeroTime = false;
				curTime = System.currentTimeMillis();
			}
		} else {
			if (!isZeroTime) {
				isZeroTime = true;
				long time = System.currentTimeMillis() - curTime;
				String totaltime = ConfKeyValue.getTotalTime();
				long total = Long.valueOf(totaltime) + time;
				ConfKeyValue.setTotalTime(String.valueOf(total));
			}
		}
		toDegree = speed * (275 / getDialMaxSpeed());
		onStartPointer(speed);
		strRet += "速度:" + strData + "\n";
		int nVol = receiverData[3];
		strData = nVol + "";
		isBLERun = true;
		int nPer = 0;
		// Until both the full-charge voltage and the undervoltage are known, the percentage is 0.
		if(nTotalVol <= 0 || nCurrUndervoltage <= 0){
			nPer = 0;
		}else{
			double nMaxVol = nTotalVol;
			int nMinVol = nCurrUndervoltage;
			int nCurrVol = nVol;
			// The percentage is linear between the undervoltage (0%) and nTotalVol (100%), and the
			// double nMaxVol keeps the division fractional. For example, 58.8 full, 42 under and
			// 50 now give (8 / 16.8) * 100 = 47. Below the undervoltage the text shows 0.
			nPer = (int) (((nCurrVol - nMinVol) / (nMaxVol - nMinVol)) * 100);
		}
		if(MyApplication.isBLEConnection){
			strData = BaseActivity.setTextTitle(String.format("%s(%s%%)", strData,String.valueOf(nPer < 0 ? 0 : nPer)), vTextDPV);
		}else{
			strData = BaseActivity.blueToothLink.setData(String.format("%s(%s%%)", strData,
					String.valueOf(nPer < 0 ? 0 : nPer)), vTextDPV);
		}
		springProgressView.setCurrentCount(nPer);
		strRet += "电池电压:" + strData + "\n";
		nData = receiverData[4];
		strData = String.format("%d", nData);
		strRet += "工作电流:" + strData + "\n";
		if(MyApplication.isBLEConnection){
			BaseActivity.setTextTitle(strData, vTextCurrA);
		}else{
			BaseActivity.blueToothLink.setData(strData, vTextCurrA);
		}
		
		nData = receiverData[5];
		strData = String.format("%d", nData);
		strRet += "工作温度:" + strData + "\n";
		if(MyApplication.isBLEConnection){
			BaseActivity.setTextTitle(strData, vTextTemp);
		}else{
			BaseActivity.blueToothLink.setData(strData, vTextTemp);
		}
		int distance = receiverData[6];
		// The distance is bytes 6 to 8 read as a 24-bit big-endian value, so 0, 3, 232 gives 1000.
		// Dividing by KEY * 1000.0 gives the trip reading, which calcRemaining receives truncated
		// to an int.
		distance = distance * 65536 + receiverData[7] * 256 + receiverData[8];
		calcRemaining(nVol, (int) (distance / (KEY * 1000.0)));
		String firstspeed = ConfKeyValue.getFirstSpeed();
		// FirstSpeed is cleared in onCreateView, so the first accepted frame records the trip
		// reading at start. The readings that are stored and parsed back take a decimal point
		// (Locale.US) whatever the phone's language.
		if(StringUtil.isEmpty(firstspeed)){
			String cur = String.format(Locale.US, "%.1f", distance / (KEY * 1000.0));
			ConfKeyValue.setFirstSpeed(cur);
		}
		
		String curstr = String.format(Locale.US, "%.1f", distance / (KEY * 1000.0));
		// The stored odometer is first raised to at least the previous frame's reading. That
		// reading is then subtracted, unless the new reading is smaller. For example, odo 120.0,
		// previous 5.0 and current 5.5 store 115.0.
		if(isMileageRun){
			isMileageRun = false;
			String lastMeli = AppConfig.getCurMeliter();
			float lastM = 0;
			if(!StringUtil.isEmpty(lastMeli)){
				lastM = Float.parseFloat(lastMeli);
			}
			String all = AppConfig.get("KEY_CURR_ODO");
			float odo = 0;
			if(all != null && all.length() > 0){
				odo = Float.parseFloat(all);
			}
			if(odo < lastM){
				odo = lastM;
			}
			if((Float.parseFloat(curstr) < lastM)){
				odo = odo;
			}else{
				odo = odo - lastM;
			}
			AppConfig.put("KEY_CURR_ODO", String.valueOf(odo));
		}
		AppConfig.putCurMeliter(curstr);
		
		// The trip text follows the display unit and is divided by 1.6 for mph. curstr stays in
		// the device unit for storage.
		strData = String.format(Locale.US, "%.1f", "1".equals(ConfKeyValue.getUnit()) ? (distance / (KEY * 1000.0) / 1.6f) : distance / (KEY * 1000.0));
		String str = AppConfig.getSpeed(speed, System.currentTimeMillis(), strData, vTextMAXS.getText().toString());//从文件中取平均速度
		// Any result containing '-' is shown as "0".
		if(str.contains("-")){
			str = "0";
		}
		if(str.length() > 0){
			if(MyApplication.isBLEConnection){
				BaseActivity.setTextTitle(str, vTextAVS);
			}else{
				BaseActivity.blueToothLink.setData(str, vTextAVS);
			}
		}
		//里程数
		String strODO = AppConfig.getODO(curstr);
		if(MyApplication.isBLEConnection){
			BaseActivity.setTextTitle(strODO, vTextODO);
		}else{
			BaseActivity.blueToothLink.setData(strODO, vTextODO);
		}
		//正常数据显示
		vTextODO.setTag(curstr);
		// AppConfig.reset receives this frame's reading. The flag is raised again so that the
		// odometer step runs on the next frame.
		curMeliter = curstr;
		AppConfig.reset(curMeliter);
		isMileageRun = true;
		
		strRet += "里程：" + strData;
		if(MyApplication.isBLEConnection){
			BaseActivity.setTextTitle(strData, vTextSingleDrive);
		}else{
			BaseActivity.blueToothLink.setData(strData, vTextSingleDrive);
		}
		StringBuffer strGZ = new StringBuffer();
		// Byte 12 is a fault bit mask read from the high bit down. Each set bit appends its
		// message, so several faults join together, and 0 leaves the text empty.
		if ((s12 & 0x80) > 0) {
			strGZ.append(getString(R.string.string_error_overcurrent));
		}
		if ((s12 & 0x40) > 0) {
			strGZ.append(getString(R.string.string_error_undervoltage));
		}
		if ((s12 & 0x20) > 0) {
			strGZ.append(getString(R.string.string_error_holzer));
		}
		if ((s12 & 0x10) > 0) {
			strGZ.append(getString(R.string.string_error_phaseloss));
		}
		if ((s12 & 0x08) > 0) {
			strGZ.append(getString(R.string.string_error_overtemperature));
		}
		if ((s12 & 0x04) > 0) {
			strGZ.append(getString(R.string.string_error_controller));
		}
		if ((s12 & 0x02) > 0) {
			strGZ.append(getString(R.string.string_error_brake));
		}
		if ((s12 & 0x01) > 0) {
			strGZ.append(getString(R.string.string_error_turn));
		}
		{
			strData = String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s",
					strGZ.toString(), strGZ.toString(), strGZ.toString(),
					strGZ.toString(), strGZ.toString(), strGZ.toString(),
					strGZ.toString(), strGZ.toString(), strGZ.toString(),
					strGZ.toString(), strGZ.toString(), strGZ.toString(),
					strGZ.toString());
		}
		strRet += "故障：" + strData + "\n";
		// The fault label is rewritten at most once per 8000 ms; frames in between leave it as it
		// is.
		if (System.currentTimeMillis() - lCurrFaulTime >= 8000) {
			lCurrFaulTime = System.currentTimeMillis();
			if(MyApplication.isBLEConnection){
				BaseActivity.setTextTitle(strData, vTextFaul);
			}else{
				BaseActivity.blueToothLink.setData(strData, vTextFaul);
			}
			vTextFaul.requestFocus();
			vTextFaul.setSingleLine(true);
			vTextFaul.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			vTextFaul.setMarqueeRepeatLimit(-1);
			vTextFaul.setHorizontallyScrolling(true);
		}
		
		// Byte 13, bit 0x20, selects one of the two holzer texts.
		if ((s13 & 0x20) > 0) {
			strData = getString(R.string.string_holzer_yes);
		} else {
			strData = getString(R.string.string_holzer_no);
		}
		strRet += strData + "\n";
		
		if(MyApplication.isBLEConnection){
			strData = BaseActivity.setTextTitle(strData, vTextStatus);
		}else{
			strData = BaseActivity.blueToothLink.setData(strData, vTextStatus);
		}
		
		// Bits 0x40 and 0x80 of byte 13 pick the mode: 0x40 alone is energy, both are high speed,
		// 0x80 alone is normal and neither is lock. The four branches cover every combination.
		if ((s13 & 0x40) > 0 && (s13 & 0x80) == 0) {
			strData = getString(R.string.string_mode_energy);
		} else if ((s13 & 0x40) > 0 && (s13 & 0x80) > 0) {
			strData = getString(R.string.string_mode_highspeed);
		} else if ((s13 & 0x80) > 0 && (s13 & 0x40) == 0) {
			strData = getString(R.string.string_mode_normal);
		} else if ((s13 & 0x40) == 0 && (s13 & 0x80) == 0) {
			strData = getString(R.string.string_mode_lock);
		}
		strRet += strData + "\n";
		if(MyApplication.isBLEConnection){
			BaseActivity.setTextTitle(strData, vTextRunType);
		}else{
			BaseActivity.blueToothLink.setData(strData, vTextRunType);
		}
		return strRet;
	}
	
	@Override
	public String receiverBLEDataSearch(int[] data) {
		// Classic frames must have 16 values. Otherwise a fixed message is returned and nothing is
		// displayed.
		if (data.length != 16) {
			return "接收到的数据长度不是16个字节，数据无效。";
		}
		return showCarInfo(data);
	}
	
	/**
	 * 解析并显示版本信息
	 */
	@Override
	public String receiverBLEVersionData(int[] dataInt) {
		// Layout: bytes 1 to 3 are ASCII, bytes 4 and 5 are numbers, bytes 6 to 11 are ASCII and
		// bytes 12 to 13 become hex text. With fewer than 14 values, arraycopy throws and the
		// catch shows a toast and returns an empty string.
		String strValue = "";
		try {
			if (IsShowVersionData) {
				return strValue;
			}
			byte[] data = new byte[dataInt.length];
			for (int i = 0; i < dataInt.length; i++) {
				data[i] = (byte) dataInt[i];
				Log.d("Version", data[i] + "");
			}
			byte[] versionData = new byte[3];
			System.arraycopy(data, 1, versionData, 0, versionData.length);
			int[] countData = new int[2];
			System.arraycopy(dataInt, 4, countData, 0, countData.length);
			byte[] versionData1 = new byte[6];
			System.arraycopy(data, 6, versionData1, 0, versionData1.length);
			byte[] weekData = new byte[2];
			// 周
			System.arraycopy(data, 12, weekData, 0, weekData.length);
			
			// Byte 4 times 1.225 becomes the full-charge voltage; for example, 48 gives 58.8. From
			// then on the battery percentage can be non-zero.
			nTotalVol = countData[0] * 1.225;
			String strVersionData = new String(versionData, 0, versionData.length,
					"US-ASCII");
			String strVersionData1 = new String(versionData1, 0, versionData1.length,
					"US-ASCII");
			String strWeekData = new String(weekData, 0, weekData.length, "UTF-8");
			String strWeekDataHex = BytesClass.hexStringFromString(strWeekData);
			String strFormat = getString(R.string.string_version);
			// The two numbers are appended with no separator, so 48 and 2 read "482".
			strValue = String.format(strFormat + "%s%d%d%s%s", strVersionData,
					countData[0], countData[1], strVersionData1, strWeekDataHex);
			IsShowVersionData = true;
			// The BLE path returns after showing the text. The classic path goes on to arm
			// IsIntentSet and request the settings, whose reply supplies the undervoltage.
			if(MyApplication.isBLEConnection){
				BaseActivity.setTextTitle(strValue, vTextVersion);
				return strValue;
			}
			BaseActivity.blueToothLink.setData(strValue, vTextVersion);
			IsIntentSet = true;
			BaseActivity.blueToothLink.sendMessageHandle(CommandType.Command_Dev_Content,
					Commands.createDataSearchCommand());
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(getActivity(), "Version Show Text Exception !!!!!!!!"
					+ e.toString());
			strValue = "";
		}
		return strValue;
	}
	
	/**
	 * 设置或获取设置信息
	 */
	@Override
	public String receiverBLEDataContent(int[] data) {
		// The reply is used only when IsIntentSet was armed. Entry 15 of the parsed list gives the
		// undervoltage, and a null or shorter list leaves the old value.
		if (IsIntentSet) {
			IsIntentSet = false;
			List<DeviceSetInfo> list = response.receiverBLEDataContent(data);
			if (list != null && list.size() > 0) {
				if (15 < list.size()) {
					DeviceSetInfo deviceSetInfo = list.get(15);
					nCurrUndervoltage = deviceSetInfo.getUndervoltage();
				}
			}
		}
		return "";
	}
	
	/**
	 * -1 means unknown. calcRemaining and the battery percentage both wait for a real value.
	 */
	private int nCurrUndervoltage = -1;
	
	/**
	 * 强制验证密码
	 */
	@Override
	public String receiverBleDataPwd(int[] data) {
		// Digits are read from every second value, indexes 2, 4, 6, 8, 10 and 12, each printed in
		// decimal. So 1, 2, 3, 4, 5, 6 gives "123456", and a value above 9 adds more than one
		// digit.
		String strCurPwd = AppConfig.getSetPwd();
		// The built-in default is compared only while no password is stored.
		if (TextUtils.isEmpty(strCurPwd)) {
			strCurPwd = "123456";
		}
		if (data.length == 16) {
			String strData = "";
			int[] receiverData = data;
			int nStart = 2;
			int nOne = receiverData[nStart];
			nStart += 2;
			int nTwo = receiverData[nStart];
			nStart += 2;
			int nThree = receiverData[nStart];
			nStart += 2;
			int nFour = receiverData[nStart];
			nStart += 2;
			int nFive = receiverData[nStart];
			nStart += 2;
			int nSix = receiverData[nStart];
			strData = String.format("%d%d%d%d%d%d", nOne, nTwo, nThree, nFour,
					nFive, nSix);
			if (!strData.equals(strCurPwd)) {
				Toast.makeText(getActivity(), getString(R.string.toast_pwd_checkfaild),
						Toast.LENGTH_SHORT).show();
				return "";
			}
			// A match stores the entered password and opens the settings screen. Any length other
			// than 16 returns with no toast.
			AppConfig.put("KEY_CURR_PWD", strData);
			Intent intent = new Intent();
			intent.setClass(getActivity(), SetInfoActivity.class);
			startActivity(intent);
			return "";
		}
		
		return "";
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The BLE connection is closed whenever an instance is returned, even when the classic
		// path was in use.
		if(BluetoothLeClass.newInstance(getActivity()) != null){
			BluetoothLeClass.newInstance(getActivity()).disconnect();
			BluetoothLeClass.newInstance(getActivity()).close();
		}
		// The needle's and the version requests' timers end with the screen.
		if (pointerTime != null) {
			pointerTime.cancel();
		}
		tVersionTimer.cancel();
	}
	
	private void onExit() {
		if (!bIsKeyDownExit) {
			bIsKeyDownExit = true;
			ToastUtil
					.showToast(getActivity(), getString(R.string.toast_exit_sure));
			exitHandler.sendEmptyMessageDelayed(0, bSpanTimelong);
		} else {
			// The second press closes the classic link, finishes the activity and ends the
			// process.
			if (BaseActivity.blueToothLink != null) {
				BaseActivity.blueToothLink.shutdownClient(false);
			}
			getActivity().finish();
			System.exit(10);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	/**
	 * Content and search timeouts only show a toast. A version timeout also stops the repeat timer
	 * and, if no version has been shown, drops and reopens the classic link.
	 */
	@Override
	public void dealTimeOut(CommandType type) {
		super.dealTimeOut(type);
		switch (type) {
			case Command_Dev_Content:
				Toast.makeText(getActivity(), R.string.timeout_type,
						Toast.LENGTH_SHORT).show();
				break;
			case Command_Mode_Search:
				Toast.makeText(getActivity(), R.string.timeout_type,
						Toast.LENGTH_SHORT).show();
				break;
			case Command_Dev_Version:
				if (tVersionTimer != null) {
					tVersionTimer.cancel();
				}
				Toast.makeText(getActivity(), R.string.timeout_type,
						Toast.LENGTH_SHORT).show();
				if (!IsShowVersionData) {
					BaseActivity.blueToothLink.shutdownClient(false);
					BaseActivity.blueToothLink.onLinkBlueTooth();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * After a successful connect, one version request is sent, unless a version is already shown
	 * or the link reports that it is not connected.
	 */
	@Override
	public void connect(boolean isSuccess) {
		super.connect(isSuccess);
		if (isSuccess) {
			if (IsShowVersionData) {
				return;
			}
			if (!BaseActivity.blueToothLink.IsConnect()) {
				return;
			}
			BaseActivity.blueToothLink.sendMessageHandle(CommandType.Command_Dev_Version,
					Commands.createObtainVersionCommand());
		}
	}
	
	/**
	 * The dial's full scale is 130 in km/h and 82 in mph. Against 275, each km/h turns the needle
	 * about 2.12 and each mph about 3.35.
	 */
	private float getDialMaxSpeed() {
		float nRet = 130;
		if ("1".equals(ConfKeyValue.getUnit())) {
			nRet = 82;
		}
		return nRet;
	}
	
	/**
	 * Only the five captions change here. The values keep their old unit until the next frame
	 * redraws them.
	 */
	private void onChgLable() {
		if ("1".equals(ConfKeyValue.getUnit())) {
			vTextLableAVS.setText(R.string.mode_avs_lable_en);
			vTextLableMAXS.setText(R.string.mode_maxs_lable_en);
			vTextLableODO.setText(R.string.mode_odo_lable_en);
			vTextLableRemaining.setText(R.string.mode_remaining_lable_en);
			vTextLableSingleDrive.setText(R.string.mode_single_drive_lable_en);
		} else {
			vTextLableAVS.setText(R.string.mode_avs_lable);
			vTextLableMAXS.setText(R.string.mode_maxs_lable);
			vTextLableODO.setText(R.string.mode_odo_lable);
			vTextLableRemaining.setText(R.string.mode_remaining_lable);
			vTextLableSingleDrive.setText(R.string.mode_single_drive_lable);
		}
	}
	
	/**
	 * nV0 is the voltage at the start of a distance step, nV1 the voltage at its end, nVs their
	 * difference and nCurrMile the last integer reading. For nV0, both -1 and 0 mean no step has
	 * started.
	 */
	private int nV0, nV1, nVs, nCurrMile;
	
	/**
	 * When the integer trip reading rises by exactly 1, the voltage drop over that step divides
	 * the headroom above the undervoltage, using integer division. For example, 50 then 49 with
	 * undervoltage 42 gives (49 - 42) / 1 = 7. The three values are then reset to -1, so the next
	 * frame's voltage starts a fresh step.
	 */
	private void calcRemaining(int nCurrV, int nMile) {
		if (nV0 == -1 || nV0 == 0) {
			nV0 = nCurrV;
		}
		if (nCurrMile != -1 && (nMile - nCurrMile) == 1) {
			nV1 = nCurrV;
			nVs = nV0 - nV1;
			if (nCurrUndervoltage != -1 && nVs != 0) {
				int nRemaining = 0;
				if ((nV1 - nCurrUndervoltage) >= 0) {
					nRemaining = (nV1 - nCurrUndervoltage) / nVs;
				}
				if ("1".equals(ConfKeyValue.getUnit())) {
					nRemaining = (int) (nRemaining / 1.6f);
				}
				String sRemaining = String.format("%d",
						nRemaining > 0 ? nRemaining : 0);
				if (nRemaining >= 0) {
					vTextRemaining.setText(sRemaining);
				}
				nVs = -1;// 算得剩余里程间隔为1则重置
				nV1 = -1;
				nV0 = -1;
			}
		}
		nCurrMile = nMile;
		Log.d("calcremaning", "V0:" + nV0 + " ; V1:" + nV1 + " ; UnderVol:"
				+ nCurrUndervoltage + "; Vs:" + nVs);
	}
	
	/**
	 * -1 until a version reply sets it, which keeps the battery percentage at 0 until then.
	 */
	private double nTotalVol = -1;
}
