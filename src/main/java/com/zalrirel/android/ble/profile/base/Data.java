/*
 * Contract for turning a value into the raw bytes of a characteristic and back.
 */
package com.zalrirel.android.ble.profile.base;

public interface Data {
    public void setBytes(byte[] bytes);

    public byte[] getBytes();
}
