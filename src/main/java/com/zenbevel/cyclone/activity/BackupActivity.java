/*
 * Backs up the device settings passed in as a list to the server, or opens
 * DrviceMessageListActivty. setDeviceRequets reads the DeviceSetInfo entries by fixed index 0 to
 * 17. It copies each switch and value into a DeviceRequest that is sent as command 102, and from
 * the same values it builds a 16-byte frame and two flag bytes. postexe posts the request and
 * uploadListener shows a toast based on the reply. setCommPage builds a paged query, command 103,
 * for the current device address and the stored phone.
 */
package com.zenbevel.cyclone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.application.ConfKeyValue;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.request.CommonPageRequest;
import com.zenbevel.cyclone.request.DeviceRequest;
import com.zenbevel.cyclone.request.ObjectRequets;
import com.zenbevel.cyclone.response.ObjectResponse;
import com.zenbevel.cyclone.struts.DeviceSetInfo;
import com.zenbevel.cyclone.utils.JsonStringRequest;
import com.zenbevel.cyclone.utils.StringUtil;
import com.zenbevel.cyclone.utils.ToastUtil;
import com.sellatec.cyclone.R;

import java.util.List;

public class BackupActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Parsed from the TAG_SET_LIST extra in onCreate. setDeviceRequets reads it by fixed index 0
	 * to 17, so the position of each entry decides which setting it stands for, and the list is
	 * expected to hold at least 18 entries.
	 */
	private List<DeviceSetInfo> infoList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.activity_backup;
		super.onCreate(savedInstanceState);
		initTitle();
		RelativeLayout up = (RelativeLayout) findViewById(R.id.up_data);
		up.setOnClickListener(this);
		RelativeLayout downlaod = (RelativeLayout) findViewById(R.id.downlaod_data);
		downlaod.setOnClickListener(this);
		infoList=JSONObject.parseArray(getIntent().getStringExtra("TAG_SET_LIST"),DeviceSetInfo.class);
	}
	@Override
	protected void initTitle() {
		super.initTitle();
		((TextView) findViewById(R.id.title_text)).setText(R.string.data_backup);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_data:
			postexe(setDeviceRequets());
			break;
		case R.id.downlaod_data:
			Intent intent=new Intent();
			intent.setClass(this, DrviceMessageListActivty.class);
			startActivity(intent);
			break;
		}
	}
	public String setCommPage() {
		ObjectRequets objrequest = new ObjectRequets();
		CommonPageRequest pageRequest = new CommonPageRequest();
		pageRequest.setPageNum(1);
		// Asks for the first page, with 30 records per page.
		pageRequest.setNumPerPage(30);
		// With no stored current address, the fixed default address is sent instead.
		if(!StringUtil.isEmpty(AppConfig.get("KEY_CURR_ADDRESS"))){
			pageRequest.setDrvice(AppConfig.get("KEY_CURR_ADDRESS"));
		}else{
			pageRequest.setDrvice("00:01:01:01:01:01");
		}
		pageRequest.setPhone(ConfKeyValue.getPhone());
		objrequest.setCommandId(103);
		objrequest.setObject(JSON.toJSONString(pageRequest));
		String requesturl = JSON.toJSONString(objrequest);
		return requesturl;
	}
	public String setDeviceRequets(){
		// Each entry's switch sets a bit in mask1 or mask2, highest bit first, so index 0 sets
		// 0x80 of mask1. The same switch sets a request flag to 1, and a switch that is off leaves
		// its flag unset. Values go to the request unchanged, while some frame bytes are rescaled.
		DeviceRequest request=new DeviceRequest();
		DeviceSetInfo deviceSetInfo;
		byte[] btData;
		int mask1 = 0x00;
		int mask2 = 0x00;
		ObjectRequets objrequest=new ObjectRequets();
		if(!StringUtil.isEmpty(AppConfig.get("KEY_CURR_ADDRESS"))){
			request.setDrvice(AppConfig.get("KEY_CURR_ADDRESS"));
		}else{
			request.setDrvice("00:01:01:01:01:01");
		}
		request.setPhone(ConfKeyValue.getPhone());
		objrequest.setCommandId(102);
		// data[0]: 为协议头
		btData = new byte[16];
		btData[0] = (byte) 0xC2;
		deviceSetInfo = getDeviceSetInfo(0);
		// 硬启动 data[1] （滑块值） D0（on off）
		btData[1] = (byte) deviceSetInfo.getHardstart();
		if(deviceSetInfo.getOpenstate()==1){
			mask1 += 0x80; // 低位首位 B7
			request.setHardStart(1);
		}
		request.setHardStartValue(deviceSetInfo.getHardstart());
		deviceSetInfo = getDeviceSetInfo(1);
		// 软启动 data[2] （滑块值） D1（on off）
		btData[2] = (byte) deviceSetInfo.getSoftstart();
		if(deviceSetInfo.getOpenstate()==1){
			mask1 += 0x40; // 低位首位 B6
			request.setSoftStart(1);
		}
		request.setSoftStartValue(deviceSetInfo.getSoftstart());
		deviceSetInfo = getDeviceSetInfo(2);
		// 超速比例 data[3] （滑块值） D2(on off)
		btData[3] = (byte) (70 - ((deviceSetInfo.getSpeedingscale() - 5) * 2));

		// 低速比例 data[4] （滑块值） D2(on off)
		btData[4] = (byte) deviceSetInfo.getSpeedinglowscale();
        // Entry 2 carries both the speeding scale and the low-speed scale, and one switch,
        // HypervelocitySwitch, covers both.
        if(deviceSetInfo.getOpenstate()==1){
        	mask1 += 0x20; // 低位首位 B5
        	request.setHypervelocitySwitch(1);
        }
        request.setHypervelocityProportion(deviceSetInfo.getSpeedingscale());
        request.setLowSpeedProportion(deviceSetInfo.getSpeedinglowscale());
        deviceSetInfo = getDeviceSetInfo(3);
		// 方向 D3(on off)
		if (deviceSetInfo.getRotation() == 1) {
			mask1 += 0x10; // 低位首位 B4
			request.setRotationDirection(1);
		}
        deviceSetInfo = getDeviceSetInfo(4);
		// 定速巡航 D4 （on off）
		if (deviceSetInfo.getOpenstate() == 1) {
			mask1 += 0x08; // 低位首位 B3
			request.setManuallyCruise(1);
		}
		deviceSetInfo = getDeviceSetInfo(5);
		// 自动巡航 D5（on off）
		if (deviceSetInfo.getOpenstate() == 1) {
			mask1 += 0x04; // 低位首位 B2
			request.setAutoCruise(1);
		}
		deviceSetInfo = getDeviceSetInfo(6);
		// 限速 data[5] （滑块值） D6(on off)
		btData[5] = (byte) deviceSetInfo.getSpeedlimit();
		if(deviceSetInfo.getOpenstate()==1){
			mask1 += 0x02; // 低位首位 B1
			request.setLimitSpeed(1);
		}
        request.setLimitSpeedValue(deviceSetInfo.getSpeedlimit());
        deviceSetInfo = getDeviceSetInfo(7);
		// 倒车限速 data[6] （滑块值） D7(不能取消)
		btData[6] = (byte) deviceSetInfo.getReversespeed();
		request.setAsternSpeed(deviceSetInfo.getReversespeed());
		deviceSetInfo = getDeviceSetInfo(8);
		// EBS刹车 D8(on off) data[7] （滑块值）
		btData[7] = (byte) deviceSetInfo.getEbsbrake();
		if(deviceSetInfo.getOpenstate()==1){
			mask1 += 0x01;  // 低位首位 B0
			request.setEBSBrakes(1);
		}
        request.setEBSValue(deviceSetInfo.getEbsbrake());
        deviceSetInfo = getDeviceSetInfo(9);
        // 最高电池电流 data[8]
        btData[8] = (byte) (40 + ((deviceSetInfo.getMaxA() - 50) * 0.8));
        request.setMaxbatteryFlow(deviceSetInfo.getMaxA());
        deviceSetInfo = getDeviceSetInfo(10);
        // 最高相电流 data[9]
        btData[9] = (byte) (15 + ((deviceSetInfo.getMaxPahaseA() - 50) * 0.3));
        request.setMaxPhaseLineFlow(deviceSetInfo.getMaxPahaseA());
        deviceSetInfo = getDeviceSetInfo(11);
		// 霍尔传感器类型（开关） D11(on off)
		if (deviceSetInfo.getHolzer() == 1) {
			mask2 += 0x80; // 低位首位 C7
			request.setHallSensorTyp(1);
		}
		deviceSetInfo = getDeviceSetInfo(12);
		// 节能模式 D12(on off)
		if (deviceSetInfo.getOpenstate() == 1) {
			mask2 += 0x40; // 低位首位 C6
			request.setPowerSavingMode(1);
		}
		deviceSetInfo = getDeviceSetInfo(13);
		// S曲线调速（开关状态）D13(on off)
		if (deviceSetInfo.getOpenstate() == 1) {
			mask2 += 0x20; // 低位首位 C5
			request.setsCurveGovernor(1);
		}
		deviceSetInfo = getDeviceSetInfo(14);
		// 大电流模式
		if (deviceSetInfo.getOpenstate() == 1) {
			mask2 += 0x10; // 低位首位 C4
			request.setbOOSTSwitch(1);
		}
		deviceSetInfo = getDeviceSetInfo(15);
		// 可调欠压 data[10]
		btData[10] = (byte) deviceSetInfo.getUndervoltage();
		request.setAdjustableUndervoltage(deviceSetInfo.getUndervoltage());
		deviceSetInfo = getDeviceSetInfo(16);
		// 防盗 D16(on off)
		if (deviceSetInfo.getOpenstate() == 1) {
			mask2 += 0x08; // 低位首位 C3
			request.setTheft(1);
		}
		deviceSetInfo = getDeviceSetInfo(17);
		
		// Entry 17 only sets bit 0x01 of mask2; no request field records it.
		if (deviceSetInfo.getOpenstate() == 1) {
			mask2 += 0x01; // 低位首位 C0
		}
		// The request is serialized into the object field of command 102, and the wrapper is then
		// serialized again.
		objrequest.setObject(JSON.toJSONString(request));
		return JSON.toJSONString(objrequest);
	}

	private DeviceSetInfo getDeviceSetInfo(int nIndex) {
		DeviceSetInfo deviceSetInfo = null;
		// Returns null for an index outside the list, which covers every index when the list is
		// empty.
		if ((nIndex >= 0) && (nIndex < infoList.size())) {
			deviceSetInfo = infoList.get(nIndex);
		}

		return deviceSetInfo;
	}
	
	public void postexe(String request){
		String url = "http://203.0.113.10:8080/YYS/mobile/action.do";
		// Sent as a POST through the base class's executeRequest, with the shared errorListener
		// for failures.
		executeRequest(new JsonStringRequest(Request.Method.POST, url, request, uploadListener(), errorListener()));
	}
	private Response.Listener<String> uploadListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	ObjectResponse objResponse=JSONObject.parseObject(response,ObjectResponse.class);
            	// Return codes of 200 or more count as success. A toast is shown only for command
            	// 102, on success or failure, and other commands pass silently.
            	if(objResponse.getResponse().getReturnCode()>=200){
            		switch (objResponse.getResponse().getCmd()) {
					case 102:
						ToastUtil.showToast(BackupActivity.this, R.string.upload_successfully);
						break;
					default:
						break;
					}
            	}else{
            		switch (objResponse.getResponse().getCmd()) {
					case 102:
						ToastUtil.showToast(BackupActivity.this, R.string.upload_failed);
						break;
					default:
						break;
					}
            	}
            }
        };
    }
}
