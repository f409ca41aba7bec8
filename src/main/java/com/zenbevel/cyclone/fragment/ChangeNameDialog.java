/*
 * Empty platform DialogFragment subclass; its annotations mark it as needing Honeycomb or later.
 */
package com.zenbevel.cyclone.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("NewApi")
public class ChangeNameDialog  extends DialogFragment {

}
