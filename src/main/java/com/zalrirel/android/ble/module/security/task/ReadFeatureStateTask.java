/*
 * Reads the feature state characteristic of the product information service through
 * AbstractReadCharacteristicTask, failing with READ_FEATURE_STATE_FAIL. The combined tasks decode
 * getResult with FeatureStateData to check the password and access flags.
 */
package com.zalrirel.android.ble.module.security.task;

import com.zalrirel.android.ble.module.base.task.AbstractReadCharacteristicTask;
import com.zalrirel.android.ble.profile.service.productinformation.FeatureStateCharacteristic;
import com.zalrirel.android.ble.profile.service.productinformation.ProductInformationService;

public class ReadFeatureStateTask extends AbstractReadCharacteristicTask {
    public ReadFeatureStateTask() {
        super(ProductInformationService.sUuid,
                FeatureStateCharacteristic.sUuid,
                TaskError.READ_FEATURE_STATE_FAIL);
    }

    @Override
    protected String getTag() {
        return "ReadFeatureStateTask";
    }
}
