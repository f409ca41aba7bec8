/*
 * Contract for a service: its UUID and its characteristics, keyed by UUID.
 */
package com.zalrirel.android.ble.profile.base;

import java.util.Map;
import java.util.UUID;

public interface Service {
    UUID getUuid();

    Map<UUID, Characteristic> getCharacteristicMap();

}
