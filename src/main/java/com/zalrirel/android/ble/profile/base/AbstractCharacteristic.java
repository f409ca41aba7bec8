/*
 * Keeps the service handed to init so getService can return it; before init runs, getService
 * returns null.
 */
package com.zalrirel.android.ble.profile.base;

public abstract class AbstractCharacteristic implements Characteristic {

    protected Service mService;

    @Override
    public void init(Service service) {
        mService = service;
    }

    @Override
    public Service getService() {
        return mService;
    }
}
