/*
 * Characteristic with a fixed UUID, registered by ProductInformationService and given that service
 * as its owner.
 */
package com.zalrirel.android.ble.profile.service.productinformation;

import com.zalrirel.android.ble.profile.base.AbstractCharacteristic;

import java.util.UUID;

public class SuperPasswordCharacteristic extends AbstractCharacteristic {

    /**
     * The map key used when ProductInformationService registers this characteristic.
     */
    public static final UUID sUuid = UUID.fromString("00009f05-a37d-e411-bedb-50ed7800a5a5");

    @Override
    public UUID getUuid() {
        return sUuid;
    }

}
