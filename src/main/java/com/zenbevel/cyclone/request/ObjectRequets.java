/*
 * Pairs an int command id with a string payload; they stay 0 and null until set.
 */
package com.zenbevel.cyclone.request;

public class ObjectRequets {

	private int commandId;
	private String object;

	public int getCommandId() {
		return commandId;
	}

	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

}
