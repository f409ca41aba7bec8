/*
 * Makes sure the device behind the current GATT connection is bonded. If it already is, the task
 * finishes at once. Otherwise it starts bonding and waits for a bond-state change passed in
 * through consumeMessage, which ends the task with success or CREATE_BOND_FAIL. On API 19 and
 * later the public createBond is used; earlier levels go through reflection.
 */
package com.zalrirel.android.ble.module.security.task;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Message;

import com.zalrirel.android.ble.module.base.AbstractModule;
import com.zalrirel.android.ble.module.base.task.AbstractTask;

import java.lang.reflect.Method;

public class CreateBondTask extends AbstractTask {
    private BluetoothDevice device;

    @Override
    public void execute() {
        // The device is taken from the live GATT connection when execute runs, so mGatt must be
        // set before the task starts.
        device = mGatt.getBluetoothGatt().getDevice();
        int state = device.getBondState();
        if (state == BluetoothDevice.BOND_BONDED) {
            mTaskCallback.onDone();
        } else {
            // A true result only means bonding was started. The outcome arrives later in
            // consumeMessage, so nothing is reported here on success.
            boolean success = createBond();
            if (!success) {
                mTaskCallback.onError(TaskError.CREATE_BOND_FAIL);
            }
        }
    }

    private boolean createBond() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return createBondApi19();
        } else {
            return createBondReflective();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean createBondApi19() {
        return device.createBond();
    }

    // Before API 19 createBond() is hidden, so it is called through reflection
    private boolean createBondReflective() {
        boolean result;
        try {
            // Any reflection failure, such as a missing method or an invocation error, is logged
            // and treated as false, which execute turns into CREATE_BOND_FAIL.
            Method createBondMethod = device.getClass().getMethod("createBond");
            result = (Boolean) createBondMethod.invoke(device);
        } catch (Exception exception) {
            mLogger.e(getTag(), "", exception);
            result = false;
        }
        return result;
    }

    @Override
    public boolean consumeMessage(Message msg) {
        boolean consumed = false;
        // Messages other than bond-state changes are not consumed, and false is returned for them.
        switch (msg.what) {
            // bond state change message
            case AbstractModule.MSG_ON_BOND_STATE_CHANGED:
                // arg1 carries the new bond state; for example, BOND_BONDED completes the task.
                int bondState = msg.arg1;
                // BOND_BONDING is an intermediate state and is ignored quietly; any other state means
                // the bond failed. The message is consumed in every case.
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    mTaskCallback.onDone();
                } else if (bondState != BluetoothDevice.BOND_BONDING) {
                    mLogger.w(getTag(), "why receive MSG_ON_BOND_STATE_CHANGE with state " + bondState);
                    mTaskCallback.onError(TaskError.CREATE_BOND_FAIL);
                }
                consumed = true;
                break;
        }
        return consumed;
    }

    @Override
    public void cancel() {

    }

    @Override
    protected String getTag() {
        return "CreateBondTask";
    }
}
