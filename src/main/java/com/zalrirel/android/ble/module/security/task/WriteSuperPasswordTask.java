/*
 * Writes a password command to the super password characteristic of the product information
 * service, packing the command and password with PasswordData when the write runs.
 * AbstractWriteCharacteristicTask sends the bytes and reports WRITE_SUPER_PASSWORD_FAIL on
 * failure. ChangePasswordTask uses it to verify the old password, SetPasswordTask to set a new
 * one, and VerifyPasswordTask when no admin password is stored.
 */
package com.zalrirel.android.ble.module.security.task;

import com.zalrirel.android.ble.module.base.task.AbstractWriteCharacteristicTask;
import com.zalrirel.android.ble.profile.base.CharacteristicData;
import com.zalrirel.android.ble.profile.service.productinformation.PasswordData;
import com.zalrirel.android.ble.profile.service.productinformation.ProductInformationService;
import com.zalrirel.android.ble.profile.service.productinformation.SuperPasswordCharacteristic;

public class WriteSuperPasswordTask extends AbstractWriteCharacteristicTask {
    private int command;
    private String password;

    public WriteSuperPasswordTask(int command, String password) {
        this.command = command;
        this.password = password;
    }

    @Override
    protected String getTag() {
        return "WriteSuperPasswordTask";
    }

    @Override
    protected CharacteristicData getCharacteristicData() {
        // A new PasswordData is packed on each call from the command and password given to the
        // constructor.
        PasswordData passwordData = new PasswordData();
        passwordData.setPassword(command, password);
        return new CharacteristicData(
                ProductInformationService.sUuid,
                SuperPasswordCharacteristic.sUuid,
                passwordData.getBytes()
        );
    }

    @Override
    protected int getTaskError() {
        return TaskError.WRITE_SUPER_PASSWORD_FAIL;
    }
}
