/*
 * Mutable bean of controller settings sent as a request, built on BaseRequest. Callers fill it
 * through the setters and read it back through the getters, and no method checks or converts any
 * value. It repeats the settings fields of DrviceInfoResponse under the same accessor names,
 * without id or createTime. Int fields default to 0 and remark to null when never set, so a caller
 * cannot tell an unset setting from an explicit 0.
 */
package com.zenbevel.cyclone.request;

public class DeviceRequest extends BaseRequest {

	/**
	 * Several settings come in pairs, such as hardStart with hardStartValue, softStart with
	 * softStartValue, limitSpeed with limitSpeedValue and EBSBrakes with EBSValue; each member of
	 * a pair is stored and set on its own, with no link between them.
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
	/**
	 * The two EBS fields start with a capital letter, so their setters write them without this,
	 * because the parameter names eBSBrakes and eBSValue differ in case.
	 */
	private int EBSBrakes;
	private int EBSValue;
	private int maxbatteryFlow;
	private int maxPhaseLineFlow;
	/**
	 * This field is capitalized here but lowercase in DrviceInfoResponse, while both classes
	 * expose getHallSensorTyp and setHallSensorTyp.
	 */
	private int HallSensorTyp;
	private int powerSavingMode;
	/**
	 * The accessors getsCurveGovernor and getbOOSTSwitch keep the field's lowercase first letter
	 * after get or set, so any name-based mapping sees these exact spellings; renaming them
	 * changes those names.
	 */
	private int sCurveGovernor;
	private int bOOSTSwitch;
	private int adjustableUndervoltage;
	private int theft;
	private int standard;
	/**
	 * The only non-int setting; it is null unless set.
	 */
	private String remark;

	public int getHardStart() {
		return hardStart;
	}

	public int getHardStartValue() {
		return hardStartValue;
	}

	public int getSoftStart() {
		return softStart;
	}

	public int getSoftStartValue() {
		return softStartValue;
	}

	public int getHypervelocitySwitch() {
		return hypervelocitySwitch;
	}

	public int getHypervelocityProportion() {
		return hypervelocityProportion;
	}

	public int getLowSpeedProportion() {
		return lowSpeedProportion;
	}

	public int getRotationDirection() {
		return rotationDirection;
	}

	public int getAutoCruise() {
		return autoCruise;
	}

	public int getManuallyCruise() {
		return manuallyCruise;
	}

	public int getLimitSpeed() {
		return limitSpeed;
	}

	public int getLimitSpeedValue() {
		return limitSpeedValue;
	}

	public int getAsternSpeed() {
		return asternSpeed;
	}

	public int getEBSBrakes() {
		return EBSBrakes;
	}

	public int getEBSValue() {
		return EBSValue;
	}

	public int getMaxbatteryFlow() {
		return maxbatteryFlow;
	}

	public int getMaxPhaseLineFlow() {
		return maxPhaseLineFlow;
	}

	public int getHallSensorTyp() {
		return HallSensorTyp;
	}

	public int getPowerSavingMode() {
		return powerSavingMode;
	}

	public int getsCurveGovernor() {
		return sCurveGovernor;
	}

	public int getbOOSTSwitch() {
		return bOOSTSwitch;
	}

	public int getAdjustableUndervoltage() {
		return adjustableUndervoltage;
	}

	public int getTheft() {
		return theft;
	}

	public int getStandard() {
		return standard;
	}

	public String getRemark() {
		return remark;
	}

	public void setHardStart(int hardStart) {
		this.hardStart = hardStart;
	}

	public void setHardStartValue(int hardStartValue) {
		this.hardStartValue = hardStartValue;
	}

	public void setSoftStart(int softStart) {
		this.softStart = softStart;
	}

	public void setSoftStartValue(int softStartValue) {
		this.softStartValue = softStartValue;
	}

	public void setHypervelocitySwitch(int hypervelocitySwitch) {
		this.hypervelocitySwitch = hypervelocitySwitch;
	}

	public void setHypervelocityProportion(int hypervelocityProportion) {
		this.hypervelocityProportion = hypervelocityProportion;
	}

	public void setLowSpeedProportion(int lowSpeedProportion) {
		this.lowSpeedProportion = lowSpeedProportion;
	}

	public void setRotationDirection(int rotationDirection) {
		this.rotationDirection = rotationDirection;
	}

	public void setAutoCruise(int autoCruise) {
		this.autoCruise = autoCruise;
	}

	public void setManuallyCruise(int manuallyCruise) {
		this.manuallyCruise = manuallyCruise;
	}

	public void setLimitSpeed(int limitSpeed) {
		this.limitSpeed = limitSpeed;
	}

	public void setLimitSpeedValue(int limitSpeedValue) {
		this.limitSpeedValue = limitSpeedValue;
	}

	public void setAsternSpeed(int asternSpeed) {
		this.asternSpeed = asternSpeed;
	}

	/**
	 * Assigns the capitalized field directly, because the parameter name differs in case from it.
	 */
	public void setEBSBrakes(int eBSBrakes) {
		EBSBrakes = eBSBrakes;
	}

	public void setEBSValue(int eBSValue) {
		EBSValue = eBSValue;
	}

	public void setMaxbatteryFlow(int maxbatteryFlow) {
		this.maxbatteryFlow = maxbatteryFlow;
	}

	public void setMaxPhaseLineFlow(int maxPhaseLineFlow) {
		this.maxPhaseLineFlow = maxPhaseLineFlow;
	}

	public void setHallSensorTyp(int hallSensorTyp) {
		HallSensorTyp = hallSensorTyp;
	}

	public void setPowerSavingMode(int powerSavingMode) {
		this.powerSavingMode = powerSavingMode;
	}

	public void setsCurveGovernor(int sCurveGovernor) {
		this.sCurveGovernor = sCurveGovernor;
	}

	public void setbOOSTSwitch(int bOOSTSwitch) {
		this.bOOSTSwitch = bOOSTSwitch;
	}

	public void setAdjustableUndervoltage(int adjustableUndervoltage) {
		this.adjustableUndervoltage = adjustableUndervoltage;
	}

	public void setTheft(int theft) {
		this.theft = theft;
	}

	public void setStandard(int standard) {
		this.standard = standard;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
