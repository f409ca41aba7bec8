/*
 * Contract for a profile that exposes its services keyed by service UUID.
 */
package com.zalrirel.android.ble.profile.base;

import java.util.Map;
import java.util.UUID;

public interface Profile {
    Map<UUID, Service> getServiceMap();

}
