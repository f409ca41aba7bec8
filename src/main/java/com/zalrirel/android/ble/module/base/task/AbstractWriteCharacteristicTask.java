/*
 * Writes one GATT characteristic as a task: execute asks the subclass for the data and error code,
 * sets the value and starts the write, and consumeMessage later matches the write-result message
 * to report success or failure through the callback. On success the message's CharacteristicData
 * is kept as the result.
 */
package com.zalrirel.android.ble.module.base.task;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;

import com.zalrirel.android.ble.module.base.AbstractModule;
import com.zalrirel.android.ble.profile.base.CharacteristicData;

public abstract class AbstractWriteCharacteristicTask extends AbstractTask {

    protected CharacteristicData mResult;
    private CharacteristicData characteristicData;
    private int taskError;

    protected abstract CharacteristicData getCharacteristicData();

    protected abstract int getTaskError();

    @Override
    public void execute() {
        // Fetched at execute time rather than at construction and cached, because consumeMessage
        // compares against this copy; calling consumeMessage before execute would find it null.
        characteristicData = getCharacteristicData();
        taskError = getTaskError();

        BluetoothGattCharacteristic c = mGatt.getService(characteristicData.mServiceUuid).getCharacteristic
                (characteristicData.mCharacteristicUuid);
        c.setValue(characteristicData.mDataBytes);
        if (!mGatt.writeCharacteristic(c)) {
            mTaskCallback.onError(taskError);
        }
    }

    @Override
    public boolean consumeMessage(Message message) {
        boolean consumed = false;
        switch (message.what) {
            // characteristic write result
            case AbstractModule.MSG_ON_CHARACTERISTIC_WRITE:
                int status = message.arg1;
                CharacteristicData characteristicData = (CharacteristicData) message.obj;
                // The local variable shadows the field, so this. selects the data that was sent;
                // matching uses the characteristic UUID only.
                if (this.characteristicData.mCharacteristicUuid.equals(characteristicData.mCharacteristicUuid)) {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        mTaskCallback.onError(taskError);
                    } else {
                        mResult = characteristicData;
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

    public CharacteristicData getResult() {
        return mResult;
    }
}
