/*
 * Carries an outgoing password command and an incoming has-password flag. setPassword stores the
 * command type and the password. getBytes then encodes them as one command byte followed by the
 * password bytes in the default charset. setBytes reads the one-byte reply into mHasPassword,
 * which hasPassword returns.
 */
package com.zalrirel.android.ble.profile.service.productinformation;

import com.zalrirel.android.ble.profile.base.AbstractData;

public class PasswordData extends AbstractData {

    /**
     * Password length bounds published for callers; nothing in this class checks them.
     */
    public static final int   MIN_LENGTH          = 8;

    public static final int   MAX_LENGTH          = 16;

    public static final int   COMMAND_VERIFY_PASSWORD = 0x00;

    public static final int   COMMAND_SET_PASSWORD = 0x02;

    protected boolean         mHasPassword;

    private String    password;

    /**
     * -1 means no command has been chosen yet. getBytes throws until setPassword supplies one of
     * the two known commands.
     */
    private int commandType = -1;

    @Override
    public void setBytes(byte[] bytes) {
        if (null == bytes) {
            throw new RuntimeException("null data");
        }
        if (1 != bytes.length) {
            throw new RuntimeException("wrong data length");
        }
        // Any nonzero byte counts as having a password.
        mHasPassword = bytes[0] == 0x00 ? false : true;
    }

    @Override
    public byte[] getBytes() {
        switch (commandType) {
        case COMMAND_VERIFY_PASSWORD:
        case COMMAND_SET_PASSWORD:
            return encodeCommand(commandType, password);
        default:
            break;
        }
        throw new RuntimeException();
    }

    // command byte followed by the password bytes
    private byte[] encodeCommand(int command, String password) {
        byte[] passwordBytes = password.getBytes();
        // The array is one byte longer than the password. For example, COMMAND_SET_PASSWORD with
        // an 8-byte password gives 9 bytes starting with 0x02.
        byte[] commandBytes = new byte[passwordBytes.length + 1];
        commandBytes[0] = (byte) command;
        System.arraycopy(passwordBytes, 0, commandBytes, 1, passwordBytes.length);
        return commandBytes;
    }

    public void setPassword(int command, String password) {
        this.commandType = command;
        this.password = password;
    }

    public boolean hasPassword() {
        return mHasPassword;
    }

}
