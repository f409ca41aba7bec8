/*
 * Reads the admin password characteristic of the product information service.
 * AbstractReadCharacteristicTask performs the read, reports READ_ADMIN_PASSWORD_FAIL on failure
 * and exposes the raw bytes through getResult, which VerifyPasswordTask decodes with PasswordData.
 */
package com.zalrirel.android.ble.module.security.task;

import com.zalrirel.android.ble.module.base.task.AbstractReadCharacteristicTask;
import com.zalrirel.android.ble.profile.service.productinformation.AdminPasswordCharacteristic;
import com.zalrirel.android.ble.profile.service.productinformation.ProductInformationService;

public class ReadAdminPasswordTask extends AbstractReadCharacteristicTask {
    public ReadAdminPasswordTask() {
        super(ProductInformationService.sUuid,
                AdminPasswordCharacteristic.sUuid,
                TaskError.READ_ADMIN_PASSWORD_FAIL);
    }

    @Override
    protected String getTag() {
        return "ReadAdminPasswordTask";
    }
}
