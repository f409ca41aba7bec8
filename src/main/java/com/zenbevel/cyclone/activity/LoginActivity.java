/*
 * Business-card form that takes a nickname and a phone number, wraps them in a command-101 JSON
 * request and posts it with Volley. On a successful reply it stores the returned head image,
 * nickname and phone through ConfKeyValue. It then acts on the TYPE extra: open the backup screen,
 * open the map screen, or return OK to the caller. The TAG_SET_LIST extra read at creation is
 * passed on only on the backup path.
 */
package com.zenbevel.cyclone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.application.ConfKeyValue;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.request.LoginRequset;
import com.zenbevel.cyclone.request.ObjectRequets;
import com.zenbevel.cyclone.response.LoginResponse;
import com.zenbevel.cyclone.response.ObjectResponse;
import com.zenbevel.cyclone.utils.JsonStringRequest;
import com.zenbevel.cyclone.utils.MediaUtil;
import com.zenbevel.cyclone.utils.StringUtil;
import com.zenbevel.cyclone.utils.ToastUtil;
import com.zenbevel.cyclone.widget.ClearableEditTextWithIcon;
import com.sellatec.cyclone.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private ClearableEditTextWithIcon nickname;
	private ClearableEditTextWithIcon phone;
	private String info ;
	/**
	 * Intent extra key for the next step. GOBACK, GOMAP and GOSET are the recognised values; any
	 * other value just finishes after success.
	 */
	public static final String TYPE="type";
	private int typeValue=0;
	public static final int GOBACK = 1010;
	public static final int GOMAP = 1011;
    public static final int GOSET=10001;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.layoutId = R.layout.activity_login;
		super.onCreate(savedInstanceState);
		nickname = (ClearableEditTextWithIcon)findViewById(R.id.nick_name);
		phone = (ClearableEditTextWithIcon)findViewById(R.id.phone);
		Button done = (Button)findViewById(R.id.login_btn);
		done.setOnClickListener(this);
		this.typeValue=this.getIntent().getIntExtra(TYPE, 0);
		this.info = this.getIntent().getStringExtra("TAG_SET_LIST");
		initTitle();
	}
	@Override
	protected void initTitle() {
		super.initTitle();
		TextView v = (TextView)findViewById(R.id.title_text);
		v.setText(R.string.set_business_card);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// Both fields must be non-empty. The nickname is checked first, so only one toast
			// shows at a time.
			if (StringUtil.isEmpty(nickname.getText().toString())) {
				ToastUtil.showToast(this, "请输入昵称");
			} else if (StringUtil.isEmpty(phone.getText().toString())) {
				ToastUtil.showToast(this, "请输入号码");
			} else {
				String info = setlogin(nickname.getText().toString(), phone.getText().toString());
				loginexe(info);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds nested JSON. The LoginRequset is serialised to a string and set as the object of an
	 * ObjectRequets with command id 101. The outer object is then serialised, so the inner payload
	 * travels as an escaped JSON string.
	 */
	public String setlogin(String nickname,String phone){//json
		 ObjectRequets objrequest = new ObjectRequets();
		 LoginRequset baserequest=new LoginRequset();
		 try {
			// Nickname and phone are URL-encoded as UTF-8 before going into the JSON. If encoding
			// throws, that field is left unset.
			baserequest.setNickName(URLEncoder.encode(nickname,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The device field uses the stored KEY_CURR_ADDRESS, or a fixed default when none is
		// stored.
		if (!StringUtil.isEmpty(AppConfig.get("KEY_CURR_ADDRESS"))){
		baserequest.setDrvice(AppConfig.get("KEY_CURR_ADDRESS"));}
		else{
			baserequest.setDrvice("00:01:01:01:01:01");
		}
		try {
			baserequest.setPhone(URLEncoder.encode(phone, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		objrequest.setCommandId(101);
		objrequest.setObject(JSON.toJSONString(baserequest));
		return JSON.toJSONString(objrequest);
	}
	
	public void loginexe(String request){
		// Posts the JSON body. loginListener handles the reply and errorListener handles failures.
		JsonStringRequest jsonstringequest = new JsonStringRequest(Request.Method.POST,"http://203.0.113.10:8080/YYS/"
				+"mobile/action.do", request, loginListener(), errorListener());
		 executeRequest(jsonstringequest);
		
	}
	
	private Response.Listener<String> loginListener(){
		return new Response.Listener<String>(){

			@Override
			public void onResponse(String response) {
				ObjectResponse objresponse=JSONObject.parseObject(response, ObjectResponse.class);
				// Any return code of 200 or above counts as success, and its data field is parsed
				// as LoginResponse. Lower codes show a failure toast and keep the screen open.
				if (objresponse.getResponse().getReturnCode() >= 200) {
					LoginResponse loginresponse = JSONObject.parseObject(
							objresponse.getResponse().getData(),
							LoginResponse.class);
					if (loginresponse.getHeadImage() != null) {
						// The head image string is written out as a bitmap file, and only the
						// file's absolute path is stored.
						ConfKeyValue.setHead(MediaUtil.stringtoBitmapFile(
								loginresponse.getHeadImage()).getAbsolutePath());
					}
					hideSoftKeyboard();
					// The values stored are the field texts as typed, not the URL-encoded forms
					// that were sent.
					ConfKeyValue.setNameNick(nickname.getText().toString());
					ConfKeyValue.setPhone(phone.getText().toString());
					if(typeValue==GOBACK){
						Intent intent=new Intent();
						intent.putExtra("TAG_SET_LIST", info);
						intent.setClass(LoginActivity.this, BackupActivity.class);
						LoginActivity.this.startActivity(intent);
					}else if(typeValue==GOMAP){
						Intent intent=new Intent();
						intent.setClass(LoginActivity.this, BaiduMapActivity.class);
						LoginActivity.this.startActivity(intent);
					}else if(typeValue==GOSET){
						Intent intent=new Intent();
						// For GOSET the caller receives RESULT_OK with an empty intent.
						LoginActivity.this.setResult(RESULT_OK, intent);
					}
					LoginActivity.this.finish();
		         }else{
		        	 ToastUtil.showToast(LoginActivity.this,"设置明片失败");
		         }
				
			}
			
		};
	}
	private void hideSoftKeyboard(){
		View view=getWindow().peekDecorView();
		// peekDecorView returns null before the window's decor exists; nothing is hidden then.
		if(view!=null){//隐藏软键盘
			InputMethodManager inputmanger=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
		}
	}
}
