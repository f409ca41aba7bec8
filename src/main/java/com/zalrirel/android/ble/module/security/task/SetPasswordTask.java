/*
 * Sets a password in two stages, each a write followed by a feature-state read that checks the
 * device accepted it. The first stage writes the super password characteristic and must yield
 * super access; the second writes the admin password characteristic and must yield full access.
 * Both writes use COMMAND_SET_PASSWORD. Once the super password is confirmed, later failures are
 * reported as SET_PASSWORD_FAIL_PARTIALLY, so the caller can tell the first stage went through.
 */
package com.zalrirel.android.ble.module.security.task;

import com.zalrirel.android.ble.module.base.task.AbstractCombinedTask;
import com.zalrirel.android.ble.profile.base.CharacteristicData;
import com.zalrirel.android.ble.profile.service.productinformation.FeatureStateData;
import com.zalrirel.android.ble.profile.service.productinformation.PasswordData;

public class SetPasswordTask extends AbstractCombinedTask {
    private String password;

    public SetPasswordTask(String password) {
        this.password = password;
    }

    @Override
    public void execute() {
        executeTask(new WriteSuperPasswordTask(PasswordData.COMMAND_SET_PASSWORD, password), 0);
    }

    @Override
    public void onDone() {
        switch (mStep) {
            case 0:
                executeTask(new ReadFeatureStateTask(), 1);
                break;
            case 1:
                CharacteristicData readCharacteristicData = ((ReadFeatureStateTask) mCurrentTask).getResult();
                FeatureStateData featureStateData = new FeatureStateData();
                featureStateData.setBytes(readCharacteristicData.mDataBytes);
                // After the super password write, the device must show super access and no
                // wrong-password flag. Otherwise onError runs with mStep still 1.
                if (featureStateData.isWrongPassword() || !featureStateData.isSuperAccessEnabled()) {
                    onError(TaskError.WRITE_SUPER_PASSWORD_FAIL);
                    return;
                }
                executeTask(new WriteAdminPasswordTask(PasswordData.COMMAND_SET_PASSWORD, password), 2);
                break;
            case 2:
                executeTask(new ReadFeatureStateTask(), 3);
                break;
            case 3:
                readCharacteristicData = ((ReadFeatureStateTask) mCurrentTask).getResult();
                featureStateData = new FeatureStateData();
                featureStateData.setBytes(readCharacteristicData.mDataBytes);
                // The second check requires full access rather than super access, again with no
                // wrong-password flag. Otherwise onError runs with mStep still 3.
                if (featureStateData.isWrongPassword() || !featureStateData.isFullAccessEnabled()) {
                    onError(TaskError.WRITE_ADMIN_PASSWORD_FAIL);
                    return;
                }
                mTaskCallback.onDone();
                break;
        }
    }

    @Override
    public void onError(int taskError) {
        // A failure at step 0 means nothing was confirmed yet, so it becomes SET_PASSWORD_FAIL.
        switch (mStep) {
            case 0:
                mTaskCallback.onError(TaskError.SET_PASSWORD_FAIL);
                break;
            case 1:
                // At step 1, only the rejection found by the check in onDone counts as a full
                // failure. Any other code here becomes SET_PASSWORD_FAIL_PARTIALLY.
                if (taskError == TaskError.WRITE_SUPER_PASSWORD_FAIL) {
                    mTaskCallback.onError(TaskError.SET_PASSWORD_FAIL);
                } else {
                    mTaskCallback.onError(TaskError.SET_PASSWORD_FAIL_PARTIALLY);
                }
                break;
            case 2:
            // Steps 2 and 3 come after the super password was confirmed, so every failure there is
            // partial.
            case 3:
                mTaskCallback.onError(TaskError.SET_PASSWORD_FAIL_PARTIALLY);
                break;
        }
    }

    @Override
    protected String getTag() {
        return "SetPasswordTask";
    }
}
