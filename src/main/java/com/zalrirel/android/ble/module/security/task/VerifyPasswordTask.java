/*
 * Verifies a password against the device. It reads the admin password characteristic first. If a
 * password is stored there, the given password is checked against it; otherwise it is checked
 * through the super password characteristic. Either write is followed by a feature-state read at
 * step 5 that must show full access, so the path taken runs through steps 0, 4 and 5. A rejected
 * password is reported as VERIFY_PASSWORD_OLD_PASSWORD_ERROR and any other failure as
 * VERIFY_PASSWORD_FAIL.
 */
package com.zalrirel.android.ble.module.security.task;

import com.zalrirel.android.ble.module.base.task.AbstractCombinedTask;
import com.zalrirel.android.ble.profile.base.CharacteristicData;
import com.zalrirel.android.ble.profile.service.productinformation.FeatureStateData;
import com.zalrirel.android.ble.profile.service.productinformation.PasswordData;

public class VerifyPasswordTask extends AbstractCombinedTask {
    private String password;

    public VerifyPasswordTask(String password) {
        this.password = password;
    }

    @Override
    public void execute() {
        executeTask(new ReadAdminPasswordTask(), 0);
    }

    @Override
    public void onDone() {
        CharacteristicData readCharacteristicData;
        switch (mStep) {
            case 0:
                readCharacteristicData = ((ReadAdminPasswordTask) mCurrentTask).getResult();
                PasswordData passwordData = new PasswordData();
                passwordData.setBytes(readCharacteristicData.mDataBytes);
                // Both branches use COMMAND_VERIFY_PASSWORD and continue at step 4; only the
                // target characteristic differs.
                if (passwordData.hasPassword()) {
                    executeTask(new WriteAdminPasswordTask(PasswordData.COMMAND_VERIFY_PASSWORD, password), 4);
                } else {
                    executeTask(new WriteSuperPasswordTask(PasswordData.COMMAND_VERIFY_PASSWORD, password), 4);
                }
                break;
            case 1:
                executeTask(new ReadFeatureStateTask(), 2);
                break;
            case 2:
                readCharacteristicData = ((ReadFeatureStateTask) mCurrentTask).getResult();
                FeatureStateData featureStateData = new FeatureStateData();
                featureStateData.setBytes(readCharacteristicData.mDataBytes);
                if (featureStateData.isWrongPassword() || !featureStateData.isSuperAccessEnabled()) {
                    onError(TaskError.VERIFY_PASSWORD_OLD_PASSWORD_ERROR);
                    return;
                }
                executeTask(new SetPasswordTask(password), 3);
                break;
            case 3:
                mTaskCallback.onDone();
                break;
            case 4:
                executeTask(new ReadFeatureStateTask(), 5);
                break;
            case 5:
                readCharacteristicData = ((ReadFeatureStateTask) mCurrentTask).getResult();
                featureStateData = new FeatureStateData();
                featureStateData.setBytes(readCharacteristicData.mDataBytes);
                // A wrong-password flag or missing full access counts as a rejected password.
                // onError is called with mStep still 5, so the code goes through case 5 unchanged.
                if (featureStateData.isWrongPassword() || !featureStateData.isFullAccessEnabled()) {
                    onError(TaskError.VERIFY_PASSWORD_OLD_PASSWORD_ERROR);
                    return;
                }
                mTaskCallback.onDone();
                break;
        }
    }

    @Override
    public void onError(int taskError) {
        // The reported code depends on the step that failed. A failed admin password read at step
        // 0 or a failed verify write at step 4 becomes VERIFY_PASSWORD_FAIL.
        switch (mStep) {
            case 0:
            case 1:
                mTaskCallback.onError(TaskError.VERIFY_PASSWORD_FAIL);
                break;
            case 2:
                if (taskError == TaskError.VERIFY_PASSWORD_OLD_PASSWORD_ERROR) {
                    mTaskCallback.onError(taskError);
                } else {
                    mTaskCallback.onError(TaskError.VERIFY_PASSWORD_FAIL);
                }
                break;
            case 3:
                mTaskCallback.onError(TaskError.VERIFY_PASSWORD_FAIL);
                break;
            case 4:
                mTaskCallback.onError(TaskError.VERIFY_PASSWORD_FAIL);
                break;
            case 5:
                // Only the rejection found in onDone is passed on as is. A failed feature-state
                // read at this step becomes VERIFY_PASSWORD_FAIL.
                if (taskError == TaskError.VERIFY_PASSWORD_OLD_PASSWORD_ERROR) {
                    mTaskCallback.onError(taskError);
                } else {
                    mTaskCallback.onError(TaskError.VERIFY_PASSWORD_FAIL);
                }
                break;
        }
    }

    @Override
    protected String getTag() {
        return "VerifyPasswordTask";
    }
}
