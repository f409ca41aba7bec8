/*
 * A profile backed by a mutable map from UUID to service. getServiceMap returns that same map, so
 * a caller's changes show up directly.
 */
package com.zalrirel.android.ble.profile.base;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AbstractProfile implements Profile {

    protected Map<UUID, Service> mServiceMap = new HashMap<UUID, Service>();

    @Override
    public Map<UUID, Service> getServiceMap() {
        return mServiceMap;
    }
}
