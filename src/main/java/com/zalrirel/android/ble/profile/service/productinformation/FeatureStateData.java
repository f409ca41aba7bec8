/*
 * Reads status flags out of a one-byte value that IntData decodes.
 */
package com.zalrirel.android.ble.profile.service.productinformation;

import com.zalrirel.android.ble.profile.base.IntData;

public class FeatureStateData extends IntData {

    public FeatureStateData() {
        // A length of 1 makes setBytes reject any array that isn't exactly one byte.
        super(1);
    }

    public boolean hasMoreOneByte() {
        return 1 == (mValue & 0x0001);
    }

    /**
     * Each check tests one bit. For example, value 0x30 sets bits 0x20 and 0x10, so full access
     * and wrong password both report true.
     */
    public boolean isFullAccessEnabled() {
        return 0x20 == (mValue & 0x0020);
    }

    public boolean isSuperAccessEnabled() {
        return 0x40 == (mValue & 0x0040);
    }

    public boolean isEngineerMode() {
        return 0x80 == (mValue & 0x0080);
    }

    public boolean isWrongPassword() {
        return 0x10 == (mValue & 0x0010);
    }

    public void setCloseEngineerModeValue() {
        // Replaces the whole value, so every bit except 0x80 is cleared.
        this.mValue = 0x80;
    }

}
