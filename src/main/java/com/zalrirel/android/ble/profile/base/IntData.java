/*
 * Holds an int that is encoded as up to four little-endian bytes. The byte count is fixed when the
 * object is built. setBytes decodes incoming bytes into mValue, getBytes encodes mValue back using
 * that count, and setValue and getValue reach the int directly.
 */
package com.zalrirel.android.ble.profile.base;

import com.zalrirel.android.util.Utils;

public class IntData extends AbstractData {

    protected int mValue;

    private int dataLength;

    /**
     * Only lengths above 4 are rejected here. A length of -1 makes setBytes accept any array of up
     * to 4 bytes.
     */
    public IntData(int dataLength) {
        if (dataLength > 4) {
            throw new RuntimeException("wrong data length");
        } else {
            this.dataLength = dataLength;
        }
    }

    @Override
    public void setBytes(byte[] bytes) {
        if (null == bytes) {
            throw new RuntimeException("null data");
        }
        // With -1 the input length varies; otherwise it must match dataLength exactly.
        if (-1 == dataLength) {
            if (bytes.length > 4) {
                throw new RuntimeException("wrong data length");
            }
        } else if (bytes.length != dataLength) {
            throw new RuntimeException("wrong data length");
        }

        // little-endian decode
        int tempValue = 0;
        for (int i = 0; i < bytes.length; ++i) {
            // Byte i is shifted left by 8*i bits, so the first byte ends up least significant.
            tempValue |= Utils.toInt(bytes[i]) << (i * 8);
        }
        mValue = tempValue;
    }

    @Override
    public byte[] getBytes() {
        byte[] bytes = new byte[dataLength];
        // Writes the low dataLength bytes, least significant first. For example, dataLength 2 and
        // value 0x1234 give {0x34, 0x12}, and any higher bytes are dropped.
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = (byte) ((mValue >> (i * 8)) & 0x00FF);
        }
        return bytes;
    }

    public void setValue(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
