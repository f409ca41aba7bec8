/*
 * Writes a password command to the admin password characteristic of the product information
 * service. The command, such as COMMAND_SET_PASSWORD or COMMAND_VERIFY_PASSWORD, and the password
 * are held until the write runs, then packed together by PasswordData.
 * AbstractWriteCharacteristicTask sends the bytes and reports WRITE_ADMIN_PASSWORD_FAIL on
 * failure. SetPasswordTask uses it to set a password and VerifyPasswordTask to check one.
 */
package com.zalrirel.android.ble.module.security.task;

import com.zalrirel.android.ble.module.base.task.AbstractWriteCharacteristicTask;
import com.zalrirel.android.ble.profile.base.CharacteristicData;
import com.zalrirel.android.ble.profile.service.productinformation.AdminPasswordCharacteristic;
import com.zalrirel.android.ble.profile.service.productinformation.PasswordData;
import com.zalrirel.android.ble.profile.service.productinformation.ProductInformationService;

public class WriteAdminPasswordTask extends AbstractWriteCharacteristicTask {
    private int command;
    private String password;

    public WriteAdminPasswordTask(int command, String password) {
        this.command = command;
        this.password = password;
    }

    @Override
    protected String getTag() {
        return "WriteAdminPasswordTask";
    }

    @Override
    protected CharacteristicData getCharacteristicData() {
        // A new PasswordData is packed on each call from the command and password given to the
        // constructor.
        PasswordData passwordData = new PasswordData();
        passwordData.setPassword(command, password);
        return new CharacteristicData(
                ProductInformationService.sUuid,
                AdminPasswordCharacteristic.sUuid,
                passwordData.getBytes()
        );
    }

    @Override
    protected int getTaskError() {
        return TaskError.WRITE_ADMIN_PASSWORD_FAIL;
    }
}
