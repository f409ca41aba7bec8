/*
 * Lets the user find, rename and connect to nearby Bluetooth devices in one of two modes, BLE or
 * classic (labelled EDR), kept in IsBlueMode and saved through AppConfig. Classic discovery
 * results reach getSelfDevice through MyReceiver, and BLE scan results reach addDeviceIfNeed
 * through onLeScan; both fill deviceList, which DeviceListAdapter shows in a pull-to-refresh
 * TListView. Picking a device runs onLinkBt: classic links go through blueToothLink and finish in
 * connect, while BLE links go through BluetoothLeClass and the security module, whose password
 * results come back in onUpdate. Either success saves the device as the last linked one and opens
 * MainFragmentActivity. A separate update path posts a version check, downloads the new package
 * with DownloadManager and installs it only if its signature matches the installed app.
 */
package com.zenbevel.cyclone.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.zalrirel.android.ble.module.security.Result;
import com.zalrirel.android.ble.module.security.UpdateType;
import com.zenbevel.cyclone.adapter.DeviceListAdapter;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.application.ConfKeyValue;
import com.zenbevel.cyclone.application.MyApplication;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.base.BluetoothUtils;
import com.zenbevel.cyclone.fragment.VerifyPasswordDialog;
import com.zenbevel.cyclone.impl.IAdapterListener;
import com.zenbevel.cyclone.impl.IReceiverListener;
import com.zenbevel.cyclone.request.ObjectRequets;
import com.zenbevel.cyclone.request.VersionCheckRequest;
import com.zenbevel.cyclone.response.ObjectResponse;
import com.zenbevel.cyclone.response.VersionInfoResponse;
import com.zenbevel.cyclone.server.MyReceiver;
import com.zenbevel.cyclone.struts.ItemDevice;
import com.zenbevel.cyclone.utils.BluetoothLeClass;
import com.zenbevel.cyclone.utils.JsonStringRequest;
import com.zenbevel.cyclone.utils.SecurityModuleTools;
import com.zenbevel.cyclone.utils.StringUtil;
import com.zenbevel.cyclone.utils.ToastUtil;
import com.zenbevel.cyclone.widget.TListView;
import com.zenbevel.cyclone.widget.YYProgressDialog;
import com.sellatec.cyclone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own receiver listener, list listener, click listener, BLE scan callback and
 * security-module callback, so every scan result, list action and password outcome is handled by
 * the methods of this one activity.
 */
