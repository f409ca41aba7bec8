/*
 * Pairs with a device by its MAC through the platform Bluetooth API and skips devices that are
 * already bonded.
 */
package com.zenbevel.cyclone.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Bluetooth pairing helper for the device list.
 */
public class BluetoothUtils {

	/**
	 * Starts bonding with the device at mac, with pin as its PIN. Returns whether bonding started
	 * or the device is already bonded.
	 */
	public static boolean pair(BluetoothAdapter adapter, String mac, String pin) {
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			return true;
		}
		// The PIN is set before createBond so pairing can use it; the bytes come from the
		// platform's default charset.
		device.setPin(pin.getBytes());
		return device.createBond();
	}
}
