/*
 * Reads one GATT characteristic as a task: execute starts the read, and the result arrives later
 * as a handler message that consumeMessage matches to this task, stores and reports through the
 * callback. A read that cannot be started, or one that completes with a non-success status, is
 * reported as the error code given to the constructor.
 */
package com.zalrirel.android.ble.module.base.task;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;

import com.zalrirel.android.ble.module.base.AbstractModule;
import com.zalrirel.android.ble.profile.base.CharacteristicData;

import java.util.UUID;

public abstract class AbstractReadCharacteristicTask extends AbstractTask {

    private UUID serviceUuid;
    private UUID characteristicUuid;
    private int taskError;
    private CharacteristicData result;

    public AbstractReadCharacteristicTask(UUID suuid, UUID cuuid, int error) {
        serviceUuid = suuid;
        characteristicUuid = cuuid;
        taskError = error;
    }

    @Override
    public void execute() {
        BluetoothGattCharacteristic c = mGatt.getService(serviceUuid).getCharacteristic(characteristicUuid);
        // A false return means the read was not started, so the error is reported synchronously
        // from execute.
        if (!mGatt.readCharacteristic(c)) {
            mTaskCallback.onError(taskError);
        }
    }

    @Override
    public boolean consumeMessage(Message message) {
        boolean consumed = false;
        switch (message.what) {
            // characteristic read result
            case AbstractModule.MSG_ON_CHARACTERISTIC_READ:
                int status = message.arg1;
                CharacteristicData characteristicData = (CharacteristicData) message.obj;
                // Matching is by characteristic UUID alone; messages for other characteristics
                // return false and stay unconsumed.
                if (characteristicUuid.equals(characteristicData.mCharacteristicUuid)) {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        mTaskCallback.onError(taskError);
                    } else {
                        result = characteristicData;
                        mTaskCallback.onDone();
                    }
                    consumed = true;
                }
                break;
        }
        return consumed;
    }

    @Override
    public void cancel() {

    }

    public CharacteristicData getResult () {
        return result;
    }
}
