package com.zenbevel.cyclone.bean;

/**
 * @Description:  中转事件
 *
 */
public class MsgEvent {
	/**
	 * Carries a single int, which getCarInfo returns unchanged.
	 */
	private int value;
	public MsgEvent(int info){
		value = info;
	}
	public int getCarInfo(){
		return value;
	}
}
