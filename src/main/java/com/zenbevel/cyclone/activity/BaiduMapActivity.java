/*
 * Builds JSON command envelopes for location sharing and posts them to the server. Each builder
 * wraps a request object with the current device address and phone number: the object is
 * serialized to a JSON string, set on an ObjectRequets with a command id, and the outer object is
 * serialized again. So the "object" field travels as a string. Choosing an item in the share popup
 * sets the share flag right away and sends command 106 or 107. serverListener then confirms or
 * reverses that flag based on the return code.
 */
package com.zenbevel.cyclone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.application.ConfKeyValue;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.request.BaseRequest;
import com.zenbevel.cyclone.request.GetShareLocationReqeust;
import com.zenbevel.cyclone.request.ObjectRequets;
import com.zenbevel.cyclone.request.UpLocationRequest;
import com.zenbevel.cyclone.response.ObjectResponse;
import com.zenbevel.cyclone.utils.JsonStringRequest;
import com.zenbevel.cyclone.utils.LbsPop;
import com.zenbevel.cyclone.utils.StringUtil;
import com.sellatec.cyclone.R;

public class BaiduMapActivity extends BaseActivity implements View.OnClickListener,LbsPop.LbsCallBack{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before calling super.onCreate, so the value is already in place when the base
        // class's creation runs.
        layoutId = R.layout.activity_baidumap;
        super.onCreate(savedInstanceState);
    }
    

    @Override
    protected void initTitle() {
        super.initTitle();
        ((TextView) findViewById(R.id.title_text)).setText(R.string.set_map_share);
        // The right title button opens the share popup through onClick.
        Button share = (Button) findViewById(R.id.rightBtn);
        share.setVisibility(View.VISIBLE);
        share.setBackgroundResource(R.drawable.more);
        share.setOnClickListener(BaiduMapActivity.this);
        // This button is hidden, and a click on it would reach onClick's default branch, which
        // does nothing.
        ImageView share3 = (ImageView)findViewById(R.id.rightBtn3);
        share3.setVisibility(View.GONE);
        share3.setOnClickListener(BaiduMapActivity.this);
    }

    public void initOverlay() {
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Command 104 carries the given coordinates as plain strings.
     */
    public String setlocal(String longitude,String latitude){
        ObjectRequets objrequest = new ObjectRequets();
        UpLocationRequest baseRequest = new UpLocationRequest();
        // When no current address is stored, a fixed default device address is sent. The other
        // builders here use the same rule.
        if (!StringUtil.isEmpty(AppConfig.get("KEY_CURR_ADDRESS"))){
            baseRequest.setDrvice(AppConfig.get("KEY_CURR_ADDRESS"));
        }else{
            baseRequest.setDrvice("00:01:01:01:01:01");  // 设备地址
        }
        baseRequest.setPhone(ConfKeyValue.getPhone());
        baseRequest.setLongitude(longitude);
        baseRequest.setLatitude(latitude);
        objrequest.setCommandId(104);
        objrequest.setObject(JSON.toJSONString(baseRequest));
        return JSON.toJSONString(objrequest);
    }
    
    public String setGetLocal(String longitude,String latitude){
    	 ObjectRequets objrequest = new ObjectRequets();
         GetShareLocationReqeust baseRequest = new GetShareLocationReqeust();
         if (!StringUtil.isEmpty(AppConfig.get("KEY_CURR_ADDRESS"))){
             baseRequest.setDrvice(AppConfig.get("KEY_CURR_ADDRESS"));
         }else{
             baseRequest.setDrvice("00:01:01:01:01:01");  // 设备地址
         }
         baseRequest.setPhone(ConfKeyValue.getPhone());
         // Command 105 asks for shared locations, with a fixed distance of 5000 around the given
         // point.
         baseRequest.setDistance(5000);
         baseRequest.setLo(longitude);
         baseRequest.setLa(latitude);
         objrequest.setCommandId(105);
         objrequest.setObject(JSON.toJSONString(baseRequest));
         return JSON.toJSONString(objrequest);
    }
    
    public void mapexe(String request){
        // The reply is handled by serverListener, which switches on the command echoed back in the
        // response.
        executeRequest(new JsonStringRequest(Request.Method.POST, "http://203.0.113.10:8080/YYS/mobile/action.do", request,serverListener(), errorListener()));
    }
    
    private Response.Listener<String> serverListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ObjectResponse objResponse = JSONObject.parseObject(response,ObjectResponse.class);
                // A return code of 200 or more counts as success. For example, cmd 106 with code
                // 200 keeps the share flag at "1", while cmd 106 with code 100 resets it to "0".
                // That undoes the value set in lbsSelect. Commands not listed are ignored.
                if(objResponse.getResponse().getReturnCode()>=200){
                    switch(objResponse.getResponse().getCmd()){
                    case 105:
                        initOverlay();
                        break;
                    case 106:
                    	ConfKeyValue.setShareMap("1");
                        break;
                    case 107:
                    	ConfKeyValue.setShareMap("0");
                        break;
                    }
                }else{
                    switch(objResponse.getResponse().getCmd()){
                    case 106:
                    	ConfKeyValue.setShareMap("0");
                        break;
                    case 107:
                    	ConfKeyValue.setShareMap("1");
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The popup reports the chosen item back through lbsSelect.
        case R.id.rightBtn: LbsPop.showSharePopup(this, v, this); break;
        default:
            break;
        }
    }
    
    /**
     * Only the device address and phone number are sent. The command id alone tells enable and
     * disable apart.
     */
    public String shareMapRequest(int commandid){
        ObjectRequets objrequest = new ObjectRequets();
        BaseRequest baseRequest = new BaseRequest();
        if (!StringUtil.isEmpty(AppConfig.get("KEY_CURR_ADDRESS"))){
            baseRequest.setDrvice(AppConfig.get("KEY_CURR_ADDRESS"));
        }else{
            baseRequest.setDrvice("00:01:01:01:01:01");  // 设备地址
        }
        baseRequest.setPhone(ConfKeyValue.getPhone());
        objrequest.setCommandId(commandid);
        objrequest.setObject(JSON.toJSONString(baseRequest));
        return JSON.toJSONString(objrequest);
    }

	@Override
	public void lbsSelect(int which) {
		// Item 0 turns sharing on (106) and item 1 turns it off (107). The flag is set before the
		// request, so it shows the choice at once. Any other index does nothing.
		switch (which) {
		case 0:
			ConfKeyValue.setShareMap("1");
			shareexe(shareMapRequest(106));
			break;
		case 1:
			ConfKeyValue.setShareMap("0");
			shareexe(shareMapRequest(107));
			break;
		}
		
	}
	
	/**
	 * Posts to the same endpoint and listener as mapexe.
	 */
	public void shareexe(String request){
        executeRequest(new JsonStringRequest(Request.Method.POST, "http://203.0.113.10:8080/YYS/mobile/action.do", request,serverListener(), errorListener()));
    }
}
