/*
 * Asks for the current password and hands it to a DevicesActivity through onActivityResponse,
 * together with the request code given by setTargetActivity. The caller must set the target before
 * the dialog is shown. After recreation, the request code comes back from the saved state and the
 * target is the hosting activity.
 */
package com.zenbevel.cyclone.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zenbevel.cyclone.activity.DevicesActivity;
import com.sellatec.cyclone.R;

/**
 * 密码验证对话框
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VerifyPasswordDialog extends DialogFragment {
    
	public static final String TAG = "VerifyPasswordDialog";
    public static final String KEY_PASSWORD = "key.password";
    private static final String KEY_REQUEST_CODE = "key.request_code";
    
    private DevicesActivity mTarget;
    private int mRequestCode;
    
    /**
     * Call before showing the dialog; otherwise mTarget is still null when OK is pressed.
     */
    public void setTargetActivity(DevicesActivity target, int requestCode) {
    	mTarget = target;
    	mRequestCode = requestCode;
    }
    
    @Override
	@SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated (a rotation), no setter ran: the target is the screen showing the dialog.
        if (mTarget == null && savedInstanceState != null) {
        	mTarget = (DevicesActivity) getActivity();
        	mRequestCode = savedInstanceState.getInt(KEY_REQUEST_CODE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.label_verify_password);
        
        final View contentView = LayoutInflater.from(getActivity())
        		.inflate(R.layout.dialog_verify_password, null);
        builder.setView(contentView);

        // Add the buttons
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int id) {
               	// The text is read when OK is clicked; there is no cancel button, so leaving the
               	// dialog any other way sends no callback.
               	EditText edit = (EditText)contentView.findViewById(R.id.edittext_current_password);
            	Intent data = new Intent();
            	data.putExtra(KEY_PASSWORD, edit.getText().toString());
            	// Always reports RESULT_OK, even when the password field is empty.
            	mTarget.onActivityResponse(mRequestCode, Activity.RESULT_OK, data);
               	dismiss();
               }
        });
        
        // Create the AlertDialog
        return builder.create();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Saved so that onCreateDialog can restore the request code after recreation.
    	outState.putInt(KEY_REQUEST_CODE, mRequestCode);
    }
}
