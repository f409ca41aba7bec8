/*
 * Bridges LocationManager to the LBSWatchdog singleton: each location delivered to its listener is
 * cached, copied into an Rloaction, and pushed to the watchdog.
 */
package com.zenbevel.cyclone.lbs;

import android.content.Context;
import android.os.Bundle;

public class LocationWatcher {
	private LocationManager mLocationManager;
	private LBSLocation mLocation;
	private Context mContext;

	public LocationWatcher(Context c) {
		mContext = c;
		mLocationManager = new LocationManager(c,
				new LocationManager.LBSLocationListener() {

					@Override
					public void onStatusChanged(String provider, int status,
							Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					@Override
					public void onLocationChanged(LBSLocation location) {
						mLocation = location;
						LBSWatchdog.getInstance(mContext).onLocationChange(
								getLocationInfo());
					}
				});
	}

	public void start() {
		// Activates only while nothing is cached, so a start after a location has arrived does
		// nothing.
		if (mLocation == null) {
			mLocationManager
					.activate(LocationManager.Baidu_Location_Manager);
			mLocation = null;
		}
	}

	public void stop() {
		if (mLocationManager != null) {
			mLocationManager.disableLocation();
		}
	}

	/**
	 * Returns null until a location has been cached; otherwise it returns a fresh Rloaction
	 * holding only the cached latitude and longitude.
	 */
	public Rloaction getLocationInfo() {
		Rloaction location = null;
		if (mLocation != null) {
			location = new Rloaction();
			location.setLatitude(mLocation.getLatitude());
			location.setLongitude(mLocation.getLongitude());
		}
		return location;
	}

}
