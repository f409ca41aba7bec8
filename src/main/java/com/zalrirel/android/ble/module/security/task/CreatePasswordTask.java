/*
 * Creates the first password on the device by running a single SetPasswordTask and renaming its
 * failure codes to the CREATE_PASSWORD_* codes. Messages are forwarded to the running subtask.
 */
package com.zalrirel.android.ble.module.security.task;

import android.os.Message;

import com.zalrirel.android.ble.module.base.task.AbstractCombinedTask;

public class CreatePasswordTask extends AbstractCombinedTask {
    private String password;

    public CreatePasswordTask(String password) {
        this.password = password;
    }

    @Override
    public void execute() {
        executeTask(new SetPasswordTask(password), 0);
    }

    @Override
    public boolean consumeMessage(Message msg) {
        // Forwards to the subtask started in execute, so this relies on execute having run first.
        return mCurrentTask.consumeMessage(msg);
    }

    @Override
    protected String getTag() {
        return "CreatePasswordTask";
    }

    @Override
    public void onDone() {
        mTaskCallback.onDone();
    }

    @Override
    public void onError(int taskError) {
        // Only the two SetPasswordTask codes are renamed; any other code reaches the callback
        // unchanged.
        switch (taskError) {
            case TaskError.SET_PASSWORD_FAIL:
                taskError = TaskError.CREATE_PASSWORD_FAIL;
                break;
            case TaskError.SET_PASSWORD_FAIL_PARTIALLY:
                taskError = TaskError.CREATE_PASSWORD_FAIL_PARTIALLY;
                break;
        }
        mTaskCallback.onError(taskError);
    }
}
