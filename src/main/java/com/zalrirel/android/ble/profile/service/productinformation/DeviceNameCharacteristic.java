/*
 * Characteristic with a fixed UUID that also publishes length bounds for a device name.
 */
package com.zalrirel.android.ble.profile.service.productinformation;

import com.zalrirel.android.ble.profile.base.AbstractCharacteristic;

import java.util.UUID;

public class DeviceNameCharacteristic extends AbstractCharacteristic {
    /**
     * These bounds are only published here; nothing in this class checks them.
     */
    public static final int MIN_LENGTH = 1;

    public static final int MAX_LENGTH = 20;


    /**
     * The key used when ProductInformationService registers this characteristic.
     */
    public static final UUID sUuid = UUID.fromString("00009f06-a37d-e411-bedb-50ed7800a5a5");

    @Override
    public UUID getUuid() {
        return sUuid;
    }

}
