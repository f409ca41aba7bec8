/*
 * Holds the version code alone; it doesn't extend BaseRequest, so this number is all it carries.
 */
package com.zenbevel.cyclone.request;

/**
 * Command 109: the app's versionCode, to ask for a newer version.
 */
public class VersionCheckRequest {

	private int versionCode;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

}
