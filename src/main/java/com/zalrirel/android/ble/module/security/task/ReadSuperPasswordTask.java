/*
 * Reads the super password characteristic of the product information service through
 * AbstractReadCharacteristicTask, failing with READ_SUPER_PASSWORD_FAIL. CheckAuthenticationTask
 * decodes the result with PasswordData to see whether a password is stored.
 */
package com.zalrirel.android.ble.module.security.task;

import com.zalrirel.android.ble.module.base.task.AbstractReadCharacteristicTask;
import com.zalrirel.android.ble.profile.service.productinformation.ProductInformationService;
import com.zalrirel.android.ble.profile.service.productinformation.SuperPasswordCharacteristic;

public class ReadSuperPasswordTask extends AbstractReadCharacteristicTask {
    public ReadSuperPasswordTask() {
        super(
                ProductInformationService.sUuid,
                SuperPasswordCharacteristic.sUuid,
                TaskError.READ_SUPER_PASSWORD_FAIL
        );
    }

    @Override
    protected String getTag() {
        return "ReadSuperPasswordTask";
    }
}
