/*
 * Turns Bluetooth system broadcasts into calls on the IReceiverListener given to the constructor.
 * onReceive branches on the intent action: a found device goes to getSelfDevice, the end of
 * discovery calls searchDeviceFinished, and an adapter state change calls ConnectOn or ConnectOff.
 * Each call is skipped when the listener is null, so a receiver built with null reacts to nothing.
 */
package com.zenbevel.cyclone.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenbevel.cyclone.impl.IReceiverListener;

public class MyReceiver extends BroadcastReceiver{
	/**
	 * 接收广播接口
	 */
	private IReceiverListener listener;
	
	/**
	 * 注册接口
	 * @param iReceiver
	 */
	public MyReceiver(IReceiverListener iReceiver){
		this.listener = iReceiver;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(strAction)){
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (listener != null){
					listener.getSelfDevice(device);
				}
			}else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(strAction)){
				if (listener != null){
					listener.searchDeviceFinished();
				}
			}else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(strAction)){
				// A missing state extra yields -1, which matches neither STATE_ON nor STATE_OFF,
				// so no callback runs; the turning-on and turning-off states are ignored in the
				// same way.
				int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,-1);
				intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE,-1);
				if(newState == BluetoothAdapter.STATE_ON) {
					if (listener != null) {
						listener.ConnectOn();
					}
				}else{
					if (newState == BluetoothAdapter.STATE_OFF) {
						if (listener != null) {
							listener.ConnectOff();
						}
					}
				}
			}
			
		}

 }
