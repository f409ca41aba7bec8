/*
 * Shows a bottom popup that lets the user take a photo or choose one from local storage, then
 * hands the choice to PickImageActivity. Each public entry point checks its arguments and reserves
 * a fresh temporary output path. It then calls showSelector, which builds the popup. The chosen
 * button dismisses the popup and starts PickImageActivity with a source code, the request code,
 * the output path and the crop settings.
 */
package com.zenbevel.cyclone.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.zenbevel.cyclone.activity.PickImageActivity;
import com.zenbevel.cyclone.utils.sdcard.StorageUtil;
import com.zenbevel.cyclone.widget.MyPopupWindow;
import com.sellatec.cyclone.R;

public class ImagePicker {

	/**
	 * Does nothing, with no error, when activity or rootView is null.
	 */
	public static void pickImage(Activity activity, int requestCode, View rootView) {
		if (activity != null && rootView != null) {
			showSelector(rootView, activity, null, requestCode, false, 0, 0, ImagePicker.tempFile());
		}
	}


	/**
	 * Both output sizes must be positive; otherwise the call is silently ignored and no popup
	 * appears.
	 */
	public static void pickImageCropped(Activity activity, int requestCode, View rootView, int outputW, int outputH) {
		if (activity != null && rootView != null && outputW > 0 && outputH > 0) {
			showSelector(rootView, activity, null, requestCode, true, outputW, outputH, tempFile());
		}
	}

	public static void pickImage(Fragment fragment, int requestCode, View rootView) {
		if (fragment != null && rootView != null) {
			// The popup is inflated with the fragment's host activity, while the fragment itself
			// is passed on so the fragment overload of PickImageActivity.start is used.
			showSelector(rootView, fragment.getActivity(), fragment, requestCode, false, 0, 0, ImagePicker.tempFile());
		}
	}


	public static void pickImageCropped(Fragment fragment, int requestCode, View rootView, int outputW, int outputH) {
		if (fragment != null && rootView != null && outputW > 0 && outputH > 0) {
			showSelector(rootView, fragment.getActivity(), fragment, requestCode, true, outputW, outputH, tempFile());
		}
	}

	/* 生成临时文件路径 */
	private static String tempFile() {
		// A new 32-character UUID name is made on every call, so repeated picks never share a temp
		// file.
		String fileName = StringUtil.get32UUID()+C.FileSuffix.JPG;
		return StorageUtil.getWritePath(fileName, StorageUtil.STORAGE_TYPE.TYPE_TEMP);
	}

	/**
	 * The outPath is fixed before the popup opens, and both buttons pass the same path.
	 */
	private static void showSelector(View rootView, final Activity activity, final Fragment fragment, final int requestCode, final boolean crop, final int outputW, final int outputH, final String outPath) {
		View contentView = LayoutInflater.from(activity).inflate(R.layout.self_profile_image_select, null);
		final MyPopupWindow popWindow = new MyPopupWindow(activity);

		Button fromCamera = (Button) contentView.findViewById(R.id.self_profile_image_select_from_camera);
		fromCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed before the picker activity starts.
				popWindow.dismiss();
				// 来源: 拍照
				int from = 2;
				// A null fragment means an Activity entry point was used.
				if (fragment == null) 
				{ 
					PickImageActivity.start(activity, requestCode,from, outPath, crop, outputW, outputH);
				}else {
					PickImageActivity.start(fragment, requestCode,from, outPath, crop, outputW, outputH);
				}
			}
		});

		Button fromLocal = (Button) contentView.findViewById(R.id.self_profile_image_select_from_local);
		fromLocal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				// 来源: 本地相册
				int from = 1;
				if (fragment == null) {
					PickImageActivity.start(activity, requestCode, from, outPath, crop, outputW, outputH);

				} else {
					PickImageActivity.start(fragment, requestCode, from, outPath, crop, outputW, outputH);
				}
			}
		});

		// Cancel only dismisses the popup and starts nothing.
		Button cancel = (Button) contentView.findViewById(R.id.self_profile_image_select_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});

		popWindow.setContentView(contentView, true);
		popWindow.setParentView(rootView);
		popWindow.setAnimationStyle(R.style.AnimationBottomUp);
		// The popup is anchored to rootView and appears at the bottom with no offset, sliding up
		// through AnimationBottomUp.
		popWindow.showAsLocation(Gravity.BOTTOM, 0, 0);
	}

}
