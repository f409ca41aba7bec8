package com.zenbevel.cyclone.bean;

/**
 * @Description:  中转事件
 *
 */
public class MsgEvent {
	/**
	 * Carries a single int, which getValue returns unchanged.
	 */
	private int value;
	public MsgEvent(int info){
		value = info;
	}
	public int getValue(){
		return value;
	}
}
