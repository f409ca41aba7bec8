/*
 * Changes the device password by chaining subtasks. It makes sure a bond exists, verifies the old
 * password by writing it to the super password characteristic, and reads the feature state to
 * confirm the device accepted it. It then runs SetPasswordTask with the new password. The step
 * number given to executeTask is the value onDone and onError switch on through mStep, so each
 * completion starts the next subtask. Failures from every step are turned into CHANGE_PASSWORD_*
 * codes before they reach mTaskCallback.
 */
package com.zalrirel.android.ble.module.security.task;

import com.zalrirel.android.ble.module.base.task.AbstractCombinedTask;
import com.zalrirel.android.ble.profile.base.CharacteristicData;
import com.zalrirel.android.ble.profile.service.productinformation.FeatureStateData;
import com.zalrirel.android.ble.profile.service.productinformation.PasswordData;

public class ChangePasswordTask extends AbstractCombinedTask {
    private String oldPassword;
    private String newPassword;

    public ChangePasswordTask(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public void execute() {
        executeTask(new CreateBondTask(), 0);
    }

    @Override
    public void onDone() {
        switch (mStep) {
            case 0:
                executeTask(new WriteSuperPasswordTask(PasswordData.COMMAND_VERIFY_PASSWORD, oldPassword), 1);
                break;
            case 1:
                executeTask(new ReadFeatureStateTask(), 2);
                break;
            case 2:
                // Step 2 runs only after the read started at step 1 has completed, so mCurrentTask
                // is that ReadFeatureStateTask and the cast holds.
                CharacteristicData readCharacteristicData = ((ReadFeatureStateTask) mCurrentTask).getResult();
                FeatureStateData featureStateData = new FeatureStateData();
                featureStateData.setBytes(readCharacteristicData.mDataBytes);
                // A wrong-password flag or missing super access means the old password was
                // rejected. onError is called directly while mStep is still 2, so it lands in case
                // 2 below and this code is passed on unchanged.
                if (featureStateData.isWrongPassword() || !featureStateData.isSuperAccessEnabled()) {
                    onError(TaskError.CHANGE_PASSWORD_OLD_PASSWORD_ERROR);
                    return;
                }
                executeTask(new SetPasswordTask(newPassword), 3);
                break;
            case 3:
                mTaskCallback.onDone();
                break;
        }
    }

    @Override
    public void onError(int taskError) {
        // The reported code depends on the step that failed, not only on the incoming code. Bond
        // or verify-write failures at steps 0 and 1 both become CHANGE_PASSWORD_FAIL.
        switch (mStep) {
            case 0:
                mTaskCallback.onError(TaskError.CHANGE_PASSWORD_FAIL);
                break;
            case 1:
                mTaskCallback.onError(TaskError.CHANGE_PASSWORD_FAIL);
                break;
            case 2:
                if (taskError == TaskError.CHANGE_PASSWORD_OLD_PASSWORD_ERROR) {
                    mTaskCallback.onError(taskError);
                } else {
                    mTaskCallback.onError(TaskError.CHANGE_PASSWORD_FAIL);
                }
                break;
            case 3:
                // SetPasswordTask's partial code becomes CHANGE_PASSWORD_FAIL_PARTIALLY. Every
                // other failure of the new-password step becomes CHANGE_PASSWORD_FAIL.
                if (taskError == TaskError.SET_PASSWORD_FAIL_PARTIALLY) {
                    mTaskCallback.onError(TaskError.CHANGE_PASSWORD_FAIL_PARTIALLY);
                } else {
                    mTaskCallback.onError(TaskError.CHANGE_PASSWORD_FAIL);
                }
                break;
        }
    }

    @Override
    protected String getTag() {
        return "ChangePasswordTask";
    }
}
