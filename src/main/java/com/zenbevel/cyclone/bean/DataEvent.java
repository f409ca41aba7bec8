package com.zenbevel.cyclone.bean;

/**
 * The constructor sets only b. msg stays null, and getData returns b.
 */
public class DataEvent {
	public String msg;
	public byte[] b;
	public DataEvent(byte[] data){
		this.b = data;
	}
	public byte[] getData(){
		return b;
	}
}
