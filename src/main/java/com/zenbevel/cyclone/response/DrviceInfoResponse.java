/*
 * Serializable bean of controller settings returned in a response, plus a record id and a creation
 * time. Its settings fields and accessor names match those of DeviceRequest, so values can be
 * copied across by name. No accessor validates or converts anything. Every field is a primitive or
 * a String, so default Java serialization writes all of them.
 */
package com.zenbevel.cyclone.response;

import java.io.Serializable;

public class DrviceInfoResponse implements Serializable {

	/**
	 * Fixed so that serialized instances still match this class after changes that keep the fields
	 * compatible; changing the value makes previously serialized data fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -7933289641901874141L;
	/**
	 * Record identifier; it is 0 until setId is called, and it is absent from DeviceRequest.
	 */
	private long id;
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * The pairs seen in DeviceRequest appear here too, such as hardStart with hardStartValue and
	 * limitSpeed with limitSpeedValue; each is stored on its own.
	 */
	private int hardStart;
	private int hardStartValue;
	private int softStart;
	private int softStartValue;
	private int hypervelocitySwitch;
	private int hypervelocityProportion;
	private int lowSpeedProportion;
	private int rotationDirection;
	private int autoCruise;
	private int manuallyCruise;
	private int limitSpeed;
	private int limitSpeedValue;
	private int asternSpeed;
	private int EBSBrakes;
	private int EBSValue;
	private int maxbatteryFlow;
	private int maxPhaseLineFlow;
	/**
	 * Lowercase here while DeviceRequest capitalizes it; the accessor names are the same in both
	 * classes.
	 */
	private int hallSensorTyp;
	private int powerSavingMode;
	private int sCurveGovernor;
	private int bOOSTSwitch;
	private int adjustableUndervoltage;
	private int theft;
	private int standard;
	/**
	 * The only settings field that is not an int; it stays null when unset.
	 */
	private String remark;
	/**
	 * A long with no unit or clock given here; it is 0 until setCreateTime is called, and it has
	 * no counterpart in DeviceRequest.
	 */
	private long createTime;

	public int getHardStart() {
		return hardStart;
	}

	public void setHardStart(int hardStart) {
		this.hardStart = hardStart;
	}

	public int getHardStartValue() {
		return hardStartValue;
	}

	public void setHardStartValue(int hardStartValue) {
		this.hardStartValue = hardStartValue;
	}

	public int getSoftStart() {
		return softStart;
	}

	public void setSoftStart(int softStart) {
		this.softStart = softStart;
	}

	public int getSoftStartValue() {
		return softStartValue;
	}

	public void setSoftStartValue(int softStartValue) {
		this.softStartValue = softStartValue;
	}

	public int getHypervelocitySwitch() {
		return hypervelocitySwitch;
	}

	public void setHypervelocitySwitch(int hypervelocitySwitch) {
		this.hypervelocitySwitch = hypervelocitySwitch;
	}

	public int getHypervelocityProportion() {
		return hypervelocityProportion;
	}

	public void setHypervelocityProportion(int hypervelocityProportion) {
		this.hypervelocityProportion = hypervelocityProportion;
	}

	public int getLowSpeedProportion() {
		return lowSpeedProportion;
	}

	public void setLowSpeedProportion(int lowSpeedProportion) {
		this.lowSpeedProportion = lowSpeedProportion;
	}

	public int getRotationDirection() {
		return rotationDirection;
	}

	public void setRotationDirection(int rotationDirection) {
		this.rotationDirection = rotationDirection;
	}

	public int getAutoCruise() {
		return autoCruise;
	}

	public void setAutoCruise(int autoCruise) {
		this.autoCruise = autoCruise;
	}

	public int getManuallyCruise() {
		return manuallyCruise;
	}

	public void setManuallyCruise(int manuallyCruise) {
		this.manuallyCruise = manuallyCruise;
	}

	public int getLimitSpeed() {
		return limitSpeed;
	}

	public void setLimitSpeed(int limitSpeed) {
		this.limitSpeed = limitSpeed;
	}

	public int getLimitSpeedValue() {
		return limitSpeedValue;
	}

	public void setLimitSpeedValue(int limitSpeedValue) {
		this.limitSpeedValue = limitSpeedValue;
	}

	public int getAsternSpeed() {
		return asternSpeed;
	}

	public void setAsternSpeed(int asternSpeed) {
		this.asternSpeed = asternSpeed;
	}

	public int getEBSBrakes() {
		return EBSBrakes;
	}

	/**
	 * The capitalized field is assigned without this, because the parameter name eBSBrakes differs
	 * from it in case.
	 */
	public void setEBSBrakes(int eBSBrakes) {
		EBSBrakes = eBSBrakes;
	}

	public int getEBSValue() {
		return EBSValue;
	}

	public void setEBSValue(int eBSValue) {
		EBSValue = eBSValue;
	}

	public int getMaxbatteryFlow() {
		return maxbatteryFlow;
	}

	public void setMaxbatteryFlow(int maxbatteryFlow) {
		this.maxbatteryFlow = maxbatteryFlow;
	}

	public int getMaxPhaseLineFlow() {
		return maxPhaseLineFlow;
	}

	public void setMaxPhaseLineFlow(int maxPhaseLineFlow) {
		this.maxPhaseLineFlow = maxPhaseLineFlow;
	}

	public int getHallSensorTyp() {
		return hallSensorTyp;
	}

	public void setHallSensorTyp(int hallSensorTyp) {
		this.hallSensorTyp = hallSensorTyp;
	}

	public int getPowerSavingMode() {
		return powerSavingMode;
	}

	public void setPowerSavingMode(int powerSavingMode) {
		this.powerSavingMode = powerSavingMode;
	}

	/**
	 * Accessor names keep the lowercase first letter of the field, as in DeviceRequest, so
	 * name-based mapping between the two classes lines up.
	 */
	public int getsCurveGovernor() {
		return sCurveGovernor;
	}

	public void setsCurveGovernor(int sCurveGovernor) {
		this.sCurveGovernor = sCurveGovernor;
	}

	public int getbOOSTSwitch() {
		return bOOSTSwitch;
	}

	public void setbOOSTSwitch(int bOOSTSwitch) {
		this.bOOSTSwitch = bOOSTSwitch;
	}

	public int getAdjustableUndervoltage() {
		return adjustableUndervoltage;
	}

	public void setAdjustableUndervoltage(int adjustableUndervoltage) {
		this.adjustableUndervoltage = adjustableUndervoltage;
	}

	public int getTheft() {
		return theft;
	}

	public void setTheft(int theft) {
		this.theft = theft;
	}

	public int getStandard() {
		return standard;
	}

	public void setStandard(int standard) {
		this.standard = standard;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	

}
