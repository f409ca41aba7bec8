/*
 * Writes a feature-state value that closes engineer mode to the feature state characteristic of
 * the product information service. AbstractWriteCharacteristicTask performs the write, taking the
 * payload from getCharacteristicData and the failure code from getTaskError.
 */
package com.zalrirel.android.ble.module.security.task;

import com.zalrirel.android.ble.module.base.task.AbstractWriteCharacteristicTask;
import com.zalrirel.android.ble.profile.base.CharacteristicData;
import com.zalrirel.android.ble.profile.service.productinformation.FeatureStateCharacteristic;
import com.zalrirel.android.ble.profile.service.productinformation.FeatureStateData;
import com.zalrirel.android.ble.profile.service.productinformation.ProductInformationService;

public class CloseEngineerModeTask extends AbstractWriteCharacteristicTask {
    @Override
    protected String getTag() {
        return "CloseEngineerModeTask";
    }

    @Override
    protected CharacteristicData getCharacteristicData() {
        // The payload is built fresh from a new FeatureStateData on each call.
        FeatureStateData featureStateData = new FeatureStateData();
        featureStateData.setCloseEngineerModeValue();
        return new CharacteristicData(ProductInformationService.sUuid, FeatureStateCharacteristic.sUuid, featureStateData.getBytes());
    }

    @Override
    protected int getTaskError() {
        return TaskError.CLOSE_ENGINEER_MODE_FAIL;
    }
}
