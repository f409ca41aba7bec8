/*
 * Writes a new device name to the device name characteristic of the product information service,
 * encoding it with StringData. AbstractWriteCharacteristicTask performs the write and reports
 * WRITE_NAME_FAIL on failure.
 */
package com.zalrirel.android.ble.module.security.task;

import com.zalrirel.android.ble.module.base.task.AbstractWriteCharacteristicTask;
import com.zalrirel.android.ble.profile.base.CharacteristicData;
import com.zalrirel.android.ble.profile.base.StringData;
import com.zalrirel.android.ble.profile.service.productinformation.DeviceNameCharacteristic;
import com.zalrirel.android.ble.profile.service.productinformation.ProductInformationService;

public class WriteNameTask extends AbstractWriteCharacteristicTask {
    private String name;

    public WriteNameTask(String name) {
        this.name = name;
    }

    @Override
    protected String getTag() {
        return "WriteNameTask";
    }

    @Override
    protected CharacteristicData getCharacteristicData() {
        // The name is encoded fresh on each call from the value given to the constructor.
        StringData dataFormat = new StringData();
        dataFormat.setValue(name);
        return new CharacteristicData(
                ProductInformationService.sUuid,
                DeviceNameCharacteristic.sUuid,
                dataFormat.getBytes()
        );
    }

    @Override
    protected int getTaskError() {
        return TaskError.WRITE_NAME_FAIL;
    }

    /**
     * Decodes the bytes held in getResult back to a String with StringData, so it is meant for use
     * after the task has completed.
     */
    public String getName() {
        CharacteristicData resultData = getResult();
        StringData dataFormat = new StringData();
        dataFormat.setBytes(resultData.mDataBytes);
        return dataFormat.getValue();
    }
}
