/*
 * Holds the context, handler, GATT wrapper, callback and logger that tasks use; init must run
 * before execute, as these fields are null until then.
 */
package com.zalrirel.android.ble.module.base.task;

import android.content.Context;
import android.os.Handler;

import com.zalrirel.android.ble.base.Logger;
import com.zalrirel.android.ble.module.base.BluetoothGattWrapper;

public abstract class AbstractTask implements Task {
    protected Context mContext;
    protected Handler mHandler;
    protected BluetoothGattWrapper mGatt;
    protected Callback mTaskCallback;

    /**
     * Created during construction, so getTag runs before subclass fields are set and must not read
     * them.
     */
    protected Logger mLogger = new Logger(getTag());

    @Override
    public void init(Context context, Handler handler, BluetoothGattWrapper gatt, Callback taskCallback) {
        mContext = context;
        mHandler = handler;
        mGatt = gatt;
        mTaskCallback = taskCallback;
    }

    @Override
    public void initLogger(Logger logger) {
        mLogger = logger;
    }

    protected abstract String getTag();
}
