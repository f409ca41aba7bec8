/*
 * Removes the bond with a given device. The device and callback are set through init rather than
 * taken from a GATT connection, so init must run before execute. If the device is not bonded, the
 * task finishes at once. Otherwise it calls the hidden removeBond through reflection and waits for
 * a bond-state change in consumeMessage.
 */
package com.zalrirel.android.ble.module.security.task;

import android.bluetooth.BluetoothDevice;
import android.os.Message;

import com.zalrirel.android.ble.module.base.AbstractModule;
import com.zalrirel.android.ble.module.base.task.AbstractTask;
import com.zalrirel.android.ble.module.base.task.Task;

import java.lang.reflect.Method;

public class RemoveBondTask extends AbstractTask {
    private BluetoothDevice device;

    public void init(BluetoothDevice device, Task.Callback callback) {
        this.device = device;
        mTaskCallback = callback;
    }

    @Override
    public void execute() {
        // BOND_NONE means there is no bond to remove, so success is reported without touching the
        // device.
        int state = device.getBondState();
        if (state == BluetoothDevice.BOND_NONE) {
            mTaskCallback.onDone();
        } else {
            // Reflection is used on every API level here, unlike CreateBondTask, which calls the
            // public method from API 19 on.
            boolean success = removeBondReflective();
            if (!success) {
                mTaskCallback.onError(TaskError.REMOVE_BOND_FAIL);
            }
        }
    }

    // removeBond() is hidden, so it is called through reflection
    private boolean removeBondReflective() {
        boolean result;
        try {
            Method removeBondMethod = device.getClass().getMethod("removeBond");
            // Any reflection failure is logged and treated as false, which execute turns into
            // REMOVE_BOND_FAIL.
            result = (Boolean) removeBondMethod.invoke(device);
        } catch (Exception exception) {
            mLogger.e(getTag(), "", exception);
            result = false;
        }
        return result;
    }

    @Override
    public boolean consumeMessage(Message msg) {
        boolean consumed = false;
        switch (msg.what) {
            // bond state change message
            case AbstractModule.MSG_ON_BOND_STATE_CHANGED:
                int bondState = msg.arg1;
                // Only BOND_NONE ends the task. Any other state is logged and the task keeps
                // waiting with no error reported, but the message is still consumed.
                if (bondState == BluetoothDevice.BOND_NONE) {
                    mTaskCallback.onDone();
                } else {
                    mLogger.w(getTag(), "why receive MSG_ON_BOND_STATE_CHANGE with state " + bondState);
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
        return "RemoveBondTask";
    }
}
