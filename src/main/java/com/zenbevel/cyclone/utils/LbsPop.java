/*
 * Shows a bottom popup with three buttons: share location, stop sharing, and cancel. The first two
 * dismiss the popup and report the choice to the caller through LbsCallBack. Cancel only dismisses
 * the popup.
 */
package com.zenbevel.cyclone.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.zenbevel.cyclone.widget.MyPopupWindow;
import com.sellatec.cyclone.R;

public class LbsPop {

	
	/**
	 * Nothing happens when activity or rootView is null; callback is not checked and must be
	 * non-null before either share button is pressed.
	 */
	public static void showSharePopup(Context activity, View rootView , final LbsCallBack callback) {
		if (activity != null && rootView != null) {
			showSelector(rootView, activity,  callback);
		}
	}

	
	private static void showSelector(View rootView, final Context activity, final LbsCallBack callback) {
		View contentView = LayoutInflater.from(activity).inflate(R.layout.lbs_pop_windows, null);
		final MyPopupWindow popWindow = new MyPopupWindow(activity);

		Button shareButton = (Button) contentView.findViewById(R.id.share_lbs);
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				// Type 0 means start sharing.
				callback.lbsSelect(0);
			}
		});

		Button stopShareButton = (Button) contentView.findViewById(R.id.share_cancle_lbs);
		stopShareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				// Type 1 means stop sharing.
				callback.lbsSelect(1);

			}
		});

		Button cancel = (Button) contentView.findViewById(R.id.share_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});

		popWindow.setContentView(contentView, true);
		popWindow.setParentView(rootView);
		popWindow.setAnimationStyle(R.style.AnimationBottomUp);
		popWindow.showAsLocation(Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Receives 0 or 1 from the popup buttons; it is never called on cancel.
	 */
	public interface LbsCallBack {
		void lbsSelect(int type);

	}
}
