/*
 * Reads the feature state characteristic once and records whether the device reports engineer
 * mode. Callers read the result through isEngineerMode after the task is done; until then it stays
 * false.
 */
package com.zalrirel.android.ble.module.security.task;

import com.zalrirel.android.ble.module.base.task.AbstractCombinedTask;
import com.zalrirel.android.ble.profile.base.CharacteristicData;
import com.zalrirel.android.ble.profile.service.productinformation.FeatureStateData;

public class QueryEngineerModeTask extends AbstractCombinedTask {
    private boolean engineerMode;

    @Override
    public void execute() {
        executeTask(new ReadFeatureStateTask(), 0);
    }

    @Override
    public void onDone() {
        // There is only one subtask, so onDone needs no step check: mCurrentTask is the
        // ReadFeatureStateTask started in execute.
        CharacteristicData readCharacteristicData = ((ReadFeatureStateTask) mCurrentTask).getResult();
        FeatureStateData featureStateData = new FeatureStateData();
        featureStateData.setBytes(readCharacteristicData.mDataBytes);
        engineerMode = featureStateData.isEngineerMode();
        mTaskCallback.onDone();
    }

    @Override
    public void onError(int taskError) {
        // Failures are passed on with the subtask's own code rather than a query-specific one.
        mTaskCallback.onError(taskError);
    }

    @Override
    protected String getTag() {
        return "QueryEngineerModeTask";
    }

    public boolean isEngineerMode() {
        return engineerMode;
    }
}
