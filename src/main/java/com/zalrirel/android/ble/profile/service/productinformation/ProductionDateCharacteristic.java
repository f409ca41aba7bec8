/*
 * Characteristic identified by a fixed UUID. ProductInformationService stores it and sets its
 * owning service.
 */
package com.zalrirel.android.ble.profile.service.productinformation;

import com.zalrirel.android.ble.profile.base.AbstractCharacteristic;

import java.util.UUID;

public class ProductionDateCharacteristic extends AbstractCharacteristic {

    /**
     * The key under which the service registers this characteristic in its map.
     */
    public static final UUID sUuid = UUID.fromString("00009f07-a37d-e411-bedb-50ed7800a5a5");

    @Override
    public UUID getUuid() {
        return sUuid;
    }
}
