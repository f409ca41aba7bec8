/*
 * Reads the device name characteristic of the product information service and decodes it to a
 * String with StringData. AbstractReadCharacteristicTask handles the read and its failure code
 * READ_NAME_FAIL.
 */
package com.zalrirel.android.ble.module.security.task;

import com.zalrirel.android.ble.module.base.task.AbstractReadCharacteristicTask;
import com.zalrirel.android.ble.profile.base.CharacteristicData;
import com.zalrirel.android.ble.profile.base.StringData;
import com.zalrirel.android.ble.profile.service.productinformation.DeviceNameCharacteristic;
import com.zalrirel.android.ble.profile.service.productinformation.ProductInformationService;

public class ReadNameTask extends AbstractReadCharacteristicTask {
    private static final String tag = "ReadNameTask";

    public ReadNameTask() {
        super(ProductInformationService.sUuid,
                DeviceNameCharacteristic.sUuid,
                TaskError.READ_NAME_FAIL);
    }

    @Override
    protected String getTag() {
        return tag;
    }

    /**
     * Decodes the bytes held in getResult, so call it after the task has reported done. Each call
     * builds a new StringData.
     */
    public String getName() {
        CharacteristicData readCharacteristicData = getResult();
        StringData dataFormat = new StringData();
        dataFormat.setBytes(readCharacteristicData.mDataBytes);
        return dataFormat.getValue();
    }
}
