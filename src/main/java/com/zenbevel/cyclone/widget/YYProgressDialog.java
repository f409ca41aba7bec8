/*
 * A DialogFragment whose message is kept in its arguments Bundle, so a recreated fragment still
 * has it. show builds and shows the dialog, and onCreateView writes the message into the layout.
 */
package com.zenbevel.cyclone.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellatec.cyclone.R;

/**
 * A progress dialog (layout yy_progress_dialog): a spinner and a message.
 */
public class YYProgressDialog extends DialogFragment {

	private static final String KEY_MESSAGE = "message";

	/**
	 * Shows the dialog over context, which is a FragmentActivity.
	 */
	public static YYProgressDialog show(Context context, String message, boolean cancelable) {
		YYProgressDialog dialog = new YYProgressDialog();
		Bundle args = new Bundle();
		args.putString(KEY_MESSAGE, message);
		dialog.setArguments(args);
		dialog.setCancelable(cancelable);
		// A context that is not a FragmentActivity makes this cast throw ClassCastException.
		dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "YYProgressDialog");
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called in onCreate because the style has to be set before the dialog is built. Theme 0
		// keeps the default theme.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.yy_progress_dialog, container, false);
		((TextView) view.findViewById(R.id.ecp_progress_dialog_msg)).setText(getArguments().getString(KEY_MESSAGE));
		return view;
	}

	/**
	 * Closes the dialog even after the activity saved its state; afterwards getShowsDialog() is
	 * false.
	 */
	public void dismissAllowingStateLoss() {
		// showsDialog is turned off first. The removal is then committed even after the state was
		// saved. When the fragment is not attached, nothing happens.
		setShowsDialog(false);
		if (getFragmentManager() != null) {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
