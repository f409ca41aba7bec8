/*
 * Process-wide holder of the latest latitude and longitude, fed by a LocationWatcher that it
 * creates and starts or stops through startup and shutdown.
 */
package com.zenbevel.cyclone.lbs;

import android.content.Context;
import android.util.Log;

public class LBSWatchdog {
	private LocationWatcher mLocationWatcher;
	private Context mContext;
	private static LBSWatchdog mDog;
	private double Latitude = 0;

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	private double Longitude = 0;

	private LBSWatchdog(Context c) {
		mLocationWatcher = new LocationWatcher(c);
		mContext = c;
	}

	/**
	 * Lazy singleton: only the first call's Context is kept, and later arguments are ignored.
	 */
	public static LBSWatchdog getInstance(Context c) {
		if (mDog == null) {
			mDog = new LBSWatchdog(c);
		}
		return mDog;
	}

	public void startup() {
		mLocationWatcher.start();
	}

	public void shutdown() {
		mLocationWatcher.stop();
	}

	/**
	 * Called by LocationWatcher after it stores a new location, so locinfo carries that location's
	 * copied coordinates; both values start at 0 until the first update.
	 */
	public synchronized void onLocationChange(Rloaction locinfo) {
		Latitude = locinfo.getLatitude();
		Longitude = locinfo.getLongitude();
		Log.e("LBSWatchdog",
				locinfo.getLatitude() + "|" + locinfo.getLongitude());
	}
}