@SuppressLint("NewApi")
public class DevicesActivity extends BaseActivity implements IReceiverListener,IAdapterListener,View.OnClickListener,
		BluetoothAdapter.LeScanCallback, com.zalrirel.android.ble.module.base.Module.Callback {
	private TListView vListView;
	private Button vBtnSearch;

	private MyReceiver mReceiver;
	/**
	 * Rows shown by DeviceListAdapter, which receives this list in onCreate; it is cleared and
	 * refilled in place rather than reassigned, and every change is followed by
	 * notifyDataSetChanged.
	 */
	private List<ItemDevice> deviceList = new ArrayList<ItemDevice>();
	private DeviceListAdapter deviceAdapter;

	private boolean mReceiverRegistered;
	
	
	private String curAddress;
	private String curName;
	
	/**
	 * Device of the link in progress: set by onLinkBt, then saved as the last linked device and
	 * cleared once connect or a passed password check reports success.
	 */
	private ItemDevice curLinkDevice;
	
	/**
	 * True until the first bonded-device load that finds anything; only that load may offer to
	 * relink the last device. Comes from the KEY_SHOW_MYDEVICE extra and defaults to true.
	 */
	private boolean IsCreate = false;
	/**
	 * Double-back exit state: the first Back press sets it and exitHandler clears it bSpanTimelong
	 * milliseconds (2000) later, so only a second press inside that window exits.
	 */
	private boolean bIsKeyDownExit = false;
	private long bSpanTimelong = 2000;
	
	private boolean mIsEngineInitSuccess = false;
	/**
	 * True for BLE, false for classic; every scan, bonded-device lookup, pairing and link step
	 * branches on it.
	 */
	private boolean IsBlueMode = false;
	/**
	 * Tracks a pull-to-refresh BLE scan so the next pull stops it instead of starting another;
	 * addDeviceIfNeed resets it on the first result.
	 */
	private boolean IsRefresh = false;
	static final private int REQUEST_CODE_VERIFY_PASSWORD = 1;
	
	/**
	 * Adapter taken from BluetoothManager, used for BLE scans and for the bonded devices and
	 * pairing of BLE mode; classic mode uses mBluetoothAdp for the same steps.
	 */
	private  BluetoothAdapter mAdapter;
	private  BluetoothManager mBluetoothManager;
	
	/**
	 * Receives the delayed message that onExit sends and re-arms the first-press state.
	 */
	private Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			bIsKeyDownExit = false;
		}
	};

	public DevicesActivity() {
		mReceiverRegistered = true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// layoutId is assigned before super.onCreate, and the views used below (btnTitleBack,
		// R.id.list) are touched only after that call.
		layoutId = R.layout.activity_devices;
		
		super.onCreate(savedInstanceState);
		mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		 mAdapter = mBluetoothManager.getAdapter();
		 
		 //判断当前模式
		 String mode = AppConfig.getBluetoothMode();
		 // An unset mode counts as BLE; a stored "1" means BLE and any other value classic,
		 // matching the "1" and "0" that showSwitchDialog writes.
		 if (StringUtil.isEmpty(mode)) {
			  btnTitleBack.setText("BLE");
			  IsBlueMode = true;
			}else {
				if ("1".equals(mode)) {
					  btnTitleBack.setText("BLE");
					  IsBlueMode = true;
				}else {
					btnTitleBack.setText("EDR");
					IsBlueMode = false;
				}
			}
		 
		 
		 
		 // The title back button serves as the mode toggle and is labelled with the current mode.
		 btnTitleBack.setVisibility(View.VISIBLE);
		 btnTitleBack.setOnClickListener(modeSwitchListener);
		 
		IsCreate = getIntent().getBooleanExtra("KEY_SHOW_MYDEVICE", true);

		// MyReceiver gets this activity as its listener; the receiver callbacks overridden below
		// (getSelfDevice, searchDeviceFinished, ConnectOn, ConnectOff) are where its results
		// arrive.
		mReceiver = new MyReceiver(this);
		deviceList.clear();
		deviceAdapter = new DeviceListAdapter(this, deviceList, this);
		//判断模式
	
		if (!IsBlueMode) {
			
			// The edit option is shown for classic rows and hidden for BLE rows; startScan makes
			// the same choice again after each mode switch.
			deviceAdapter.setShowEdit(true);
		}else {
			
			deviceAdapter.setShowEdit(false);
		}
		vListView = (TListView) findViewById(R.id.list);// 发现的设备列表控件
		vListView.setAdapter(deviceAdapter);

		// Register the BroadcastReceiver
		IntentFilter discoveryFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The one receiver is registered once per action; onDestroy's single unregisterReceiver
		// call removes all three registrations.
		registerReceiver(mReceiver, discoveryFilter);
		// Register for broadcasts when discovery has finished
		IntentFilter foundFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, foundFilter);

		// Register for broadcasts when change
		IntentFilter changeFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, changeFilter);

		
		showFirstDialog();
		
		// 设置下拉刷新的搜索
		vListView.setOnRefreshListener(new TListView.OnRefreshListener() {

			@Override
			public void onSizeChanged() {
			}

			@Override
			public void onRefresh() {
				
				// Each pull toggles the scan: in BLE mode IsRefresh decides whether this pull
				// stops the running scan or clears both lists and starts a new one, and in classic
				// mode the adapter's own isDiscovering state decides.
				if (IsBlueMode) {
					if (IsRefresh) {
						IsRefresh = false;
						mAdapter.stopLeScan(DevicesActivity.this);
						vListView.onRefreshComplete(0);
					}else {
						IsRefresh = true;
						deviceList.clear();
						// mDeviceList is cleared along with deviceList; otherwise addDeviceIfNeed
						// would take earlier finds as duplicates and never list them again.
						mDeviceList.clear();
						deviceAdapter.notifyDataSetChanged();
						mAdapter.startLeScan(DevicesActivity.this);
					}
				}else {
					if ( mBluetoothAdp.isDiscovering()) {
			        	mBluetoothAdp.cancelDiscovery();
			        	vListView.onRefreshComplete(0);
			        }else {
			        	deviceList.clear();
						deviceAdapter.notifyDataSetChanged();
						mBluetoothAdp.startDiscovery();
			        }
				}
				
				
			}

			@Override
			public void onFinishInflate() {

			}

			@Override
			public void onBlankSingleClick() {

			}

			@Override
			public void onBlankDoubleClick() {

			}
		});
	}
	

	/**
	 * Shows the first-run notice unless the stored flag is "1". Ticking the box stores "1" and
	 * unticking stores "0", so the last state of the box decides whether the notice returns on the
	 * next launch. Back can't cancel the dialog; it closes through OK or through the detail link,
	 * which also opens DetailActivity.
	 */
	private void showFirstDialog() {
		String first = ConfKeyValue.getFirstDialog();
		if (!"1".equals(first)) {
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.firstdialog, null);
			TextView notice = (TextView) view.findViewById(R.id.notice);
			TextView content = (TextView) view.findViewById(R.id.content);
			CheckBox box = (CheckBox) view.findViewById(R.id.checktitle);
			Button submit = (Button) view.findViewById(R.id.submit);
			TextView detail = (TextView) view.findViewById(R.id.detail);

			final Dialog dialog = new Dialog(this, R.style.easy_dialog_style1);

			dialog.setContentView(view);
			dialog.setCancelable(false);
			dialog.show();
			
			String noticestr = getResources().getString(R.string.alert_title_tip);
			String contentstr = getResources().getString(R.string.alert_firstdialog);
			String boxstr = getResources().getString(R.string.alert_notice);
			String submitstr = getResources().getString(R.string.dialog_ok);
			String detailstr = getResources().getString(R.string.detail_viewdetail);
			
			notice.setText(noticestr);
			content.setText(contentstr);
			box.setText(boxstr);
			submit.setText(submitstr);
			detail.setText(detailstr);

			detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

					Intent detail = new Intent(DevicesActivity.this, DetailActivity.class);
					startActivity(detail);
				}
			});

			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						ConfKeyValue.setFirstDialog("1");
					} else {
						ConfKeyValue.setFirstDialog("0");
					}
				}
			});

			submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		}
	}
	

	/**
	 * Asks before switching; the message names the current mode, and nothing changes unless the
	 * positive button is pressed.
	 */
	View.OnClickListener modeSwitchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if ( IsBlueMode) {
				String msg = getResources().getString(R.string.device_title_ble);
				showSwitchDialog(msg);
			}else {
				String msg = getResources().getString(R.string.device_title_edr);
				showSwitchDialog(msg);
			}
		}
	};
	
	/**
	 * On OK the mode flips, the title label and the stored mode ("1" BLE, "0" classic) follow, and
	 * startScan restarts the search in the new mode; Cancel only closes the dialog.
	 */
	private void showSwitchDialog(String msg) {
		AlertDialog.Builder switchdialog = new AlertDialog.Builder(this);
		switchdialog.setTitle(getString(R.string.alert_title_tip));
		switchdialog.setMessage(msg);
		switchdialog.setPositiveButton(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
						if ( IsBlueMode) {
							btnTitleBack.setText("EDR");
							IsBlueMode = false;
							AppConfig.setBluetoothMode("0");
						}else {
							btnTitleBack.setText("BLE");
							IsBlueMode = true;
							AppConfig.setBluetoothMode("1");
						}
					
						startScan();
					
			}
		});
		switchdialog.setNegativeButton(getString(R.string.alert_btn_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		switchdialog.create().show();
	}
	
	/**
	 * Clears the shown list and the BLE duplicate list so nothing from the previous scan or mode
	 * remains, then sets the edit option for the mode before starting that mode's scan.
	 */
	private void startScan() {
		deviceList.clear();
		mDeviceList.clear();
		deviceAdapter.notifyDataSetChanged();
		if ( IsBlueMode) {
			deviceAdapter.setShowEdit(false);
		}else {
			deviceAdapter.setShowEdit(true);
		}
		// The other mode's scan stops, so its devices don't fill this mode's list.
		if (IsBlueMode) {
			mBluetoothAdp.cancelDiscovery();
			mAdapter.startLeScan(DevicesActivity.this);
		}else {
			mAdapter.stopLeScan(DevicesActivity.this);
			 // A discovery already running is cancelled so that startDiscovery begins a new pass.
			 if (mBluetoothAdp.isDiscovering()) {
		        	mBluetoothAdp.cancelDiscovery();
		        }
		        mBluetoothAdp.startDiscovery();
		}
		
	}
	
	/****************升级**************/
	public String versionCheckRequest(){
		// Builds the version-check body as JSON in two layers: a VersionCheckRequest holding this
		// app's version code is serialized to a string, set as the object of an ObjectRequets with
		// command id 109, and the whole is serialized again.
		ObjectRequets objrequest = new ObjectRequets();
		VersionCheckRequest request = new VersionCheckRequest();
		request.setVersionCode(StringUtil.getVersionCode(this));
		objrequest.setCommandId(109);
		objrequest.setObject(JSON.toJSONString(request));
		
		return JSON.toJSONString(objrequest);
		
	}
	
	
	/**
	 * Sends the body built by versionCheckRequest through executeRequest; replies go to
	 * versionCheckListener and failures to errorListener.
	 */
	public void postVersionCheck(String request) {
		executeRequest(new JsonStringRequest(com.android.volley.Request.Method.POST, "http://203.0.113.10:8080/YYS/mobile/action.do",
				request, versionCheckListener(), errorListener()));
	}
	
	private Response.Listener<String> versionCheckListener() {
		return new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Log.e("ttt", response);
			
				
				// The reply is also two-layer JSON: the outer ObjectResponse carries a return code
				// and a data string that is parsed again as VersionInfoResponse.
				ObjectResponse objResponse = JSONObject.parseObject(response, ObjectResponse.class);
				//接收数据
				if (objResponse.getResponse().getReturnCode() >= 200) {
					VersionInfoResponse versionResponse = JSONObject.parseObject(objResponse.getResponse().getData(), VersionInfoResponse.class);
					// The update dialog appears only for a return code of 200 or more and a
					// non-empty update log; any other reply is dropped without a message.
					if (versionResponse!=null && !StringUtil.isEmpty(versionResponse.getUpdateLog())) {
						showUpdateDialog(versionResponse);
					}
				}
				
			}
		};
	}

	/**
	 * Shows the update log; OK enqueues a download of the URL that RequestManager.url builds from
	 * the reported download path, keeps its id and shows a progress dialog that the completion
	 * receiver later closes.
	 */
	private  void showUpdateDialog(final VersionInfoResponse versionResponse) {
		AlertDialog.Builder version = new AlertDialog.Builder(this);
		version.setTitle(getString(R.string.alert_title_up_tip));
		version.setMessage(versionResponse.getUpdateLog());
		version.setPositiveButton(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
			
			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.GINGERBREAD)
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//在线更新
				DownloadManager dm = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(com.zenbevel.cyclone.utils.RequestManager.url(versionResponse.getDownloadurl()));
  	            DownloadManager.Request request = new DownloadManager.Request(uri);
  	            // The enqueue id is how the completion receiver tells this download apart from any
  	            // other finished download.
  	            myDownloadReference = dm.enqueue(request);
  	            dialog.dismiss();

  	            yypro = YYProgressDialog.show(DevicesActivity.this, "正在下载软件...", true);
				  
			}
		});
		version.setNegativeButton(getString(R.string.alert_btn_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		version.create().show();
	}
	
	
	private YYProgressDialog yypro;
    long myDownloadReference;
    /**
     * Handles DownloadManager completion broadcasts once onResume registers it. It acts only on
     * the id stored by showUpdateDialog, dismisses the progress dialog, reads the file's local
     * URI, turns it into a path and starts the installer only when isSignedAsThisApp accepts the
     * file.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //检查完成的下载请求
            long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // A broadcast without the id extra yields -1, which never equals an id returned by
            // enqueue, so it is ignored.
            if (DevicesActivity.this.myDownloadReference == reference) {
                if (yypro != null && yypro.getShowsDialog()) {
                    yypro.dismissAllowingStateLoss();
                }
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
                myDownloadQuery.setFilterById(reference);
                Cursor myDownload = downloadManager.query(myDownloadQuery);
                // moveToFirst is false when the download row no longer exists; then nothing is
                // installed, and the cursor is closed either way.
                if (myDownload.moveToFirst()) {
                    int fileUriIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    String fileUri = myDownload.getString(fileUriIdx);

                    String uriString = getFilePathFromUri(context, Uri.parse(fileUri));
                    File apkFile = new File(uriString);
                    if (isSignedAsThisApp(context, apkFile)) {
                        installApk(apkFile);
                    }
                }
                myDownload.close();
            }
        }
    };
    
	/**
	 * Passes the file to the system package installer through a VIEW intent with the APK MIME
	 * type.
	 */
	protected void installApk(File file) {
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

	/**
	 * Accepts the archive only if it parses, lists signatures, has this app's package name, and
	 * its signature array equals the installed app's non-empty array element by element. Example:
	 * a package with the same name but other signatures returns false, and the receiver skips
	 * installing it.
	 */
	static boolean isSignedAsThisApp(Context context, File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && installed.signatures.length > 0
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Resolves a content URI by reading its DATA column and a file URI by taking its path; any
	 * other scheme returns null.
	 */
	public static String getFilePathFromUri(Context c, Uri uri) {
        String filePath = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.MediaColumns.DATA};
            ContentResolver contentResolver = c.getContentResolver();

            Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);
            cursor.close();
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            filePath = new File(uri.getPath()).getAbsolutePath();
        }
        return filePath;
    }
	

	/**
	 * Used by onResume to register the download receiver; onDestroy unregisters it.
	 */
	IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	@Override
	protected void onResume() {
		// Each resume rebuilds the list from bonded devices and restarts the scan for the current
		// mode, switching the adapter on first if it is off.
		super.onResume();
        // Register for broadcasts when a download completes
        registerReceiver(receiver, filter);
		deviceList.clear();
		deviceAdapter.notifyDataSetChanged();
		//判断当前模式
		
		if ( IsBlueMode) {
			if (!mAdapter.isEnabled()) {
				mAdapter.enable();
			}
			onGetBondDevices();
			mAdapter.startLeScan(DevicesActivity.this);
		}else {
			if (!mBluetoothAdp.isEnabled()) {
				mBluetoothAdp.enable();
			}
			onGetBondDevices();
			if (mBluetoothAdp.isDiscovering()) {
				mBluetoothAdp.cancelDiscovery();
			}
			mBluetoothAdp.startDiscovery();
			
			//断开连接
			if (blueToothLink != null) {
				// In classic mode, coming back to this screen clears the stored current address
				// and shuts down an open classic link.
				AppConfig.put("KEY_CURR_ADDRESS", "");
				if (blueToothLink.IsConnect()) {
					blueToothLink.shutdownClient(false);
				}
			}
		}
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		if (btnTitleBack != null) {
			btnTitleBack.setVisibility(View.INVISIBLE);
		}
		((TextView) findViewById(R.id.title_text)).setText(R.string.title_link_device);
		((TextView) findViewById(R.id.title_text)).setOnClickListener(this);
		vBtnSearch = (Button) findViewById(R.id.rightBtn);
		if (vBtnSearch != null) {
			vBtnSearch.setText(R.string.title_btn_search_start);
			vBtnSearch.setVisibility(View.VISIBLE);
			vBtnSearch.setOnClickListener(this);
		}
		
	}

	@Override
	protected void onDestroy() {
        if (receiver != null) {
        unregisterReceiver(receiver);
        }
		super.onDestroy();
		try {
			if (mAdapter != null) {
				mAdapter.stopLeScan(DevicesActivity.this);
			}
			if (mBluetoothAdp != null) {
				mBluetoothAdp.cancelDiscovery();
			}
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 @Override
	protected void onStart() {
		super.onStart();
		if (IsBlueMode) {
			if (!mAdapter.enable()) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			    startActivityForResult(enableIntent, 3);
			  }
		}else {
			if (!mBluetoothAdp.enable()) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			    startActivityForResult(enableIntent, 3);
			  }
		}
	}

	/**
	 * Ends the refresh animation, redraws the list and scrolls to the last row; with an empty list
	 * the index passed is -1.
	 */
	private void refreshListView() {
		vListView.onRefreshComplete(0);
		deviceAdapter.notifyDataSetChanged();
		vListView.setSelection(deviceList.size() - 1);
	}

	/**
	 * Classic discovery result: becomes an ItemDevice marked open when bonded, takes any name
	 * saved through onItemEdit, and is added only if no identical row exists and onAddDataToList
	 * accepts its address.
	 */
	@Override
	public void getSelfDevice(BluetoothDevice device) {
		// A discovery result still on its way when the list switched to BLE is not listed.
		if (IsBlueMode) {
			return;
		}
		ItemDevice itemDevice = new ItemDevice();
		itemDevice.setName(device.getName());
		itemDevice.setAddress(device.getAddress());
		itemDevice.setOpen((device.getBondState() == BluetoothDevice.BOND_BONDED));
		itemDevice = withSavedName(itemDevice);
		if (isNotListed(itemDevice)) {
			onAddDataToList(itemDevice);
		}
		System.out.println("sysem");
		refreshListView();
	}

	/**
	 * 去重操作
	 * 
	 * @param itemDevice
	 * @return
	 */
	private boolean isNotListed(ItemDevice itemDevice) {
		// A row counts as a duplicate only when name (null-safe), address and bonded flag all
		// match. Example: the same address seen first unbonded and then bonded gets two rows.
		for (ItemDevice item : deviceList) {
			if (TextUtils.equals(item.getName(), itemDevice.getName()) && item.getAddress().equals(itemDevice.getAddress())
					&& item.isOpen() == itemDevice.isOpen()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs when discovery ends: stops both scan kinds, resets the search button label and
	 * refreshes the list.
	 */
	@Override
	public void searchDeviceFinished() {
		setProgressBarIndeterminateVisibility(false);
		
		if (mBluetoothAdp.isDiscovering()) {
        	mBluetoothAdp.cancelDiscovery();
        }
		
		if (mAdapter != null) {
			mAdapter.stopLeScan(DevicesActivity.this);
		}

		if (deviceList.size() == 1) {
			ItemDevice itemDevice = deviceList.get(0);
			itemDevice.isOpen();
		}
		vBtnSearch.setText(R.string.title_btn_search_start);
		refreshListView();
	}

	/**
	 * Pairs through BluetoothUtils using the current mode's adapter and the fixed PIN string
	 * shown, and marks the row open only when pairing reports success.
	 */
	@Override
	public void onItemPair(int position) {

		ItemDevice itemDevice = deviceList.get(position);

		if (itemDevice != null) {
			boolean paired = false;
			if (IsBlueMode ) {
				paired = BluetoothUtils.pair(mAdapter, itemDevice.getAddress(), "1234");
			}else {
				paired = BluetoothUtils.pair(mBluetoothAdp, itemDevice.getAddress(), "1234");
			}
			if (paired) {
				itemDevice.setOpen(true);
			}
		}
		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Confirms before linking; Cancel clears the stored current address.
	 */
	@Override
	public void onItemClick(int position) {
		final ItemDevice itemDevice = deviceList.get(position);
		if (itemDevice != null) {
			AlertDialog.Builder linkBuilder = new AlertDialog.Builder(this);
			linkBuilder.setTitle(getString(R.string.alert_title_tip));
			linkBuilder.setMessage(itemDevice.getContent());
			linkBuilder.setPositiveButton(getString(R.string.alert_btn_link), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onLinkBt(itemDevice);
				}
			});
			linkBuilder.setNegativeButton(getString(R.string.alert_btn_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppConfig.put("KEY_CURR_ADDRESS", "");
				}
			});
			linkBuilder.show();
		}
	}

	/**
	 * Stops the current mode's scan before linking, since Bluetooth scanning slows a connection
	 * attempt, then records the address as current, keeps the item as curLinkDevice and shows
	 * progress.
	 */
	private void onLinkBt(ItemDevice itemDevice) {
		
		if (IsBlueMode) {
			mAdapter.stopLeScan(DevicesActivity.this);
		}else {
			
			if (mBluetoothAdp.isDiscovering()) {
				mBluetoothAdp.cancelDiscovery();
			}
		}
		
		AppConfig.put("KEY_CURR_ADDRESS", itemDevice.getAddress());
		curLinkDevice = itemDevice;
		showProgress(getString(R.string.progress_send_linkdevice) + itemDevice.getName() + "(" + itemDevice.getAddress()
				+ ")");
		
		// Classic: any existing client link is shut down before the new address is set and linking
		// starts; connect below handles a successful result.
		if (!IsBlueMode) {
			MyApplication.isBLEConnection = false;
			
			blueToothLink.shutdownClient(false);
			
			//设置连接地址
			blueToothLink.setAddress(itemDevice.getAddress());
			blueToothLink.onLinkBlueTooth();
		}else {
			// Missing BLE support only shows a toast; the connection attempt still goes ahead.
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				ToastUtil.showToast(this, R.string.blesupport_label);
			}
			MyApplication.isBLEConnection = true;
			// The address is set statically on BluetoothLeClass before newInstance. The security
			// module is called before connecting and again once services are discovered;
			// checkPassword runs only for a compatible module, and its result comes back in
			// onUpdate.
			BluetoothLeClass.mBluetoothDeviceAddress = itemDevice.getAddress();
			BLEclass = BluetoothLeClass.newInstance(this);
			if (!BLEclass.initialize()) {
				System.out.println("connect failed");
			}else {
				BluetoothDevice device = mAdapter.getRemoteDevice(itemDevice.getAddress());
				BLEclass.getSecurity().beforeDeviceConnect(this, device, this);
				BLEclass.setOnServiceDiscoverListener(new BluetoothLeClass.OnServiceDiscoverListener() {
					
					@Override
					public void onServiceDiscover(BluetoothGatt gatt) {
						BLEclass.getSecurity().afterDeviceConnectAndDiscover(DevicesActivity.this, BLEclass.getBluetoothGatt(), DevicesActivity.this);
						if (BLEclass.getSecurity().isCompatible()) {
							BLEclass.getSecurity().checkPassword();
						}
					}
				});
			}
	   }
	 }
	

	/**
	 * On success, saves the pending device as the last linked one and replaces this screen with
	 * MainFragmentActivity; a failure leaves the screen as it is.
	 */
	@Override
	public void connect(boolean success) {
		super.connect(success);
		if (success) {
			try {
				if (curLinkDevice != null) {
					AppConfig.putLastLinkDevice(curLinkDevice);
					curLinkDevice = null;
				}
				
				Intent intent = new Intent();
				intent.setClass(this, MainFragmentActivity.class);
				startActivity(intent);
				finish();
				
			} catch (Exception e) {
			}
		}
	}
	
	
	@Override
	public void onItemDeleteClick(int position) {

	}

	/**
	 * The title text opens MainFragmentActivity with TAG_DEMO_TEST set and closes this screen; the
	 * right button restarts the scan in the current mode.
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.title_text: {//测试代码
			Intent intent = new Intent();
			intent.setClass(this, MainFragmentActivity.class);
			intent.putExtra("TAG_DEMO_TEST", true);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.rightBtn: {
			startScan();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 获取已经匹配过的
	 */
	private void onGetBondDevices() {
		// Lists the current mode's bonded devices through the same address filter as scan results,
		// and looks for the saved last device by name and address among bonded ones. Only on the
		// first load (IsCreate) does a match bring up the relink offer; IsCreate is cleared after
		// the first load that finds any bonded device, so the offer appears at most once per
		// activity.
		Set<BluetoothDevice> pairedDevices;
		if ( IsBlueMode) {
			pairedDevices = mAdapter.getBondedDevices();
		}else {
			pairedDevices = mBluetoothAdp.getBondedDevices();
		}
		
		if (pairedDevices.size() > 0) {
			boolean bIsLinkPre = false;
			ItemDevice lastLinkDevice = AppConfig.getLastLinkDevice();
			for (BluetoothDevice device : pairedDevices) {
				ItemDevice itemDevice = new ItemDevice();
				itemDevice.setAddress(device.getAddress());
				itemDevice.setName(device.getName());
				itemDevice.setOpen((device.getBondState() == BluetoothDevice.BOND_BONDED));
				itemDevice = withSavedName(itemDevice);
				if (lastLinkDevice != null && !bIsLinkPre) {
					if (TextUtils.equals(lastLinkDevice.getName(), itemDevice.getName()) && lastLinkDevice.getAddress().equals(itemDevice.getAddress())) {
						if (itemDevice.isOpen()) {
							bIsLinkPre = true;
						}
					}
				}
				onAddDataToList(itemDevice);
			}
			if (bIsLinkPre && IsCreate) {
				IsCreate = false;
				onAlertMyDevice();
			}else {
				IsCreate = false;
			}
		}
		refreshListView();
	}

	/**
	 * A Back key-down is consumed and routed to onExit; every other event, Back key-up included,
	 * goes to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 监听退出键
			onExit();
			flag = false;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/**
	 * The first press shows a toast and arms the window through exitHandler; a second press inside
	 * it shuts down both link types, finishes the activity and ends the process.
	 */
	private void onExit() {
		if (!bIsKeyDownExit) {
			bIsKeyDownExit = true;
			String exitSure = getString(R.string.toast_exit_sure);
			Toast.makeText(this, exitSure, Toast.LENGTH_SHORT).show();
			exitHandler.sendEmptyMessageDelayed(0, bSpanTimelong);
		} else {
			if (blueToothLink != null) {
				blueToothLink.shutdownClient(false);
			}
			if (BluetoothLeClass.newInstance(this) != null) {
				BluetoothLeClass.newInstance(this).disconnect();
				BluetoothLeClass.newInstance(this).close();
			}
			
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}


	/**
	 * Rebuilds the list from bonded devices and restarts the scan for the current mode; ConnectOff
	 * stops that scan again.
	 */
	@Override
	public void ConnectOn() {
		deviceList.clear();
		deviceAdapter.notifyDataSetChanged();
		onGetBondDevices();
		if (IsBlueMode) {
			mAdapter.startLeScan(DevicesActivity.this);
		}else {
			if (mBluetoothAdp.isDiscovering()) {
				mBluetoothAdp.cancelDiscovery();
			}
			mBluetoothAdp.startDiscovery();
		}
	}

	@Override
	public void ConnectOff() {
		//取消搜索
		if (IsBlueMode) {
			mAdapter.stopLeScan(DevicesActivity.this);
		}else {
			mBluetoothAdp.cancelDiscovery();
		}
	}
	
	/**
	 * Null items and null addresses are dropped; both sides of each prefix test are lowercased, so
	 * the match ignores case. The BLE scan path adds rows directly and never passes through this
	 * filter.
	 */
	private void onAddDataToList(ItemDevice itemDevice) {
		if (itemDevice != null && itemDevice.getAddress() != null) {
			// 只显示指定 MAC 前缀的设备
			if (itemDevice.getAddress().toLowerCase().startsWith("00:0E:0B".toLowerCase())) {
				deviceList.add(itemDevice);
			}else if (itemDevice.getAddress().toLowerCase().startsWith("00:0E:0E".toLowerCase())) {
				deviceList.add(itemDevice);
			}
		}
	}

	/**
	 * 提醒使用上次使用设备
	 */
	protected void onAlertMyDevice() {
		// Can't be dismissed by Back; the relink button passes the stored last device to onLinkBt,
		// and the other button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.alert_msg_linkdevice_pre));
		builder.setTitle(getString(R.string.alert_title_tip));
		builder.setPositiveButton(getString(R.string.alert_btn_linkdevice_pre),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onLinkBt(AppConfig.getLastLinkDevice());
					}
				});
		builder.setNegativeButton(getString(R.string.alert_btn_linkdevice_new),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 获取sdcard目录
	 */
	private String getSdcardDir() {
		// Returns null unless external storage is mounted.
		String sdcardDir = null;
		String status = Environment.getExternalStorageState();
		if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			sdcardDir = Environment.getExternalStorageDirectory().toString();
		}
		return sdcardDir;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}





	/**
	 * 修改设备名称
	 */ 
    public void onItemEdit(final int position) {
    		// On OK, the typed text becomes the row's name, the list is rebuilt from a copy and
    		// redrawn, and the name is stored under the device address so withSavedName applies it
    		// to later scans. An empty name is stored too, but withSavedName ignores empty names.
    		final EditText inputServer = new EditText(this);
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(R.string.string_device_name)
    				.setIcon(android.R.drawable.ic_dialog_info).setView(inputServer)
    				.setNegativeButton("Cancel", null);
    		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				String tempString = inputServer.getText().toString();
    				int tempPosition = position;
    				if (deviceList!=null) {
    					List<ItemDevice> itemDeviceList = new ArrayList<>();
    		   			itemDeviceList.addAll(deviceList);
        				ItemDevice itemDevice = itemDeviceList.get(position);
        				if (itemDevice!=null) {
        					itemDevice.setName(tempString);
        					itemDeviceList.set(tempPosition, itemDevice);
        					deviceList.clear();
   		   			   deviceList.addAll(itemDeviceList);
   		   			   refreshListView();
   		   			   AppConfig.put(itemDevice.getAddress(), itemDevice.getName());
        				}
					}
    			}
    		});
    		builder.show();
	}

    /**
     * Replaces the reported name with one saved under the address by onItemEdit, when present and
     * non-empty; returns the same object it was given.
     */
    public ItemDevice withSavedName(ItemDevice itemDevice) {
    	String tempName = AppConfig.get(itemDevice.getAddress());
		if (!StringUtil.isEmpty(tempName)) {
			itemDevice.setName(tempName);
		}
		return itemDevice;
    }
    
    
    
    
	/***********ble list*************/
			@Override
			public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
				// BLE results may arrive off the main thread, so handling moves to the UI thread
				// where the list and adapter are touched.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						System.out.println("设备 1");
						// Likewise a scan result still on its way when the list switched to classic.
						if (IsBlueMode) {
							addDeviceIfNeed(device);
						}
					}
				});

			}

			/**
			 * Any result ends the pull-to-refresh state. A device is added once per address,
			 * tracked in mDeviceList, and skipped when its name equals BloothName; a null name
			 * never equals it and is listed. No saved name is applied on this path.
			 */
			private void addDeviceIfNeed(BluetoothDevice device) {
				IsRefresh = false;
				vListView.onRefreshComplete(0);
				for (BluetoothDevice includeddevice : mDeviceList) {
					if(includeddevice.getAddress().equals(device.getAddress())){
						return;
					}
				}
				if (!BloothName.equals(device.getName())) {
					System.out.println(BloothName + " "+device.getName());
					mDeviceList.add(device);
					
					ItemDevice item = new ItemDevice();
					item.setAddress(device.getAddress());
					item.setName(device.getName());
					item.setOpen((device.getBondState() == BluetoothDevice.BOND_BONDED));
					deviceList.add(item);
					deviceAdapter.notifyDataSetChanged();
					
				}
			}
			
			
			
			/**
			 * BluetoothDevice objects already listed by the BLE path, used only for the address
			 * duplicate check and cleared together with deviceList.
			 */
			private List<BluetoothDevice> mDeviceList= new ArrayList<>();
			
			/**
			 * Shows VerifyPasswordDialog aimed at this activity with REQUEST_CODE_VERIFY_PASSWORD;
			 * the typed password comes back through onActivityResponse.
			 */
			private void showVerifyPasswordDialog() {
				VerifyPasswordDialog dialog = new VerifyPasswordDialog();
				dialog.setTargetActivity(this, REQUEST_CODE_VERIFY_PASSWORD);
				dialog.show(getFragmentManager(), "VerifyPasswordDialog");
			}
			
			/**
			 * Sends the "key.password" extra to the security tools for verification; the outcome
			 * comes back in onUpdate as a VERIFY_PASSWORD_RESULT.
			 */
			public void onActivityResponse(int requestCode, int responseCode, Intent intent) {
				switch (requestCode) {
				case REQUEST_CODE_VERIFY_PASSWORD: {
					String password = intent.getStringExtra("key.password");
					SecurityModuleTools.newInstance(this).verifyPassword(password);
					break;
				}
				default:
					break;
				}
			}
			
			@Override
			public void onBeforeDeviceConnectActionDone(boolean success, int state) {
				super.onBeforeDeviceConnectActionDone(success, state);
			}
			
			/**
			 * Security-module results, handled on the UI thread after the progress dialog closes.
			 * A passed check or verification marks the session authenticated, saves the pending
			 * device and opens MainFragmentActivity; a request to verify opens the password
			 * dialog; password-change results only show a toast, with every failure kind sharing
			 * one message.
			 */
			@Override
			public void onUpdate(final int updateType, final int updateContent, Object additionalContent) {
				System.out.println("000000");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						cancelProgress();
						switch (updateType) {
						case UpdateType.CHECK_PASSWORD_RESULT: // 连接后的密码检查
							switch (updateContent) {
							case Result.CheckPassword.PASS: {
								SecurityModuleTools.mAuthenticated = true;
								System.out.println("check password successfully");
								if (curLinkDevice != null) {
									AppConfig.putLastLinkDevice(curLinkDevice);
									curLinkDevice = null;
								}
								Intent intent = new Intent();
								intent.setClass(DevicesActivity.this, MainFragmentActivity.class);
								startActivity(intent);
								finish();
								break;
							}
							// Failed checks and create-password requests are only logged; the
							// screen stays as it is, with the progress dialog already closed.
							case Result.CheckPassword.FAIL:
								System.out.println("fail to check password");
								break;
							case Result.CheckPassword.NEED_CREATE_PASSWORD:
								System.out.println("need create password");
								break;
							case Result.CheckPassword.NEED_VERIFY_PASSWORD:
								System.out.println("need verify password");
								showVerifyPasswordDialog();
								break;
							default:
								break;
							}
							break;
						case UpdateType.CHANGE_PASSWORD_RESULT: // 修改密码
							switch (updateContent) {
							case Result.ChangePassword.PASS: {
								
								ToastUtil.showToast(DevicesActivity.this,getResources().getString(R.string.blue_change_success));
								//修改密码成功
								break;
							}
							case Result.ChangePassword.FAIL: {
								ToastUtil.showToast(DevicesActivity.this,getResources().getString(R.string.blue_change_fail));
								break;
							}

							case Result.ChangePassword.FAIL_PARTIALLY: {
								ToastUtil.showToast(DevicesActivity.this,getResources().getString(R.string.blue_change_fail));
								break;
							}

							case Result.ChangePassword.INVALID_CURRENT_PASSWORD: {
								ToastUtil.showToast(DevicesActivity.this,getResources().getString(R.string.blue_change_fail));
								break;
							}


							case Result.ChangePassword.INVALID_NEW_PASSWORD:
								ToastUtil.showToast(DevicesActivity.this,getResources().getString(R.string.blue_change_fail));
								break;
							case Result.ChangePassword.CURRENT_PASSWORD_WRONG:
								ToastUtil.showToast(DevicesActivity.this,getResources().getString(R.string.blue_change_fail));
								break;
							default:
								break;
							}
							break;

						case UpdateType.VERIFY_PASSWORD_RESULT: // 验证密码
							switch (updateContent) {
							case Result.VerifyPassword.PASS: {
								SecurityModuleTools.mAuthenticated = true;
								System.out.println("verify password successfully");
								if (curLinkDevice != null) {
									AppConfig.putLastLinkDevice(curLinkDevice);
									curLinkDevice = null;
								}
								Intent intent = new Intent();
								intent.setClass(DevicesActivity.this, MainFragmentActivity.class);
								startActivity(intent);
								finish();
								break;
							}
							case Result.VerifyPassword.FAIL:
								System.out.println("fail to verify password");
								break;
							case Result.VerifyPassword.INVALID_PASSWORD:
								System.out.println("invalid password");
								break;
							case Result.VerifyPassword.CURRENT_PASSWORD_WRONG: {
								System.out.println("wrong current password");
								break;
							}
							default:
								break;
							}
							break;
						default:
							break;
						}
					}
				});
			}


	
	
	
}
