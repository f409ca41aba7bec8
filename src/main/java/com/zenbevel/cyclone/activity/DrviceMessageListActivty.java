/*
 * Loads the device's saved setting records from the server and lists them. Clicking a row opens
 * the detail screen for that record. onCreate sets up the adapter and sends command 103 at once.
 * When the reply arrives, the listener parses the data array into mdrviceResponse and hands the
 * same list to the adapter. Click positions therefore index straight into that list.
 */
package com.zenbevel.cyclone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.zenbevel.cyclone.adapter.DrviceMessageListAdapter;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.application.ConfKeyValue;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.request.CommonPageRequest;
import com.zenbevel.cyclone.request.ObjectRequets;
import com.zenbevel.cyclone.response.DrviceInfoResponse;
import com.zenbevel.cyclone.response.ObjectResponse;
import com.zenbevel.cyclone.utils.JsonStringRequest;
import com.zenbevel.cyclone.utils.StringUtil;
import com.sellatec.cyclone.R;

import java.util.List;

public class DrviceMessageListActivty extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Intent extra key that the detail screen also uses to read the record.
	 */
	public static final String DRVICEMESSAGE = "drvicemessage";
	
	private DrviceMessageListAdapter adapter;
	private ListView mListView;
	private List<DrviceInfoResponse> mdrviceResponse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.activity_drvicemessage;
		super.onCreate(savedInstanceState);
		
		initTitle();
		adapter = new DrviceMessageListAdapter(this);
		mListView = (ListView) findViewById(R.id.device_message_list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		
		// The request runs only once, on creation. The list stays empty until the reply arrives.
		postexe(setCommPage());
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		((TextView) findViewById(R.id.title_text)).setText(R.string.drvice_message_list);
	}
	
	/**
	 * Asks only for the first page of 30 records for the current device and phone.
	 */
	public String setCommPage(){
        ObjectRequets objrequest = new ObjectRequets();
        CommonPageRequest pageRequest = new CommonPageRequest();
        pageRequest.setPageNum(1);
        pageRequest.setNumPerPage(30);
        if (!StringUtil.isEmpty(AppConfig.get("KEY_CURR_ADDRESS"))){
            pageRequest.setDrvice(AppConfig.get("KEY_CURR_ADDRESS"));
        }else{
        	pageRequest.setDrvice("00:01:01:01:01:01");  // 设备地址
        }
        pageRequest.setPhone(ConfKeyValue.getPhone());
        objrequest.setCommandId(103);
        objrequest.setObject(JSON.toJSONString(pageRequest));
        return JSON.toJSONString(objrequest);
    }
	
	public void postexe(String request){
        executeRequest(new JsonStringRequest(Request.Method.POST, "http://203.0.113.10:8080/YYS/mobile/action.do", request,messageListListener(), errorListener()));
	}
	
	private Response.Listener<String> messageListListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	Log.e("ttt", response);
                ObjectResponse objResponse = JSONObject.parseObject(response,ObjectResponse.class);
                // Only a successful cmd 103 reply changes anything. It replaces the whole list.
                // Failure replies are ignored.
                if(objResponse.getResponse().getReturnCode()>=200){
                    	switch (objResponse.getResponse().getCmd()) {
                    	case 103:
                    		mdrviceResponse = JSON.parseArray(objResponse.getResponse().getData(), DrviceInfoResponse.class);
                    		adapter.setList(mdrviceResponse);
                    		adapter.notifyDataSetChanged();
						break;
					  }
                 }else{
                    switch(objResponse.getResponse().getCmd()){
                      default:
                        break;
                     }
                 }
              }
        };
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent();
		intent.setClass(this, DrviceMessageDetailActivity.class);
		// The position matches an index in mdrviceResponse, because that exact list was given to
		// the adapter.
		intent.putExtra(DRVICEMESSAGE,mdrviceResponse.get(position));
		startActivity(intent);
	}

}
