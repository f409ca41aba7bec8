/*
 * Base for a BLE feature module: GATT callbacks, which may arrive on any thread, become Messages
 * posted to the module's Handler, so all handling runs on its Looper's thread. There each message
 * is offered first to the running Task and, if that task does not consume it, to
 * continueHandleMessage. Subclasses queue Tasks with addTask, and they run one at a time in FIFO
 * order; a Task's onDone or onError starts the next one. afterDeviceConnectAndDiscover must run
 * before tasks, since it supplies the context, GATT wrapper and callback each task receives, and
 * afterDeviceDisconnect and destroy clear that state.
 */
package com.zalrirel.android.ble.module.base;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalrirel.android.ble.base.Logger;
import com.zalrirel.android.ble.module.base.task.Task;
import com.zalrirel.android.ble.profile.base.CharacteristicData;
import com.zalrirel.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractModule implements Module, Task.Callback {
    /**
     * Message codes for the forwarded GATT events; the status or bond state travels in arg1 and
     * any payload in obj.
     */
    public static final int MSG_ON_BOND_STATE_CHANGED = 1000000;
    public static final int MSG_ON_CHARACTERISTIC_CHANGED = 1000001;
    public static final int MSG_ON_CHARACTERISTIC_READ = 1000002;
    public static final int MSG_ON_CHARACTERISTIC_WRITE = 1000003;
    public static final int MSG_ON_DESCRIPTOR_READ = 1000004;
    public static final int MSG_ON_DESCRIPTOR_WRITE = 1000005;
    /**
     * Pending tasks, oldest first; it is read and changed together with mCurrentTask only inside
     * methods synchronized on this module.
     */
    private List<Task> taskQueue = new ArrayList<Task>();
    private boolean quitLooperWhenDestroy;
    protected BluetoothGattWrapper mGatt;
    protected Logger mLogger;
    protected CallbackWrapper mModuleCallback;
    private Context context;
    /**
     * Result of compatible(), computed once per connection in afterDeviceConnectAndDiscover and
     * then reused for every task.
     */
    private boolean deviceCompatible;
    protected HandlerExt mHandler;
    /**
     * Non-null while a task is running; a queued task starts only once this has been cleared.
     */
    protected Task mCurrentTask;

    public AbstractModule(Looper looper, boolean quitLooperWhenDestroy) {
        mHandler = new HandlerExt(looper);
        this.quitLooperWhenDestroy = quitLooperWhenDestroy;
        // getLogger runs while the base constructor runs, so a subclass override sees its own
        // fields before their initializers have run.
        mLogger = getLogger();
    }

    @Override
    public void beforeDeviceConnect(Context context, BluetoothDevice device, Module.Callback callback) {
        mLogger.d(getTag(), "beforeDeviceConnect(., " + callback + ")");
        // By default the connection is allowed at once, and -1 is passed as the error alongside
        // success.
        callback.onBeforeDeviceConnectActionDone(true, -1);
    }

    @Override
    public void afterDeviceConnectAndDiscover(Context context, BluetoothGatt gatt, Module.Callback callback) {
        mLogger.d(getTag(), "afterDeviceConnectAndDiscover(...)");
        this.context = context;
        // A new wrapper per connection; it logs through this module's logger, so enableLog governs
        // its output too.
        this.mGatt = new BluetoothGattWrapper(gatt);
        this.mGatt.initLogger(mLogger);
        this.mModuleCallback = new CallbackWrapper(callback);
        // Evaluated after mGatt is set, so compatible() can look at the discovered services
        // through it.
        deviceCompatible = compatible();
    }

    @Override
    public boolean isCompatible() {
        mLogger.d(getTag(), "isCompatible()");
        mLogger.d(getTag(), "isCompatible() returns " + deviceCompatible);
        return deviceCompatible;
    }

    @Override
    public synchronized void afterDeviceDisconnect() {
        mLogger.d(getTag(), "afterDeviceDisconnect()");
        // Pending tasks are discarded, the running one is cancelled, and the per-connection
        // references are released; tasks added later need a new afterDeviceConnectAndDiscover
        // first.
        taskQueue.clear();
        if (mCurrentTask != null) {
            mCurrentTask.cancel();
            mCurrentTask = null;
        }
        context = null;
        mGatt = null;
        mModuleCallback = null;
    }

    @Override
    public void destroy() {
        mLogger.d(getTag(), "destroy()");
        afterDeviceDisconnect();
        if (quitLooperWhenDestroy) {
            // Looper.quit ends the loop and discards messages still pending; this happens only
            // when the constructor was told this module owns the looper.
            mHandler.getLooper().quit();
        }
    }

    @Override
    public void enableLog() {
        mLogger.enableLog();
    }

    private synchronized void handleModuleMessage(Message message) {
        mLogger.d(getTag(), "handleMessage(" + message + ")");
        // The running task gets first refusal; anything it does not consume, and every message
        // when no task runs, goes to the subclass.
        if (mCurrentTask == null || !mCurrentTask.consumeMessage(message)) {
            continueHandleMessage(message);
        }
    }

    protected abstract void continueHandleMessage(Message message);

    protected synchronized void addTask(Task task) {
        mLogger.d(getTag(), "addTask(" + task + ")");
        taskQueue.add(task);
        // Starts the task at once if nothing else is running; otherwise it waits until the current
        // task finishes.
        executeTaskIfPossible();
    }

    private synchronized void executeTaskIfPossible() {
        mLogger.d(getTag(), "executeTaskIfPossible()");
        if (mCurrentTask == null && taskQueue.size() > 0) {
            // The oldest queued task runs first, and init must come before execute so the task
            // already has the handler, GATT wrapper and this callback.
            mCurrentTask = taskQueue.remove(0);
            mCurrentTask.init(context, mHandler, mGatt, this);
            mCurrentTask.initLogger(mLogger);
            mLogger.d(getTag(), "execute task " + mCurrentTask);
            // On an incompatible device every queued task gets one MODULE_INCOMPATIBLE update and
            // is dropped. The recursion through removeCurrentTaskAndContinue drains the whole
            // queue, which works because synchronized locks are reentrant.
            if (deviceCompatible) {
                mCurrentTask.execute();
            } else {
                mModuleCallback.onUpdate(UpdateType.ERROR, Error.MODULE_INCOMPATIBLE, null);
                removeCurrentTaskAndContinue();
            }
        } else if (mCurrentTask != null) {
            mLogger.d(getTag(), "Task(" + mCurrentTask + ") is on going");
        } else {
            mLogger.d(getTag(), "There's no task in the list");
        }
    }

    @Override
    public void onDone() {
        mLogger.d(getTag(), "onDone()");
        removeCurrentTaskAndContinue();
    }

    private synchronized void removeCurrentTaskAndContinue() {
        mLogger.d(getTag(), "removeCurrentTaskAndContinue()");
        // Clearing mCurrentTask before calling executeTaskIfPossible is what lets the next queued
        // task start.
        mCurrentTask = null;
        executeTaskIfPossible();
    }

    @Override
    public void onError(int taskError) {
        mLogger.d(getTag(), "onError(" + taskError + ")");
        // The task's error code is only logged; the queue then advances exactly as it does after
        // success.
        removeCurrentTaskAndContinue();
    }

    @Override
    public void onBondStateChanged(int bondState) {
        mLogger.d(getTag(), "onBondStateChanged(" + bondState + ")");
        // The event is posted rather than handled inline, so it is processed on the handler's
        // thread, in order with the other events.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_BOND_STATE_CHANGED, bondState, -1));
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        mLogger.d(getTag(), "onCharacteristicChanged(., " + characteristic.getUuid() + ", " + Utils.toHexString(characteristic.getValue()) + ")");
        // The service UUID, characteristic UUID and value are read here, when the callback fires,
        // and carried in obj.
        CharacteristicData characteristicData = new CharacteristicData(characteristic.getService().getUuid(), characteristic.getUuid(), characteristic.getValue());
        mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_CHARACTERISTIC_CHANGED, characteristicData));
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        mLogger.d(getTag(), "onCharacteristicRead(., " + characteristic.getUuid() + ", " + Utils.toHexString(characteristic.getValue()) + ", " + status + ")");
        CharacteristicData characteristicData = new CharacteristicData(characteristic.getService().getUuid(), characteristic.getUuid(), characteristic.getValue());
        // arg1 carries the GATT status; arg2 is unused and set to -1.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_CHARACTERISTIC_READ, status, -1, characteristicData));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        mLogger.d(getTag(), "onCharacteristicWrite(., " + characteristic.getUuid() + ", " + Utils.toHexString(characteristic.getValue()) + ", " + status + ")");
        CharacteristicData characteristicData = new CharacteristicData(characteristic.getService().getUuid(), characteristic.getUuid(), characteristic.getValue());
        mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_CHARACTERISTIC_WRITE, status, -1, characteristicData));
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        mLogger.d(getTag(), "onDescriptorRead(., " + descriptor.getCharacteristic().getUuid() + ", " + descriptor.getUuid() + ", " + status + ")");
        // The descriptor object itself is posted, so the handler reads its state when the message
        // is processed.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_DESCRIPTOR_READ, status, -1, descriptor));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        mLogger.d(getTag(), "onDescriptorWrite(., " + descriptor.getCharacteristic().getUuid() + ", " + descriptor.getUuid() + ", " + status + ")");
        mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_DESCRIPTOR_WRITE, status, -1, descriptor));
    }

    protected abstract String getTag();

    protected abstract Logger getLogger();

    protected abstract boolean compatible();

    public class HandlerExt extends Handler {

        public HandlerExt(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message sent to this handler, including a subclass's own, goes through the
            // task-first dispatch.
            AbstractModule.this.handleModuleMessage(msg);
        }
    }

    /**
     * Forwards module results to the Module.Callback given at connect time and logs each call.
     */
    public class CallbackWrapper {
        private Module.Callback callback;

        public CallbackWrapper(Module.Callback callback) {
            this.callback = callback;
        }

        public void onPreDeviceConnectActionDone(boolean success, int error) {
            mLogger.d(getTag(), "onPreDeviceConnectActionDone(" + success + ", " + error + ")");
            // The pre-connect result is forwarded as onBeforeDeviceConnectActionDone.
            this.callback.onBeforeDeviceConnectActionDone(success, error);
        }

        public void onUpdate(int updateType, int updateContent, Object additionalContent) {
            mLogger.d(getTag(), "onUpdate(" + updateType + ", " + updateContent + ", " + additionalContent + ")");
            this.callback.onUpdate(updateType, updateContent, additionalContent);
        }
    }
}
