/*
 * Shows the agreement screen. Ticking the checkbox records in AppConfig that the prompt should not
 * appear again. The submit button opens DevicesActivity and finishes this activity, so going back
 * does not return here.
 */
package com.zenbevel.cyclone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.base.BaseActivity;
import com.sellatec.cyclone.R;

public class ProtocolActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private CheckBox checkBox;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_protocol;
        super.onCreate(savedInstanceState);
        checkBox = (CheckBox) findViewById(R.id.nevershow);
        button = (Button) findViewById(R.id.submitbtn);
        checkBox.setOnCheckedChangeListener(this);
        button.setOnClickListener(this);
    }

    /**
     * The flag is written on every change, and unticking resets it to an empty string, so the
     * stored value follows the box's last state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            AppConfig.put("KEY_PROTOCOLALERT", "KEY_PROTOCOLALERT");
        }
        else{
            AppConfig.put("KEY_PROTOCOLALERT", "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submitbtn:
                Intent intent = new Intent();
                intent.setClass(this, DevicesActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
