/*
 * Callback for Bluetooth connection on and off, the device found, and the end of a device search.
 */
package com.zenbevel.cyclone.impl;

import android.bluetooth.BluetoothDevice;

public interface IReceiverListener {
	void ConnectOn();

	void ConnectOff();

	void getSelfDevice(BluetoothDevice device);
	
	void searchDeviceFinished();
	
}
