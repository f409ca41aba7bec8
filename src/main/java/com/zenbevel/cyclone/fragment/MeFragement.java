/*
 * Runs the user-center screen: it fills the profile rows from ConfKeyValue and sends each tap to
 * another activity, an image pick, a BLE settings read or a file download. A picked head image
 * goes from onActivityResult to onImagePicked, then to setHeadRequets and upImage for a POST. A
 * control-setting tap sets IsIntentSet and disables the row. getC2Data then polls every second,
 * and onDataListener or receiverBLEDataContent takes the one reply that opens SetInfoActivity;
 * IsIntentSet and currentCount are shared between the timer thread and the Bluetooth callbacks. A
 * download runs downLoadFile on its own thread and reports back through downloadHandler.
 */
package com.zenbevel.cyclone.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.zenbevel.cyclone.activity.AboutActivity;
import com.zenbevel.cyclone.activity.LoginActivity;
import com.zenbevel.cyclone.activity.NickNameActivity;
import com.zenbevel.cyclone.activity.SetInfoActivity;
import com.zenbevel.cyclone.activity.StandActivity;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.application.ConfKeyValue;
import com.zenbevel.cyclone.application.MyApplication;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.base.Commands;
import com.zenbevel.cyclone.base.CommandsBLE;
import com.zenbevel.cyclone.request.ObjectRequets;
import com.zenbevel.cyclone.request.PersonRequest;
import com.zenbevel.cyclone.response.ObjectResponse;
import com.zenbevel.cyclone.struts.CommandType;
import com.zenbevel.cyclone.struts.DeviceSetInfo;
import com.zenbevel.cyclone.utils.BluetoothLeClass;
import com.zenbevel.cyclone.utils.FileUtil;
import com.zenbevel.cyclone.utils.ImageLoader;
import com.zenbevel.cyclone.utils.ImagePicker;
import com.zenbevel.cyclone.utils.JsonStringRequest;
import com.zenbevel.cyclone.utils.MediaUtil;
import com.zenbevel.cyclone.utils.StringUtil;
import com.zenbevel.cyclone.utils.ToastUtil;
import com.zenbevel.cyclone.widget.RoundImageView;
import com.zenbevel.cyclone.widget.YYProgressDialog;
import com.sellatec.cyclone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 个人中心
 */
@SuppressLint("NewApi")
public class MeFragement extends BaseFragment implements View.OnClickListener {
	/**
	 * 模块控件
	 */
	LinearLayout layout_userinfo;
	RelativeLayout layout_user;
	RelativeLayout layout_score;
	RelativeLayout layout_search, layout_carCalibration, layout_controlSetting;
	RelativeLayout layout_online, layout_support, layout_AboutApp,layout_load;
	TextView tvScore, tvSearch, tvOnline;
	TextView tvControlSetting, tvCarCalibration, tvSupport;
	TextView tvAbout, tvNickname, tvPhone;
	RoundImageView ivHead;
	View rootview;
	ImageLoader mImageLoader;
	/**
	 * Request codes for picked images; only CAPTURE_IMAGE is handed to ImagePicker and checked in
	 * onActivityResult.
	 */
	public static final int GET_LOCAL_IMAGE = 0x101;
	public static final int CAPTURE_IMAGE = 0x102;
	/**
	 * Shown when a download starts; dismissed by downloadHandler or by the completion receiver,
	 * whichever runs first.
	 */
	private YYProgressDialog yypro;
	
	IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    long  myDownloadReference;
    /**
     * Keeps onResume from registering the receiver a second time when the fragment resumes again.
     */
    private boolean receiverOn;
    
