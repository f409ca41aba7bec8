/*
 * Handles two device settings on one screen: renaming the last linked device and changing its
 * password. A rename is sent through SecurityModuleTools and copied into the saved last-link
 * device record at once. A password change is checked locally and then sent through
 * SecurityModuleTools. Its outcome arrives later, either through receiverBleDataPwd, which
 * compares the reported digits with the requested new password, or through dealTimeOut if no reply
 * comes. Both reply paths can close the screen.
 */
package com.zenbevel.cyclone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.struts.CommandType;
import com.zenbevel.cyclone.struts.ItemDevice;
import com.zenbevel.cyclone.utils.SecurityModuleTools;
import com.zenbevel.cyclone.utils.StringUtil;
import com.zenbevel.cyclone.utils.ToastUtil;
import com.sellatec.cyclone.R;

/**
 * @function 密码修改界面
 */
public class PwdModifyActivity extends BaseActivity implements View.OnClickListener{
    private Button vBtnSubmit;
    private EditText vEditName;
    private EditText vEditOldPwd;
    private EditText vEditNewPwd;
    private EditText vEditConfirmPwd;
    private TextView vTextName;

    /**
     * Gate for receiverBleDataPwd: while false, incoming password data is ignored.
     */
    private boolean isShowPwdData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_pwdmodify;
        super.onCreate(savedInstanceState);
        vEditOldPwd = (EditText)this.findViewById(R.id.pwd_edit_old);
        vEditNewPwd = (EditText)this.findViewById(R.id.pwd_edit_new);
        vEditConfirmPwd = (EditText)this.findViewById(R.id.pwd_edit_again);
        vBtnSubmit = (Button)this.findViewById(R.id.pwd_btn_save);
        vEditName = (EditText)this.findViewById(R.id.name_edit_edit);
        vTextName = (TextView)this.findViewById(R.id.name_lable_again);
        vBtnSubmit.setOnClickListener(this);

        vTextName.setOnClickListener(this);
        // Prefills the name field with the last linked device's name; with no saved device the
        // field starts empty.
        ItemDevice device = AppConfig.getLastLinkDevice();
        if(device != null){
            vEditName.setText(device.getName());
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        TextView lable = (TextView) this.findViewById(R.id.title_text);
        lable.setText(R.string.set_lable_pwd_value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.name_lable_again:
                String name = vEditName.getText().toString();
                if(StringUtil.isEmpty(name)){
                    ToastUtil.showToast(this, getResources().getString(R.string.setting_name_title));
                }else{
                    // The saved device record is updated right after the rename command is issued,
                    // without waiting for a reply, and the success toast follows at once.
                    SecurityModuleTools.newInstance(this).changeName(name);

                    ItemDevice device = AppConfig.getLastLinkDevice();
                    if(device != null){
                        device.setName(name);
                        AppConfig.putLastLinkDevice(device);
                    }

                    ToastUtil.showToast(this, "修改成功");
                }
        	    break;
            case R.id.pwd_btn_save:
        	    // Hides the keyboard for all three fields first, whether or not the checks below
        	    // pass.
        	    this.hideSoftInput(vEditOldPwd);
                this.hideSoftInput(vEditNewPwd);
                this.hideSoftInput(vEditConfirmPwd);

                String strOldPwd = vEditOldPwd.getText().toString();
                String strNewPwd = vEditNewPwd.getText().toString();
                String strAgainPwd = vEditConfirmPwd.getText().toString();
                // Old and new passwords must each be exactly 8 characters, so a 6-character old
                // password stops here with pwd_error_old. The confirm field is checked only for
                // being non-empty and for matching the new one.
                if(strOldPwd.length() != 8){
                    Toast.makeText(this, getString(R.string.pwd_error_old), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(strNewPwd.length() != 8){
                    Toast.makeText(this, getString(R.string.pwd_error_new), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(strAgainPwd.length() == 0){
                    Toast.makeText(this, getString(R.string.pwd_edit_again), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!strNewPwd.equals(strAgainPwd)){
                    Toast.makeText(this, getString(R.string.pwd_error_diff), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only sends the command; success or failure is reported later by
                // receiverBleDataPwd or dealTimeOut.
                SecurityModuleTools.newInstance(this).changePassword(strOldPwd, strNewPwd);

                break;
        }
    }

    @Override
    public String receiverBleDataPwd(int[] data) {
        // The flag is cleared before the length check, so a packet of the wrong length still uses
        // up the one pending read.
        if(this.isShowPwdData){
            this.isShowPwdData = false;
            // Takes the six values at indices 2, 4, 6, 8, 10 and 12 of a 16-value packet and joins
            // them as decimal numbers. Values 1 to 6 in those slots give "123456", and any value
            // above 9 adds more than one character.
            if(data.length == 16){
                int nStart = 2;
                int pwd1 = data[nStart];
                nStart += 2;
                int pwd2 = data[nStart];
                nStart += 2;
                int pwd3 = data[nStart];
                nStart += 2;
                int pwd4 = data[nStart];
                nStart += 2;
                int pwd5 = data[nStart];
                nStart += 2;
                int pwd6 = data[nStart];

                String strData = String.format("%d%d%d%d%d%d", pwd1, pwd2, pwd3, pwd4, pwd5, pwd6);
                // On a match the reported value is stored as KEY_CURR_PWD and the screen closes;
                // otherwise it stays open.
                if(strData.equals(vEditNewPwd.getText().toString())){
                    AppConfig.put("KEY_CURR_PWD", strData);
                    Toast.makeText(this, getString(R.string.toast_pwd_setsucc), Toast.LENGTH_SHORT).show();
                    this.finish();
                }else{
                    Toast.makeText(this, getString(R.string.toast_pwd_setfaild), Toast.LENGTH_SHORT).show();
                }

            }
        }
        // Always returns an empty string, whatever was received.
        return "";
    }

    @Override
    public void dealTimeOut(CommandType type) {
        super.dealTimeOut(type);
        switch (type){
            // Only a password-mode timeout shows a message and closes the screen; other types get
            // just the base handling from super.
            case Command_Mode_Pwd:
        	    Toast.makeText(this, R.string.timeout_type_setpwd, Toast.LENGTH_SHORT).show();
                this.finish();
                break;
            default:
        	    break;
        }
    }
}
