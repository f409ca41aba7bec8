/*
 * Holds a location either as a plain latitude/longitude point or as an opaque location object
 * tagged with a type string.
 */
package com.zenbevel.cyclone.lbs;

public class LBSLocation {
	public static final String Just_Point = "just_point";
	public static final String Amap_Location = "amap_location";
	public static final String Baidu_Location = "baidu_location";
	public static final String System_Location = "system_location";
	/**
	 * -1000 lies outside any valid degree value, so it marks the coordinate as unset; the
	 * object-based constructor leaves both coordinates at -1000.
	 */
	private double mLatitude =  (-1000);
	private double mLongitude = (-1000);
	private Object mLocation;
	private String mType = "";
	
	public LBSLocation(double latitude, double longitude) {
		this.mLatitude = latitude;
		this.mLongitude = longitude;
		mType = Just_Point;
	}
	
	public LBSLocation(Object loc, String type) {
		this.mLocation = loc;
		this.mType = type;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
