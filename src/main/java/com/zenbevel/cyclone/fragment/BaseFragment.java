/*
 * Base fragment that ties each screen to the Bluetooth link held statically in BaseActivity.
 * onCreate creates the link or rebinds it, and onCreate and onResume register the fragment as its
 * data listener, so the resumed fragment receives packets. Packets enter through dealData, and
 * receiverAppData routes them by CommandType to hook methods that subclasses override; here the
 * hooks return empty strings. The class also wraps a shared Handler so posted work runs only while
 * the fragment is attached. It shows OK/cancel dialogs whose choice comes back with a flag, and it
 * cancels its Volley requests on stop.
 */
package com.zenbevel.cyclone.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.base.Commands;
import com.zenbevel.cyclone.base.Response;
import com.zenbevel.cyclone.conn.BlueToothLink;
import com.zenbevel.cyclone.impl.IDataListener;
import com.zenbevel.cyclone.struts.CommandType;
import com.zenbevel.cyclone.utils.RequestManager;
import com.sellatec.cyclone.R;

import java.util.Timer;

public class BaseFragment extends Fragment implements IDataListener {

	/**
	 * Static, so one Handler is shared by every subclass instance; it is bound to the looper of
	 * the thread that first initialises this class.
	 */
	private final static Handler handler = new Handler();// Fragment基本无线程，所以默认在UI线程

	/**
	 * Shared by all fragments. onCreate creates it only while it is null, so the first instance is
	 * reused afterwards.
	 */
	protected static Response response;

	protected BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Starts at 130 and is replaced on every onResume by AppConfig.getStandValue().
	 */
	protected int KEY = 130;

	private Timer reqTimer;

	protected final Handler getHandler() {
		return handler;
	}

	/**
	 * 仅在Fragment已添加到Activity时执行Runnable
	 * 
	 * @param runnable
	 *            不确认线程
	 */
	protected final void postRunnable(final Runnable runnable) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the runnable runs, not when it is posted, so work queued before the
				// fragment detached is dropped rather than run against a null activity.
				if (isAdded())
					runnable.run();
			}
		});
	}

	protected final void postDelayed(final Runnable runnable, long delayMillis) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isAdded())
					runnable.run();
			}
		}, delayMillis);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 获取上次连接蓝牙的Mac地址
		String address = AppConfig.get("KEY_CURR_ADDRESS");
		// The link is shared on BaseActivity. The first fragment creates it; later ones only
		// update its address and context and keep the same object.
		if (BaseActivity.blueToothLink == null) {
			BaseActivity.blueToothLink = new BlueToothLink(getActivity(), address,mBluetoothAdapter);
		} else {
			BaseActivity.blueToothLink.setAddress(address);
			BaseActivity.blueToothLink.setContext(getActivity());
		}
		// The listener is a single slot, so the last fragment to register receives all data;
		// onResume repeats this so the visible fragment takes over.
		BaseActivity.blueToothLink.setDataListener(this);
		if (response == null)
			response = new Response();

		// Created per instance and cancelled in onDestroy; nothing in this class schedules tasks
		// on it.
		reqTimer = new Timer();

	}

	/**
	 * 启动网络请求定时器
	 */
	protected void onStartReqTimer() {

	}

	/**
	 * 用于需要停止请求按钮有效的界面
	 */
	protected void cancelProgress() {

	}

	/** 对话框回调 **/
	public void onAlertOk(int nFlag) {

	}

	public void onAlertCancel(int nFlag) {

	}

	/**
	 * 显示对话框
	 * 
	 * @param strMsg
	 *            提示文本
	 * @param nFlag
	 *            具体调用哪个对话框
	 */
	protected void onAlertDlg(String strMsg, final int nFlag) {
		// A null or empty message shows no dialog, so neither onAlertOk nor onAlertCancel is
		// called.
		if (strMsg == null || strMsg.length() <= 0)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(strMsg);
		builder.setTitle(getString(R.string.alert_title_tip));

		builder.setPositiveButton(getString(R.string.alert_btn_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// nFlag is passed through unchanged, so a subclass can tell which of
						// several dialogs was answered.
						onAlertOk(nFlag);
					}
				});
		builder.setNegativeButton(getString(R.string.alert_btn_cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onAlertCancel(nFlag);
					}
				});
		AlertDialog dlgAlert = builder.create();
		dlgAlert.show();
	}


	/**
	 * 接收到的所有SDS数据
	 */
	public String receiverBLEDataSearch(int[] data) {
		return "";
	}

	/**
	 * 监测数据
	 */
	public String receiverBLEDataContent(int[] data) {
		return "";
	}

	/**
	 * 设置密码
	 */
	public String receiverBleDataPwd(int[] data) {
		return "";
	}

	/**
	 * 版本信息
	 */
	public String receiverBLEVersionData(int[] data) {
		return "";
	}


	@Override
	public void onResume() {
		super.onResume();
		KEY = AppConfig.getStandValue();

		if(BaseActivity.blueToothLink != null){
			BaseActivity.blueToothLink.setDataListener(this);
		}
		
	}

	@Override
	public void connect(boolean isConn) {

	}

	public void dealData(CommandType type, int[] data) {
		cancelProgress();
		// cancelProgress runs even when the fragment is detached, but data is only routed while it
		// is added to an activity.
		if (isAdded()) {
			// 接收数据
			receiverAppData(type, data);

		}
	}

	/**
	 * app对应的统一收数据通道
	 * 
	 * @return 返回非空，表示错误信息，子类可处理
	 */
	public String receiverAppData(CommandType type, int[] data) {
		if (type == CommandType.Command_Dev_Version) {
			String strRet = receiverBLEVersionData(data);
			// A non-empty result from the version hook sends a search command over the link. The
			// base hook returns "", so this happens only when a subclass overrides it.
			if (strRet != null && strRet.length() > 0) {
				BaseActivity.blueToothLink.sendMessageHandle(CommandType.Command_Mode_Search, Commands.createDataSearchCommand());
			}
		} else if (type == CommandType.Command_Mode_Search) {
			receiverBLEDataSearch(data);
		} else if (type == CommandType.Command_Dev_Content) {
			receiverBLEDataContent(data);
		} else if (type == CommandType.Command_Mode_Pwd) {
			receiverBleDataPwd(data);
		}else if (type == CommandType.Command_Dev_Unknow) {
			// This is the only non-empty result. Every other type, including ones matched by no
			// branch, returns "".
			return "无效的命令";

		}
		return "";
	}

	public void dealTimeOut(CommandType type) {
		cancelProgress();
	}

	protected void executeRequest(Request<?> req) {
		RequestManager.addRequest(req, this);
	}

	@Override
	public void onStop() {
		// executeRequest tags requests with this fragment, so cancelAll(this) cancels only this
		// fragment's requests.
		super.onStop();
		/** 基类在onStop时候停止所有请求 **/
		RequestManager.cancelAll(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		reqTimer.cancel();
	}

	protected com.android.volley.Response.ErrorListener errorListener() {
		// By default, network errors are ignored.
		return new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
	}

}
