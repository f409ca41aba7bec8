/*
 * Defines the task lifecycle: init, optionally initLogger, then execute; handler messages go to
 * consumeMessage, true meaning handled, until the task reports onDone or onError.
 */
package com.zalrirel.android.ble.module.base.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalrirel.android.ble.base.Logger;
import com.zalrirel.android.ble.module.base.BluetoothGattWrapper;

public interface Task {

    void init(Context context, Handler handler, BluetoothGattWrapper gatt, Callback taskCallback);

    void execute();

    boolean consumeMessage(Message message);

    void cancel();

    void initLogger(Logger logger);

    interface Callback {
        void onDone();

        void onError(int taskError);
    }
}
