/*
 * Holds one named set of motor-controller settings, each starting at a default, and prints itself
 * as JSON through fastjson. openstate works as a switch: while it equals STATE_CLOSE, the getters
 * for hardstart, softstart, speedingscale, speedinglowscale, powersetting, speedlimit and ebsbrake
 * write the matching DEF_ value into their field before returning it. Values set earlier are
 * therefore overwritten, not just hidden. The remaining getters return the stored value whatever
 * openstate is, so callers that want custom values back must set openstate to a value other than
 * STATE_CLOSE before reading.
 */
package com.zenbevel.cyclone.struts;

import com.alibaba.fastjson.JSON;

public class DeviceSetInfo {
	/**
	 * 开启状态
	 */
	public static final int STATE_OPEN = 1;
	/**
	 * 关闭状态
	 */
	public static final int STATE_CLOSE = 0;

	/**
	 * 关闭状态
	 */
	public static final String STRING_CLOSE = "Off";

	/**
	 * 电机 Holzer-60状态
	 */
	public static final int HOLZER_60 = 0;
	/**
	 * 电机 Holzer-120状态
	 */
	public static final int HOLZER_120 = 1;

	/**
	 * 电机顺时针
	 */
	public static final int ROTATION_POS = 1;
	/**
	 * 电机逆时针
	 */
	public static final int ROTATION_BACK = 0;

	/**
	 * 设置名
	 */
	private String name = "";

	/**
	 * 开启设置控制,默认为关闭
	 */
	private int openstate = STATE_CLOSE;

	/**
	 * 硬启动
	 */
	private int hardstart = 10;

	/**
	 * 软启动
	 */
	private int softstart = 10;

	/**
	 * 正向加速范围
	 */
	private int speedingscale = 5;

	/**
	 * 正向加速低边
	 */
	private int speedinglowscale = 10;

	/**
	 * 电机旋转方向
	 */
	private int rotation = ROTATION_POS;

	/**
	 * 最大速度限制
	 */
	private int speedlimit = 30;

	/**
	 * 反转最大速度
	 */
	private int reversespeed = 10;

	/**
	 * 刹车设置
	 */
	private int ebsbrake = 1;

	/**
	 * 动力设置
	 */
	private int powersetting = 1;

	/**
	 * 最大电流值
	 */
	private int maxA = 50;

	/**
	 * 相电流限制
	 */
	private int maxPahaseA = 50;

	/**
	 * Holzer模式选择
	 */
	private int holzer = HOLZER_120;

	/**
	 * 低电压过压限制
	 */
	private int undervoltage = 0;

	/**
	 * 默认值
	 */
	private final int DEF_HARDSTART = 10;
	/**
	 * These instance constants repeat the field initializers; the defaulting getters copy them
	 * back into the fields whenever openstate is STATE_CLOSE.
	 */
	private final int DEF_SOFTSTART = 10;
	private final int DEF_SPEEDINGSCALE = 5;
	private final int DEF_SPEEDINGLOWSCALE = 10;
	private final int DEF_SPEEDLIMIT = 30;
	private final int DEF_REVERSESPEED = 10;
	private final int DEF_EBSBRAKE = 1;
	private final int DEF_MAXA = 50;
	private final int DEF_MAXPAHASEA = 50;
	private final int DEF_UNDERVOLTAGE = 0;
	private final int DEF_POWERSETTING = 1;

	public int getOpenstate() {
		return openstate;
	}

	/**
	 * Only STATE_CLOSE (0) triggers defaulting, so any other value lets stored settings through,
	 * not just STATE_OPEN.
	 */
	public void setOpenstate(int openstate) {
		this.openstate = openstate;
	}

	/**
	 * Example: with openstate 0, setHardstart(25) followed by getHardstart() returns 10 and leaves
	 * hardstart at 10, so switching openstate to 1 afterwards still reads 10.
	 */
	public int getHardstart() {
		if (getOpenstate() == STATE_CLOSE) {
			hardstart = DEF_HARDSTART;
		}
		return hardstart;
	}

	public void setHardstart(int hardstart) {
		this.hardstart = hardstart;
	}

	public int getSoftstart() {
		if (getOpenstate() == STATE_CLOSE) {
			softstart = DEF_SOFTSTART;
		}
		return softstart;
	}

	public void setSoftstart(int softstart) {
		this.softstart = softstart;
	}

	public int getSpeedingscale() {
		if (getOpenstate() == STATE_CLOSE) {
			speedingscale = DEF_SPEEDINGSCALE;
		}
		return speedingscale;
	}

	public void setSpeedingscale(int speedingscale) {
		this.speedingscale = speedingscale;
	}

	public int getSpeedinglowscale() {
		if (getOpenstate() == STATE_CLOSE) {
			speedinglowscale = DEF_SPEEDINGLOWSCALE;
		}
		return speedinglowscale;
	}

	public void setSpeedinglowscale(int speedinglowscale) {
		this.speedinglowscale = speedinglowscale;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getPowerSetting() {
		if (getOpenstate() == STATE_CLOSE) {
			powersetting = DEF_POWERSETTING;
		}
		return powersetting;
	}

	public void setPowerSetting(int powersetting) {
		this.powersetting = powersetting;
	}

	public int getSpeedlimit() {
		if (getOpenstate() == STATE_CLOSE) {
			speedlimit = DEF_SPEEDLIMIT;
		}
		return speedlimit;
	}

	public void setSpeedlimit(int speedlimit) {
		this.speedlimit = speedlimit;
	}

	/**
	 * Returned as stored, with no defaulting on STATE_CLOSE.
	 */
	public int getReversespeed() {
		return reversespeed;
	}

	public void setReversespeed(int reversespeed) {
		this.reversespeed = reversespeed;
	}

	public int getEbsbrake() {
		if (getOpenstate() == STATE_CLOSE) {
			ebsbrake = DEF_EBSBRAKE;
		}
		return ebsbrake;
	}

	public void setEbsbrake(int ebsbrake) {
		this.ebsbrake = ebsbrake;
	}

	public int getMaxA() {
		return maxA;
	}

	public void setMaxA(int maxA) {
		this.maxA = maxA;
	}

	public int getMaxPahaseA() {
		return maxPahaseA;
	}

	public void setMaxPahaseA(int maxPahaseA) {
		this.maxPahaseA = maxPahaseA;
	}

	public int getHolzer() {
		return holzer;
	}

	public void setHolzer(int holzer) {
		this.holzer = holzer;
	}

	public int getUndervoltage() {
		return undervoltage;
	}

	public void setUndervoltage(int undervoltage) {
		this.undervoltage = undervoltage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// fastjson reads the bean getters to build the JSON, so printing a closed object also
		// resets the fields whose getters apply defaults, and powersetting appears under the
		// getter-derived name powerSetting.
		return JSON.toJSONString(this);
	}

}
