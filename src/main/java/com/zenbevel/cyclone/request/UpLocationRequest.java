/*
 * Adds a longitude and a latitude to BaseRequest as strings, so the caller's own formatting is
 * what gets sent; both are null until set.
 */
package com.zenbevel.cyclone.request;

/**
 * Command 104: the vehicle's position, as text.
 */
public class UpLocationRequest extends BaseRequest {

	private String longitude;
	private String latitude;

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

}
