/*
 * Plain holder of two coordinates with getters and setters; both stay 0.0 until set.
 */
package com.zenbevel.cyclone.lbs;

/**
 * A copy of a received location's coordinates, as LocationWatcher hands it to the watchdog.
 */
public class Rloaction {
	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
