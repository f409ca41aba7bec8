/*
 * Thin wrapper around one BluetoothGatt that logs each service lookup, characteristic read and
 * characteristic write together with its returned result. It starts with its own logger, which is
 * disabled, and AbstractModule swaps in the module's logger through initLogger, so the module's
 * enableLog also covers these lines.
 */
package com.zalrirel.android.ble.module.base;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.zalrirel.android.ble.base.Logger;
import com.zalrirel.android.util.Utils;

import java.util.UUID;

public class BluetoothGattWrapper {
    private BluetoothGatt gatt;
    private Logger logger = new Logger("BluetoothGattWrapper");

    public BluetoothGattWrapper(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public void initLogger(Logger logger) {
        this.logger = logger;
    }

    public BluetoothGatt getBluetoothGatt() {
        return gatt;
    }

    public BluetoothGattService getService(UUID uuid) {
        logger.d("BluetoothGattWrapper", "getService(" + uuid + ")");
        BluetoothGattService service = gatt.getService(uuid);
        logger.d("BluetoothGattWrapper", "getService() returns " + service);
        return service;
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        logger.d("BluetoothGattWrapper", "readCharacteristic(" + characteristic.getUuid() + ")");
        // The boolean only says whether the request was started; the value arrives later through
        // the module's onCharacteristicRead.
        boolean success = gatt.readCharacteristic(characteristic);
        logger.d("BluetoothGattWrapper", "readCharacteristic() returns " + success);
        return success;
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // The hex value is logged before sending, so the value must already be set on the
        // characteristic.
        logger.d("BluetoothGattWrapper", "writeCharacteristic(" + characteristic.getUuid() + " " + Utils.toHexString(characteristic.getValue()) + ")");
        boolean success = gatt.writeCharacteristic(characteristic);
        logger.d("BluetoothGattWrapper", "writeCharacteristic() returns " + success);
        return success;
    }
}
