/*
 * Plain holder of the two fields every request shares; both stay null until set.
 */
package com.zenbevel.cyclone.request;

/**
 * What every server command carries: the controller's address and the user's phone.
 */
public class BaseRequest {

	private String drvice;
	private String phone;

	public String getDrvice() {
		return drvice;
	}

	public void setDrvice(String drvice) {
		this.drvice = drvice;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
