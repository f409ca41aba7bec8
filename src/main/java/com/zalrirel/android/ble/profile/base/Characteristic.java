/*
 * Contract for a characteristic: a UUID plus a link to its owning service, set through init.
 */
package com.zalrirel.android.ble.profile.base;

import java.util.UUID;

public interface Characteristic {
    /**
     * The standard Client Characteristic Configuration descriptor UUID, 0x2902.
     */
    UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    UUID getUuid();

    void init(Service service);

    Service getService();

}
