/*
 * Works out what authentication the connected device needs. It reads the feature state, and if
 * full access is already enabled it stops there with authenticated set. Otherwise it bonds and
 * reads the super password characteristic to decide whether a password must be created or
 * verified. The three flags start false and are read through the getters once mTaskCallback.onDone
 * has fired; on a successful run exactly one of them is true.
 */
package com.zalrirel.android.ble.module.security.task;

import com.zalrirel.android.ble.module.base.task.AbstractCombinedTask;
import com.zalrirel.android.ble.profile.base.CharacteristicData;
import com.zalrirel.android.ble.profile.service.productinformation.FeatureStateData;
import com.zalrirel.android.ble.profile.service.productinformation.PasswordData;

public class CheckAuthenticationTask extends AbstractCombinedTask {
    private boolean authenticated;
    private boolean needCreate;
    private boolean needVerify;

    @Override
    public void execute() {
        executeTask(new ReadFeatureStateTask(), 0);
    }

    @Override
    protected String getTag() {
        return "CheckAuthenticationTask";
    }

    @Override
    public void onDone() {
        switch (mStep) {
            case 0:
                CharacteristicData readFeatureStateData = ((ReadFeatureStateTask) mCurrentTask).getResult();
                FeatureStateData featureStateData = new FeatureStateData();
                featureStateData.setBytes(readFeatureStateData.mDataBytes);
                // Full access means no bond or password step is needed, so the remaining subtasks
                // are skipped.
                if (featureStateData.isFullAccessEnabled()) {
                    authenticated = true;
                    mTaskCallback.onDone();
                } else {
                    executeTask(new CreateBondTask(), 1);
                }
                break;
            case 1:
                executeTask(new ReadSuperPasswordTask(), 2);
                break;
            case 2:
                CharacteristicData readCharacteristicData = ((ReadSuperPasswordTask) mCurrentTask).getResult();
                PasswordData passwordData = new PasswordData();
                passwordData.setBytes(readCharacteristicData.mDataBytes);
                // A stored password means the caller must verify it; if none is stored, one must
                // be created.
                if (passwordData.hasPassword()) {
                    needVerify = true;
                } else {
                    needCreate = true;
                }
                mTaskCallback.onDone();
                break;
        }
    }

    @Override
    public void onError(int taskError) {
        // Every failure, whichever step it came from, is reported as CHECK_AUTHENTICATION_FAIL, so
        // the subtask's own code is not passed on.
        mTaskCallback.onError(TaskError.CHECK_AUTHENTICATION_FAIL);
    }

    public boolean hasAuthentication() {
        return authenticated;
    }

    public boolean needCreatePassword() {
        return needCreate;
    }

    public boolean needVerifyPassword() {
        return needVerify;
    }
}
