/*
 * Lets the user change their nickname. The screen opens with the stored nickname, and the button
 * wraps the edited value, the phone number and a device address into a command-110 JSON envelope,
 * then posts it. On a success code it stores the new name locally and closes. ConfKeyValue is
 * updated only after the server replies, so a rejected post leaves the local name unchanged.
 */
package com.zenbevel.cyclone.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.application.ConfKeyValue;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.request.ObjectRequets;
import com.zenbevel.cyclone.request.PersonRequest;
import com.zenbevel.cyclone.response.ObjectResponse;
import com.zenbevel.cyclone.utils.JsonStringRequest;
import com.zenbevel.cyclone.utils.StringUtil;
import com.zenbevel.cyclone.widget.ClearableEditTextWithIcon;
import com.sellatec.cyclone.R;

public class NickNameActivity extends BaseActivity implements View.OnClickListener {
    private ClearableEditTextWithIcon nickname;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the base class already sees the layout during its own
        // onCreate.
        layoutId = R.layout.activity_nickname;
        super.onCreate(savedInstanceState);
        initTitle();
        nickname = (ClearableEditTextWithIcon) findViewById(R.id.nick_name);
        Button done = (Button) findViewById(R.id.nickname_btn);
        done.setOnClickListener(this);
        nickname.setText(ConfKeyValue.getNameNick());
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        TextView lable = (TextView) this.findViewById(R.id.title_text);
        lable.setText(R.string.nickname);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nickname_btn:
                // Empty input sends nothing and shows no message, so the screen just stays open.
                if(!StringUtil.isEmpty(nickname.getText().toString())){
                    postNickname(nicknameRequest());
                }
                break;
        }
    }
    /**
     * Builds a two-level JSON string. PersonRequest is serialized first and stored as a string
     * inside ObjectRequets, so the outer JSON carries the person data as an escaped string rather
     * than a nested object.
     */
    public String nicknameRequest(){
        ObjectRequets objrequest = new ObjectRequets();
        PersonRequest request = new PersonRequest();
        // Uses the saved current address when one exists, and otherwise a fixed address string, so
        // the drvice field is never left unset.
        if(!StringUtil.isEmpty(AppConfig.get("KEY_CURR_ADDRESS"))){
            request.setDrvice(AppConfig.get("KEY_CURR_ADDRESS"));
        }
        else{
            request.setDrvice("00:01:01:01:01:01");
        }
        request.setPhone(ConfKeyValue.getPhone());
        request.setNickname(nickname.getText().toString());
        objrequest.setCommandId(110);
        objrequest.setObject(JSON.toJSONString(request));
        return JSON.toJSONString(objrequest) ;
    }
    //提交昵称修改
    public void postNickname(String  request){
        executeRequest(new JsonStringRequest(Request.Method.POST, "http://203.0.113.10:8080/YYS/mobile/action.do", request, nicknameListener(), errorListener()));
    }
    private Response.Listener<String> nicknameListener(){
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("UpResponseListener",response);
                ObjectResponse objResponse = JSONObject.parseObject(response, ObjectResponse.class);
                // Any return code of 200 or higher counts as success: 200 saves and closes, while
                // 199 leaves the screen open with nothing stored. The saved name is read from the
                // field again when the reply arrives.
                if(objResponse.getResponse().getReturnCode()>=200){
                    ConfKeyValue.setNameNick(nickname.getText().toString());
                    finish();
                }
            }
        };
    }
}
