/*
 * Shows the about screen: the stored user password setting, the language label, a version check
 * and a two-step device data reset. A reset confirmed twice, through alert flags 17 and then 18,
 * sends an init command over BLE or over the classic link. On the classic link in password mode,
 * the password command goes first and the init command follows in receiverBleDataPwd. Tapping the
 * version text three times within two seconds while BLE is connected toggles password mode. A
 * version check posts a JSON command, and a reply with an update log offers a DownloadManager
 * download. When that download completes, the receiver registered in onResume installs the file if
 * its signature matches this app.
 */
package com.zenbevel.cyclone.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.application.MyApplication;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.base.Commands;
import com.zenbevel.cyclone.base.CommandsBLE;
import com.zenbevel.cyclone.request.ObjectRequets;
import com.zenbevel.cyclone.request.VersionCheckRequest;
import com.zenbevel.cyclone.response.ObjectResponse;
import com.zenbevel.cyclone.response.VersionInfoResponse;
import com.zenbevel.cyclone.struts.CommandType;
import com.zenbevel.cyclone.utils.BluetoothLeClass;
import com.zenbevel.cyclone.utils.JsonStringRequest;
import com.zenbevel.cyclone.utils.StringUtil;
import com.zenbevel.cyclone.utils.ToastUtil;
import com.zenbevel.cyclone.widget.YYProgressDialog;
import com.sellatec.cyclone.R;

import java.io.File;