    /**
     * Fires for every DownloadManager completion broadcast; the download id is read but not
     * compared with myDownloadReference, so any finished download shows the toast.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
             intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
             ToastUtil.showToast(getActivity(), getString(R.string.download_ok));
            if(yypro!=null &&yypro.getShowsDialog()){
				yypro.dismissAllowingStateLoss();
			}
        }
    };
    
	/**
	 * 蓝牙相关
	 */
	private TimerTask timertask;
	/**
	 * A new Timer is made on each control-setting tap; it is cancelled by the 0xC2 reply or after
	 * the third unanswered read.
	 */
	private Timer timer;
	/**
	 * Set by the control-setting tap and cleared when a reply is consumed; it gates both reply
	 * paths, so one tap opens SetInfoActivity at most once.
	 */
	private boolean IsIntentSet = false;
	BluetoothLeClass.OnDataAvailableListener onDataListener = new BluetoothLeClass.OnDataAvailableListener() {
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			System.out.println("onCharacteristicRead");
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			System.out.println("onCharacteristicWrite");
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Notifications that arrive while no tap is pending are dropped.
			if(IsIntentSet){
				byte[] bluetoothData = characteristic.getValue();
				byte[] arrayData = CommandsBLE.getAppDataFromBlueData(bluetoothData);
				BluetoothLeClass.printHexString(bluetoothData);
				// 0xC2 设置数据应答
				if(arrayData[0] == -62){
					timer.cancel();
					// The next tap gets its three reads again.
					currentCount = 0;
					// GATT callbacks come on a binder thread; the row is touched on the main one.
					postRunnable(new Runnable() {
						public void run() {
							layout_controlSetting.setClickable(true);
						}
					});
					IsIntentSet = false;
					// 传值
					int[] mIntData = getIntFromByte(arrayData);
					
					// Only a non-empty parsed list opens SetInfoActivity; this path passes no
					// extras, unlike receiverBLEDataContent.
					List<DeviceSetInfo> setList = response.receiveBLEData(mIntData);
					if(setList != null && setList.size()>0){
						Intent intent = new Intent();
						intent.setClass(getActivity(), SetInfoActivity.class);
						getActivity().startActivity(intent);
					}
					
				}
			}
		}
	};
	/**
	 * Number of reads sent for the current tap; the timer task raises it and the reply resets it.
	 */
	private int currentCount = 0;
	
	/**
	 * Built as a field on the main thread, so messages from the download thread are handled there:
	 * what 0 carries the saved path in obj, what 1 means failure, and the progress dialog is
	 * dismissed first in both cases.
	 */
	private Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(yypro != null && yypro.getShowsDialog()){
				yypro.dismissAllowingStateLoss();
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String savedPath = (String) msg.obj;
				ToastUtil.showToast(getActivity(),  getResources().getString(R.string.pwd_btn_save)+" "+savedPath);
				break;
			case 1:
				ToastUtil.showToast(getActivity(), getResources().getString(R.string.toast_ledsetting_fail));
				break;
			}
		}
	};
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me, null);
		mImageLoader = new ImageLoader(getActivity());
		initView(view);
		return view;
	}

	/**
	 * Looks up every row, shows the stored nickname or the login prompt, the phone and the head
	 * image, and makes this fragment the click listener for all rows.
	 */
	private void initView(View view) {
		TextView tvTitle = (TextView) view.findViewById(R.id.title_text);
		tvTitle.setText(getString(R.string.main_my));
		rootview = view.findViewById(R.id.me_fragment);

		ivHead = (RoundImageView) view.findViewById(R.id.iv_headimage);
		// 模块
		layout_userinfo = (LinearLayout) view
				.findViewById(R.id.layout_user_info);
		layout_user = (RelativeLayout) view.findViewById(R.id.user_view);
		layout_score = (RelativeLayout) view.findViewById(R.id.me_layout_score);
		layout_search = (RelativeLayout) view
				.findViewById(R.id.me_layout_search);
		layout_online = (RelativeLayout) view
				.findViewById(R.id.me_layout_online);
		layout_controlSetting = (RelativeLayout) view
				.findViewById(R.id.me_layout_control_setting);
		layout_carCalibration = (RelativeLayout) view
				.findViewById(R.id.me_layout_car_calibration);
		layout_support = (RelativeLayout) view
				.findViewById(R.id.me_layout_support);
		layout_AboutApp = (RelativeLayout) view
				.findViewById(R.id.me_layout_aboutapp);
		layout_load = (RelativeLayout) view.findViewById(R.id.me_layout_car_download);
		
		tvNickname = (TextView) view.findViewById(R.id.me_tv_nickname);
		tvPhone = (TextView) view.findViewById(R.id.me_tv_phone);

		// An empty nickname is treated as logged out, both here and in onClick.
		if (!StringUtil.isEmpty(ConfKeyValue.getNameNick())) {
			tvNickname.setText(ConfKeyValue.getNameNick());
		} else {
			tvNickname.setText(getString(R.string.longin));
		}
		if (!StringUtil.isEmpty(ConfKeyValue.getPhone())) {
			tvPhone.setText(ConfKeyValue.getPhone());
		}
		if (!StringUtil.isEmpty(ConfKeyValue.getHead())) {
			mImageLoader.loadImage(getActivity(), ConfKeyValue.getHead(),
					ivHead);
		}

		// 点击处理
		layout_userinfo.setOnClickListener(this);
		layout_score.setOnClickListener(this);
		layout_search.setOnClickListener(this);
		layout_online.setOnClickListener(this);
		layout_controlSetting.setOnClickListener(this);
		layout_carCalibration.setOnClickListener(this);
		layout_support.setOnClickListener(this);
		layout_AboutApp.setOnClickListener(this);
		ivHead.setOnClickListener(this);
		layout_user.setOnClickListener(this);
		layout_load.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!StringUtil.isEmpty(ConfKeyValue.getNameNick())) {
			tvNickname.setText(ConfKeyValue.getNameNick());
		} else {
			tvNickname.setText(getString(R.string.longin));
		}
		// An empty phone leaves whatever text the view already shows.
		if (!StringUtil.isEmpty(ConfKeyValue.getPhone())) {
			tvPhone.setText(ConfKeyValue.getPhone());
		}
		// 注册广播, once until onDestroy: a download that ends while paused is still heard.
		if (!receiverOn) {
			getActivity().registerReceiver(receiver, filter);
			receiverOn = true;
		}
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// 解除广播
    	if(receiverOn)
    		getActivity().unregisterReceiver(receiver);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; a cancelled pick reaches onImagePicked with null data and is
		// ignored there.
		if (requestCode == CAPTURE_IMAGE) {
			onImagePicked(data);
		}
	}

	private void onImagePicked(final Intent data) {
		if (data != null) {
			// The picker returns a path under "file_path"; MediaUtil makes a scaled copy, and that
			// copy's path is shown, stored with ConfKeyValue.setHead and uploaded.
			String photoPath = data.getStringExtra("file_path");
			File outputFile = new File(photoPath);
			String mimeType = FileUtil.getExtensionName(photoPath);
			String mbigPhoto = MediaUtil.getScaledImageFileWithMD5(outputFile, mimeType).getAbsolutePath();
			mImageLoader.loadImage(getActivity(), mbigPhoto, ivHead);
			ConfKeyValue.setHead(mbigPhoto);
			upImage(setHeadRequets(mbigPhoto));
		}
	}
	
	/**
	 * Builds nested JSON: the PersonRequest is serialized to a string, set as the object of an
	 * ObjectRequets with command id 110, and the whole is serialized again.
	 */
	public String setHeadRequets(String path) {
		ObjectRequets objrequest = new ObjectRequets();
		PersonRequest request = new PersonRequest();
		if (!StringUtil.isEmpty(AppConfig.get("KEY_CURR_ADDRESS"))) {
			// Uses the saved device address, or a fixed address string when none is stored.
			request.setDrvice(AppConfig.get("KEY_CURR_ADDRESS"));
		} else {
			request.setDrvice("00:01:01:01:01:01");
		}
		request.setPhone(ConfKeyValue.getPhone());
		// The nickname is set only when it is not null.
		if (ConfKeyValue.getNameNick() != null) {
			request.setNickname(ConfKeyValue.getNameNick());
		}
		Bitmap headBmp = BitmapFactory.decodeFile(path);
		// The decoded bitmap is sent as a string inside the request instead of as a file upload.
		request.setHeadImage(StringUtil.bitmaptoString(headBmp));
		objrequest.setCommandId(110);
		objrequest.setObject(JSON.toJSONString(request));
		Log.e("setHeadRequets", JSON.toJSONString(objrequest));
		return JSON.toJSONString(objrequest);
	}

	/**
	 * 发送信息
	 * 
	 * @param request
	 */
	public void upImage(String request) {
		// Sent through BaseFragment.executeRequest; success goes to headImageListener and failures
		// go to errorListener.
		executeRequest(new JsonStringRequest(Request.Method.POST,
				"http://203.0.113.10:8080/YYS/mobile/action.do", request,
				headImageListener(), errorListener()));
	}

	private Response.Listener<String> headImageListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("UpResponseListener", response);
				ObjectResponse objresponse = JSONObject.parseObject(response,
						ObjectResponse.class);
				objresponse.getResponse().getReturnCode();
			}
		};
	}

	/**
	 * 把返回的字节转换成int类型的 数组 在传给 蓝牙数据处理类
	 * 
	 * @param data
	 */
	private int[] getIntFromByte(byte[] data) {
		// 判断命令类型
		Commands.getCommandType(data);
		// Maps each signed byte to 0–255; for example -62 becomes (-62 + 256) % 256 = 194, and 5
		// stays 5. The output has the same length as the input.
		int[] bParamData = new int[data.length];
		for(int i=0;i<data.length; i++){
			if (data[i]<0){
				bParamData[i]= (data[i]+256)%256;
			}else{
				bParamData[i]= data[i];
			}
		}
		
		return bParamData;
	}
	

	/**
	 * The task runs at once and then every 1000 ms on the timer thread: runs at 0, 1 and 2 s each
	 * send a read, and the run at 3 s gives up, re-enables the row and shows the open-failed
	 * toast.
	 */
	private void getC2Data() {
		timer = new Timer(); // 设定每秒执行 1次run 方法
		timertask = new TimerTask() {
			@Override
			public void run() {
				// currentCount reaches 3 only when three reads have gone unanswered, because the
				// 0xC2 reply resets it to 0.
				if (currentCount == 3) {
					currentCount = 0;
					timer.cancel();
					// The timer's thread; the row is touched on the main one.
					postRunnable(new Runnable() {
						public void run() {
							layout_controlSetting.setClickable(true);
						}
					});
					
					String openFailedText = getResources().getString(R.string.str_open_failed);
					ToastUtil.showToast(getActivity(), openFailedText);
				} else {
					currentCount++;
					BluetoothLeClass.readSettingData();
				}
			}
		};
		timer.schedule(timertask, 0, 1000); // 延时0ms后执行，1000ms执行一次
	}
	// 点击监听
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.user_view:
		case R.id.layout_user_info:
			// Without a nickname the user is sent to log in first.
			if (StringUtil.isEmpty(ConfKeyValue.getNameNick())) {
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(getActivity(), NickNameActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.iv_headimage:
			if (StringUtil.isEmpty(ConfKeyValue.getNameNick())) {
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				// The chosen image comes back through onActivityResult with CAPTURE_IMAGE.
				ImagePicker.pickImage(this, CAPTURE_IMAGE, rootview);
			}
			break;

		// 控制设置
		case R.id.me_layout_control_setting:
			// Set before the branch so that a reply on either path is accepted: BLE notifications
			// or the blueToothLink answer in receiverBLEDataContent.
			IsIntentSet = true;
			if (MyApplication.isBLEConnection) {
				//发送指令
				layout_controlSetting.setClickable(false);
				getC2Data();
				BluetoothLeClass.newInstance(getActivity()).setOnDataAvailableListener(onDataListener);
			} else {
				// Without a BLE connection a search command is sent over
				// BaseActivity.blueToothLink instead, and its answer returns through
				// receiverBLEDataContent.
				BaseActivity.blueToothLink.sendMessageHandle(CommandType.Command_Dev_Content, 
						Commands.createDataSearchCommand());
			}
			break;
		case R.id.me_layout_car_calibration:
			intent.setClass(getActivity(), StandActivity.class);
			startActivity(intent);
			break;
		case R.id.me_layout_car_download:			
			// 提醒用户 是否下载
        	AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());  
        	builder.setTitle(getString(R.string.alert_title_tip));  
        	builder.setMessage(getString(R.string.alert_title_load));  
        	builder.setPositiveButton(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener()  
	        {  
        		@SuppressLint("NewApi")
				@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	            @Override  
	            public void onClick(DialogInterface dialog, int which)  
	            {  
	            	dialog.dismiss();
	            	
	        		// The dialog is shown before the thread starts, so a fast failure can still
	        		// dismiss it.
	        		yypro = YYProgressDialog.show(getActivity(), getString(R.string.downlaod_data), true);
	        
	        		// Network and file I/O run off the main thread; the result comes back only
	        		// through downloadHandler.
	        		new Thread() {
	        			public void run() {
	        				// 开始下载
	        				downLoadFile();
	        			}
	        		}.start();
	            }  
	        });  
        	builder.setNegativeButton(getString(R.string.alert_btn_cancel),new DialogInterface.OnClickListener()  
	        {  
	            @Override  
	            public void onClick(DialogInterface dialog, int which)  
	            {  
	                dialog.dismiss();
	            }  
	        });
	         AlertDialog adt = builder.create();  
	         adt.show();
							
			break;
		// 正在开发中 此部分暂时不做处理
		case R.id.me_layout_score:
		case R.id.me_layout_search:
		case R.id.me_layout_online:
			ToastUtil.showToast(getActivity(), R.string.toast_not_open);
			break;
		// 关于app
		case R.id.me_layout_aboutapp:
			intent.setClass(getActivity(), AboutActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	
	/**
	 * 下载数据
	 */
	private void downLoadFile(){
		 // Streams the URL returned by RequestManager.url into a fixed file name in the Cyclone
		 // folder under external storage, using a 4 KB buffer; the finally block always sends
		 // exactly one message.
		 URL url;
			String urlStr = "http://files.example/upload/downs/2016042110360135.doc";
			String path = "Cyclone";
			String fileName = "2016042110360135.doc";
			HttpURLConnection conn = null;
			String pathName = "";
			OutputStream output = null;
			boolean done = false;
			try {
				url = new URL(com.zenbevel.cyclone.utils.RequestManager.url(urlStr));
				conn = (HttpURLConnection) url.openConnection();
				String SDCard = Environment.getExternalStorageDirectory() + "";
				pathName = SDCard + "/" + path + "/" + fileName;// 文件存储路径
				File file = new File(pathName);
				InputStream input = conn.getInputStream();
				String dir = SDCard + "/" + path;
				File newPath = new File(dir);
				// Creates only the last folder level; its result is ignored, so an existing folder
				// is fine. FileOutputStream truncates a file that already exists.
				newPath.mkdir();

				file.createNewFile();
				// 字节流
				output = new FileOutputStream(file);
				// 读取大文件
				byte[] buffer = new byte[4 * 1024];
				int len;
				while ((len = input.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}
				output.flush();
				// Set only after the whole stream has been copied and flushed.
				done = true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Reports success (what 0) only if the output stream was opened, closed without
				// error and the copy finished. For example, if getInputStream throws, output stays
				// null and what becomes 1.
				Message msg = downloadHandler.obtainMessage();
				if (conn != null) {
					conn.disconnect();
				}
				try {
					// 输出流未创建或下载中断时按失败处理
					if (output == null) {
						throw new IOException("download failed");
					}
					output.close();
					if (!done) {
						throw new IOException("download broken off");
					}
					System.out.println("success");
					msg.what = 0;
					msg.obj = pathName;
				} catch (IOException e) {
					msg.what = 1;
					System.out.println("fail");
					e.printStackTrace();
				}
				downloadHandler.sendMessage(msg);
			}
	}

	/**
	 * 设置收到的字符串
	 */
	@Override
	public String receiverBLEDataContent(int[] content) {
		if(IsIntentSet){
			IsIntentSet = false;
			List<DeviceSetInfo> setList = response.receiverBLEDataContent(content);
			if(setList != null && setList.size()>0){
				Intent intent = new Intent();
				intent.setClass(getActivity(), SetInfoActivity.class);
				intent.putExtra("TAG_SET_LIST", setList.toString());
				startActivity(intent);
			}	
		}
		return "";
	}
}
