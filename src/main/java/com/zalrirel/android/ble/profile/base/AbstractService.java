/*
 * Base for services that keep their characteristics in a UUID-keyed map. Subclasses fill the map,
 * and getCharacteristicMap returns the live map itself.
 */
package com.zalrirel.android.ble.profile.base;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class AbstractService implements Service {
    protected Map<UUID, Characteristic> mCharacteristicMap = new HashMap<UUID, Characteristic>();

    @Override
    public Map<UUID, Characteristic> getCharacteristicMap() {
        return mCharacteristicMap;
    }

}
