/*
 * Groups the product information characteristics under one service UUID. The constructor creates
 * one instance of each characteristic class and puts it into the inherited map, keyed by that
 * class's static UUID. It then calls init on each entry with this service, so every characteristic
 * can reach its owner through getService. Callers look characteristics up through
 * getCharacteristicMap.
 */
package com.zalrirel.android.ble.profile.service.productinformation;

import com.zalrirel.android.ble.profile.base.AbstractService;
import com.zalrirel.android.ble.profile.base.Characteristic;

import java.util.Collection;
import java.util.UUID;

public class ProductInformationService extends AbstractService {

    public static final UUID sUuid = UUID.fromString("00009f00-a37d-e411-bedb-50ed7800a5a5");

    public ProductInformationService() {
        registerCharacteristics();
    }

    @Override
    public UUID getUuid() {
        return sUuid;
    }

    /**
     * Runs from the constructor, so the map is complete before the object reaches any caller.
     */
    private void registerCharacteristics() {
        mCharacteristicMap.put(FeatureStateCharacteristic.sUuid, new FeatureStateCharacteristic());
        mCharacteristicMap.put(RandomPasswordCharacteristic.sUuid,
                new RandomPasswordCharacteristic());
        mCharacteristicMap.put(RandomPasswordValidTimeCharacteristic.sUuid,
                new RandomPasswordValidTimeCharacteristic());
        mCharacteristicMap.put(AdminPasswordCharacteristic.sUuid, new AdminPasswordCharacteristic());
        mCharacteristicMap.put(SuperPasswordCharacteristic.sUuid,
                new SuperPasswordCharacteristic());
        mCharacteristicMap.put(DeviceNameCharacteristic.sUuid, new DeviceNameCharacteristic());
        mCharacteristicMap.put(ProductionDateCharacteristic.sUuid,
                new ProductionDateCharacteristic());
        mCharacteristicMap.put(ProductUpTimeCharacteristic.sUuid, new ProductUpTimeCharacteristic());
        mCharacteristicMap.put(FactoryCommandCharacteristic.sUuid,
                new FactoryCommandCharacteristic());

        // init runs only after every put, so the loop covers each entry exactly once. Because put
        // replaces an entry on a repeated key, each UUID maps to one instance.
        Collection<Characteristic> characteristics = mCharacteristicMap.values();
        for (Characteristic characteristic : characteristics) {
            characteristic.init(this);
        }
    }

}
