/*
 * Contract for a feature module tied to a device connection. beforeDeviceConnect runs first and
 * answers through Callback whether to proceed, afterDeviceConnectAndDiscover follows service
 * discovery, the GATT event methods relay BluetoothGatt callbacks, and afterDeviceDisconnect and
 * destroy end it. Callback.onUpdate carries results as an update type, a code and an optional
 * object, as AbstractModule does with UpdateType.ERROR.
 */
package com.zalrirel.android.ble.module.base;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

public interface Module {
    void beforeDeviceConnect(Context context, BluetoothDevice bluetoothDevice, Callback callback);

    void afterDeviceConnectAndDiscover(Context context, BluetoothGatt gatt, Callback callback);

    boolean isCompatible();

    void afterDeviceDisconnect();

    void destroy();

    void enableLog();

    void onBondStateChanged(int state);

    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    interface Callback {
        void onBeforeDeviceConnectActionDone(boolean proceedDeviceConnection, int error);

        void onUpdate(int updateType, int updateContent, Object additionalContent);
    }
}