@TargetApi(9)
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private TextView vTextID;
	private TextView vTextVersion;

	private Button vBtnPwd;
	/**
	 * Counts taps on the version text. initHandler sets it back to 0 bSpanTimelong (2000 ms) after
	 * the first tap, so the taps have to fall within that window.
	 */
	private int nUserPwdCount = 0;
	private long bSpanTimelong = 2000;

	private Handler initHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			nUserPwdCount = 0;
		};
	};

	private RelativeLayout upgrade_view;
	private Button btn_update;
	private Button btn_language;
	private RelativeLayout forcelayout;
	/**
	 * Id returned by DownloadManager.enqueue. The receiver compares against it so that only this
	 * download leads to an install; it stays 0 until a download starts.
	 */
	long myDownloadReference;

	private YYProgressDialog yypro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// layoutId is set ahead of super.onCreate, the same order BackupActivity uses.
		layoutId = R.layout.activity_about;
		super.onCreate(savedInstanceState);

		vTextID = (TextView) findViewById(R.id.about_value_ID);
		vTextVersion = (TextView) findViewById(R.id.about_version_data);

		upgrade_view = (RelativeLayout) findViewById(R.id.upgrade_view);
		btn_update = (Button) findViewById(R.id.about_value_versionupd);
		btn_language = (Button) findViewById(R.id.about_value_language);
		forcelayout = (RelativeLayout) findViewById(R.id.forcelayout);

		upgrade_view.setOnClickListener(this);
		vTextVersion.setOnClickListener(this);
		btn_language.setOnClickListener(this);
		btn_update.setOnClickListener(this);

		nUserPwdCount = 0;

		// The reset starts here with flag 17. onAlertOk only sends anything after the second
		// dialog, flag 18, is also confirmed.
		forcelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onAlertDlg(getString(R.string.alert_content_init),
						17);
			}
		});

	}

	/*
	 * 对话框响应反馈
	 */
	@Override
	public void onAlertOk(int nFlag) {
		super.onAlertOk(nFlag);

		switch (nFlag) {
		// First confirmation: ask again, tagging the second dialog with 18.
		case 17:
			onAlertDlg(getString(R.string.alert_content_init_again),
					18);
			break;
		// Second confirmation: the init command goes out over BLE when that flag is set, otherwise
		// over the classic link only when it is connected.
		case 18:
			if (MyApplication.isBLEConnection) {
				BluetoothLeClass.setSettingData(CommandsBLE
						.createDataInitCommand());
			} else {
				if (blueToothLink.IsConnect() && blueToothLink.IsConnect()) {
					// In password mode only the password command is sent here. The init command
					// follows in receiverBleDataPwd once the device replies.
					if (AppConfig.IsUserPwd()) {
						blueToothLink.sendMessageHandle(
								CommandType.Command_Mode_Pwd,
								Commands.createDataPwdCommand());
					} else {
						showProgress(getString(R.string.progress_send_savedata));
						blueToothLink.sendMessageHandle(
								CommandType.Command_Dev_Content,
								Commands.createDataInitCommand());
					}
				}
			}

			// Success shows only when the command went out: not with the classic link down.
			if (MyApplication.isBLEConnection || blueToothLink.IsConnect()) {
				ToastUtil.showLongToast(this, R.string.set_success);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAlertCancel(int nFlag) {
		super.onAlertCancel(nFlag);
	}

	/*
	 * 密码模式：密码回复后发送初始化指令
	 */
	@Override
	public String receiverBleDataPwd(int[] data) {
		// Runs after the password reply and does not read the reply bytes. It shows progress and
		// sends the init command, as the non-password branch of onAlertOk does, then returns an
		// empty string.
		showProgress(getString(R.string.progress_send_savedata));
		blueToothLink.sendMessageHandle(CommandType.Command_Dev_Content,
				Commands.createDataInitCommand());
		return "";
	}

	/*
	 * 刷新界面
	 */
	protected void onResume() {
		super.onResume();
		// Registered on each resume and unregistered in onDestroy. It hears every finished
		// download and filters by id.
		registerReceiver(receiver, filter);
		String strPwd = AppConfig.showSetPwdUser();
		// A null or empty stored value shows the fixed fallback text instead.
		if (strPwd == null || strPwd.length() == 0) {
			strPwd = "00**00";
		}

		vTextID.setText(getString(R.string.about_value_ID, strPwd));
		String strLang = AppConfig.getLanguage();

		// Only "0" and "1" change the label; any other value keeps the layout's text.
		if (strLang != null && strLang.length() > 0) {
			if (strLang.equals("0")) {
				btn_language.setText(R.string.language_china);
			} else if (strLang.equals("1")) {
				btn_language.setText(R.string.language_english);
			}
		}
	}

	/*
	 * 初始化标题
	 */
	@Override
	protected void initTitle() {
		super.initTitle();

		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(R.string.title_about);
		vBtnPwd = (Button) findViewById(R.id.rightBtn);
		if (vBtnPwd != null) {
			vBtnPwd.setText(R.string.set_lable_pwd_value);
			// The title button is visible only in password mode, and the version-text taps toggle
			// it again. INVISIBLE rather than GONE keeps its space in the title bar.
			if (AppConfig.IsUserPwd()) {
				vBtnPwd.setVisibility(View.VISIBLE);
			} else {
				vBtnPwd.setVisibility(View.INVISIBLE);
			}
			vBtnPwd.setOnClickListener(this);
		}
	}

	/*
	 * 按键事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.about_version_data:
			if (MyApplication.isBLEConnection) {
				// Tap trace: the first tap, at count 0, starts the 2000 ms reset timer and the
				// count becomes 1. The second tap makes it 2. The third tap toggles password mode
				// and breaks out before the increment. Without BLE, taps are ignored.
				if (nUserPwdCount == 0) {
					initHandler.sendEmptyMessageDelayed(0, bSpanTimelong);

				} else if (nUserPwdCount == 2) {
					nUserPwdCount = 0;

					if (AppConfig.IsUserPwd()) {
						// "0" turns password mode off and "1" turns it on; the title button's
						// visibility follows.
						AppConfig.put("KEY_USE_RPWD", "0");
						vBtnPwd.setVisibility(View.INVISIBLE);
						Toast.makeText(this, R.string.toast_userpwd_switch_no,
								Toast.LENGTH_SHORT).show();
					} else {
						AppConfig.put("KEY_USE_RPWD", "1");
						vBtnPwd.setVisibility(View.VISIBLE);
						Toast.makeText(this, R.string.toast_userpwd_switch_yes,
								Toast.LENGTH_SHORT).show();

					}
					break;
				}

				nUserPwdCount++;
			}

			break;
		case R.id.upgrade_view:
		case R.id.about_value_versionupd: {
			// The upgrade row and its button run the same version check.
			postVersionCheck(versionCheckRequest());
		}
			break;
		case R.id.about_value_language: {
			Intent intent = new Intent();
			intent.setClass(this, LanguageActivity.class);
			startActivity(intent);
			// This screen closes after opening the language picker, so back does not return to it.
			finish();
		}
			break;
		case R.id.rightBtn: {
			Intent intent = new Intent();
			intent.setClass(this, PwdModifyActivity.class);
			startActivity(intent);
		}
			break;

		}
	}

	public String versionCheckRequest() {
		// Builds nested JSON: the app version code goes into a VersionCheckRequest, which is
		// serialized to a string and stored as the object field of command 109. The wrapper is
		// then serialized again.
		ObjectRequets objrequest = new ObjectRequets();
		VersionCheckRequest request = new VersionCheckRequest();
		request.setVersionCode(StringUtil.getVersionCode(this));
		objrequest.setCommandId(109);
		objrequest.setObject(JSON.toJSONString(request));
		return JSON.toJSONString(objrequest);
	}

	public void postVersionCheck(String request) {
		String url = "http://203.0.113.10:8080/YYS/mobile/action.do";
		// Sent as a POST through the base class's executeRequest; failures go to the shared
		// errorListener.
		executeRequest(new JsonStringRequest(Request.Method.POST, url,
				request, versionCheckListener(), errorListener()));
	}

	private Response.Listener<String> versionCheckListener() {

		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("ttt", response);
				ObjectResponse objResponse = JSONObject.parseObject(response,
						ObjectResponse.class);
				// Any return code of 200 or more counts as success. The data field is itself a
				// JSON string and is parsed a second time.
				if (objResponse.getResponse().getReturnCode() >= 200) {
					VersionInfoResponse versionResponse = JSONObject
							.parseObject(objResponse.getResponse().getData(),
									VersionInfoResponse.class);
					// An empty update log means no dialog, so the user is prompted only when the
					// server sends a log.
					if (versionResponse != null
							&& !StringUtil.isEmpty(versionResponse
									.getUpdateLog())) {
						showUpdateDialog(versionResponse);
					}
				}

			}
		};
	}

	private void showUpdateDialog(final VersionInfoResponse versionResponse) {
		AlertDialog.Builder version = new AlertDialog.Builder(this);
		version.setTitle(getString(R.string.alert_title_up_tip));
		version.setMessage(versionResponse.getUpdateLog());
		version.setPositiveButton(getString(R.string.alert_btn_ok),
				new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					@TargetApi(9)
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The download URI comes from RequestManager.url applied to the server's
						// download url. The returned id is kept for the receiver, and the progress
						// dialog stays up until that broadcast arrives.
						DownloadManager mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
						Uri uri = Uri.parse(com.zenbevel.cyclone.utils.RequestManager.url(versionResponse.getDownloadurl()));
						DownloadManager.Request request = new DownloadManager.Request(uri);
						myDownloadReference = mgr.enqueue(request);
						dialog.dismiss();
						yypro = YYProgressDialog.show(AboutActivity.this,
								"正在下载软件...", true);
					}
				});
		version.setNegativeButton(getString(R.string.alert_btn_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		version.create().show();
	}

	IntentFilter filter = new IntentFilter(
			DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1. Only the download started from the update dialog passes
			// the comparison below.
			long reference = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (myDownloadReference == reference) {
				if (yypro != null && yypro.getShowsDialog()) {
					// dismissAllowingStateLoss lets the dialog close even when the activity state
					// was already saved before the broadcast arrived.
					yypro.dismissAllowingStateLoss();
				}
				DownloadManager dManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Query myDownloadQuery = new DownloadManager.Query();

				myDownloadQuery.setFilterById(reference);
				Cursor myDownload = dManager.query(myDownloadQuery);
				if (myDownload.moveToFirst()) {
					// The row's local URI is turned into a file path before the signature check
					// and the install.
					int fileUriIdx = myDownload
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
					String fileUri = myDownload.getString(fileUriIdx);
					String fileName = getFilePathFromUri(context,
							Uri.parse(fileUri));
					// As on the device list, only an update signed as this app is installed.
					if (DevicesActivity.isSignedAsThisApp(context, new File(fileName))) {
						installApk(new File(fileName));
					}
				}
				myDownload.close();
			}
		}

	};

	protected void installApk(File file) {
		// Opens the system installer for a file URI, using the APK MIME type.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	public static String getFilePathFromUri(Context c, Uri uri) {
		String filePath = null;
		// A content URI is resolved through the DATA column, and a file URI through its path; any
		// other scheme returns null.
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			String[] filePathColumn = { MediaColumns.DATA };
			ContentResolver contentResolver = c.getContentResolver();
			Cursor cursor = contentResolver.query(uri, filePathColumn, null,
					null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			filePath = cursor.getString(columnIndex);
			cursor.close();
		} else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			filePath = new File(uri.getPath()).getAbsolutePath();
		}
		return filePath;
	}
}
