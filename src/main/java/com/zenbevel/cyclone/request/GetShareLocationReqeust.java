/*
 * Adds a search radius and a centre point to what BaseRequest carries; the coordinates stay text
 * exactly as the caller formats them, and distance stays 0 until set.
 */
package com.zenbevel.cyclone.request;

/**
 * Command 105: shared positions within distance (metres) of lo/la.
 */
public class GetShareLocationReqeust extends BaseRequest {

	private int distance;
	private String lo;
	private String la;

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getLo() {
		return lo;
	}

	public void setLo(String lo) {
		this.lo = lo;
	}

	public String getLa() {
		return la;
	}

	public void setLa(String la) {
		this.la = la;
	}

}
