/*
 * Bundles a service UUID and a characteristic UUID with a payload byte array in final fields.
 */
package com.zalrirel.android.ble.profile.base;

import java.util.UUID;

public class CharacteristicData {
    public final UUID mServiceUuid;
    public final UUID mCharacteristicUuid;
    public final byte[] mDataBytes;

    public CharacteristicData(UUID serviceUuid, UUID characteristicUuid,
            byte[] dataBytes) {
        mServiceUuid = serviceUuid;
        mCharacteristicUuid = characteristicUuid;

        // Copies the array so later edits to the caller's array don't change this payload; a null
        // payload stays null.
        if (null != dataBytes) {
            this.mDataBytes = new byte[dataBytes.length];
            System.arraycopy(dataBytes, 0, mDataBytes, 0, dataBytes.length);
        } else {
            mDataBytes = null;
        }
    }
}
