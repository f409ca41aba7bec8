/*
 * Wraps a byte array; getCarInfo returns the same array reference it was given.
 */
package com.zenbevel.cyclone.bean;

/**
 * @Description:  中转事件
 *
 */
public class CarInfoEvent {
	private byte[] carInfo;
	
	public CarInfoEvent(byte[] info){
		carInfo = info;
	}
	public byte[] getCarInfo(){
		return carInfo;
	}
}
