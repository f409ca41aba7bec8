/*
 * Holds the parsed data of a version check; a caller tests updateLog first and reads downloadurl
 * only when it is present. Both fields stay null until set.
 */
package com.zenbevel.cyclone.response;

/**
 * Command 109's data: the newer version's update log and download address; no update log means no newer version.
 */
public class VersionInfoResponse {

	private String updateLog;
	private String downloadurl;

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

}
