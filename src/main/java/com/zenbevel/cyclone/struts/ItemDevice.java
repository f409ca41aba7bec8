/*
 * A plain row model: setters fill it, the list shows the name and address, and getContent joins
 * them for the dialog. open is stored and returned exactly as set; nothing in this class derives
 * anything from it.
 */
package com.zenbevel.cyclone.struts;

/**
 * One row of the device list: a Bluetooth device's name, its MAC address and whether it is bonded
 * (open). AppConfig keeps the last linked one.
 */
public class ItemDevice {

	private String name;

	private String address;

	private boolean open;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	/**
	 * The text of the link dialog: name and address on two lines.
	 */
	public String getContent() {
		// A null name or address shows up as the text null, because string concatenation converts
		// it.
		return name + "\n" + address;
	}
}
