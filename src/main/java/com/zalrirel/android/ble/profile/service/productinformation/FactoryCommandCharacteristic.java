/*
 * Characteristic identified by a fixed UUID, registered by ProductInformationService, which links
 * it back to itself.
 */
package com.zalrirel.android.ble.profile.service.productinformation;

import com.zalrirel.android.ble.profile.base.AbstractCharacteristic;

import java.util.UUID;

public class FactoryCommandCharacteristic extends AbstractCharacteristic {

    /**
     * The map key for this characteristic inside its owning service.
     */
    public static final UUID sUuid = UUID.fromString("00009f08-a37d-e411-bedb-50ed7800a5a5");

    @Override
    public UUID getUuid() {
        return sUuid;
    }

}
