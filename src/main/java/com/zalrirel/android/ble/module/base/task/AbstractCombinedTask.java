/*
 * Runs child tasks one at a time as a single task: it becomes each child's callback, shares its
 * context, handler, GATT wrapper and logger with it, and forwards handler messages to the current
 * child.
 */
package com.zalrirel.android.ble.module.base.task;

import android.os.Message;

public abstract class AbstractCombinedTask extends AbstractTask implements Task.Callback {
    protected Task mCurrentTask;
    protected int mStep = -1;

    protected void executeTask(Task task, int step) {
        mLogger.d(getTag(), "executeTask(" + task + ", " + step + ")");
        task.init(mContext, mHandler, mGatt, this);
        task.initLogger(mLogger);
        mCurrentTask = task;
        // Set before execute, since a child that fails at once calls back synchronously and the
        // subclass must already see this step.
        mStep = step;
        mCurrentTask.execute();
    }

    @Override
    public boolean consumeMessage(Message message) {
        mLogger.d(getTag(), "consumeMessage(" + message + ")");
        boolean consumeMessage = mCurrentTask.consumeMessage(message);
        mLogger.d(getTag(), "consumeMessage() returns " + consumeMessage);
        return consumeMessage;
    }

    @Override
    public void cancel() {
        mLogger.d(getTag(), "cancel()");
        if (mCurrentTask != null) {
            mCurrentTask.cancel();
            mCurrentTask = null;
        }
        mStep = -1;
    }
}
