/*
 * Runs one picture request as a chain of other apps' screens. onCreate reads the launch extras and
 * opens either the gallery or the camera, and the camera may first need a runtime permission
 * request. Each screen's answer comes back through onActivityResult, which routes it to onPicked
 * for a plain copy or to startCrop. The crop screen's answer then goes to saveCropped. cameraUri
 * and cropUri are the shared state: each is created just before the app that writes into it
 * starts, kept in the saved state across recreation, and deleted in finishWith, which every path
 * ends in.
 */
package com.zenbevel.cyclone.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets one picture for ImagePicker from Android's own apps: the gallery (from 1) or the camera
 * (from 2), optionally through the system crop screen to outWidth x outHeight. The picture is
 * copied to the out path and the activity finishes with RESULT_OK and that path in "file_path";
 * on cancel or failure with RESULT_CANCELED and no data (with no writable storage at once, after a
 * toast). It shows nothing itself.
 * The camera and the crop screen write into a new MediaStore image (a file:// Uri may not leave
 * the app), which is deleted once copied.
 */
public class PickImageActivity extends Activity {
	/**
	 * Result extra key; the caller reads the saved picture's path from it.
	 */
	public static final String EXTRA_FILE_PATH = "file_path";

	/**
	 * Keys of the launch extras that newIntent writes and onCreate reads back; the two must stay
	 * in step.
	 */
	private static final String EXTRA_FROM = "from";
	private static final String EXTRA_OUT_PATH = "out_path";
	private static final String EXTRA_CROP = "crop";
	private static final String EXTRA_OUT_WIDTH = "out_width";
	private static final String EXTRA_OUT_HEIGHT = "out_height";

	/**
	 * Bundle keys that keep the MediaStore Uris across recreation, so the images can still be read
	 * and deleted afterwards.
	 */
	private static final String STATE_CAMERA_URI = "camera_uri";
	private static final String STATE_CROP_URI = "crop_uri";

	// 来源
	private static final int FROM_CAMERA = 2;

	/**
	 * Request codes shared by startActivityForResult and onActivityResult;
	 * REQUEST_CAMERA_PERMISSIONS comes back through onRequestPermissionsResult instead.
	 */
	private static final int REQUEST_ALBUM = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_CROP = 3;
	private static final int REQUEST_CAMERA_PERMISSIONS = 4;

	/**
	 * Copied from the launch intent in onCreate; when the extras are absent, width and height
	 * default to 0.
	 */
	private String outPath;
	private boolean crop;
	private int outWidth;
	private int outHeight;
	/** The MediaStore images the camera and the crop screen write into. */
	private Uri cameraUri;
	private Uri cropUri;

	/**
	 * Launches the picker from an activity; the result arrives in that activity's onActivityResult
	 * under requestCode.
	 */
	public static void start(Activity activity, int requestCode, int from, String outPath, boolean crop,
			int outWidth, int outHeight) {
		activity.startActivityForResult(newIntent(activity, from, outPath, crop, outWidth, outHeight), requestCode);
	}

	/** The result goes to the fragment's onActivityResult. */
	public static void start(Fragment fragment, int requestCode, int from, String outPath, boolean crop,
			int outWidth, int outHeight) {
		fragment.startActivityForResult(newIntent(fragment.getActivity(), from, outPath, crop, outWidth, outHeight),
				requestCode);
	}

	/**
	 * Puts every argument into the launch intent under the EXTRA_ keys that onCreate reads.
	 */
	private static Intent newIntent(Context context, int from, String outPath, boolean crop, int outWidth,
			int outHeight) {
		Intent intent = new Intent(context, PickImageActivity.class);
		intent.putExtra(EXTRA_FROM, from);
		intent.putExtra(EXTRA_OUT_PATH, outPath);
		intent.putExtra(EXTRA_CROP, crop);
		intent.putExtra(EXTRA_OUT_WIDTH, outWidth);
		intent.putExtra(EXTRA_OUT_HEIGHT, outHeight);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		outPath = intent.getStringExtra(EXTRA_OUT_PATH);
		crop = intent.getBooleanExtra(EXTRA_CROP, false);
		outWidth = intent.getIntExtra(EXTRA_OUT_WIDTH, 0);
		outHeight = intent.getIntExtra(EXTRA_OUT_HEIGHT, 0);
		if (outPath == null) {
			// No writable storage (StorageUtil gave no path): nowhere to put the picture.
			ToastUtil.showToast(this, R.string.sdcard_not_exist_error);
			finishWith(RESULT_CANCELED, null);
			return;
		}
		if (savedInstanceState != null) {
			// Recreated while the other app was open: its result is still to come.
			cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
			cropUri = savedInstanceState.getParcelable(STATE_CROP_URI);
			// Returning here stops a second gallery or camera from opening on top of the one that
			// is still waiting.
			return;
		}
		// Any value other than 2 opens the gallery, including the gallery's 1 and a missing extra,
		// which reads as 0.
		if (intent.getIntExtra(EXTRA_FROM, 0) == FROM_CAMERA) {
			openCamera();
		} else {
			// ACTION_GET_CONTENT returns a content Uri in the result data, and onPicked reads it
			// through the ContentResolver.
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, REQUEST_ALBUM);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null Uri is stored as null, so restoring before the camera or crop started leaves the
		// fields null.
		outState.putParcelable(STATE_CAMERA_URI, cameraUri);
		outState.putParcelable(STATE_CROP_URI, cropUri);
	}

	/**
	 * Starts the camera app. From Android 6 the camera permission (declared by the app) must be
	 * granted first, and before Android 10 also storage writing for the MediaStore image.
	 */
	private void openCamera() {
		// Below API 23 permissions are granted at install time, so the camera opens straight away.
		if (Build.VERSION.SDK_INT >= 23) {
			List<String> missing = new ArrayList<String>();
			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				missing.add(Manifest.permission.CAMERA);
			}
			if (Build.VERSION.SDK_INT < 29 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (!missing.isEmpty()) {
				// Asks for all missing permissions at once. onRequestPermissionsResult calls this
				// method again only when every one is granted, and it checks them afresh.
				requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CAMERA_PERMISSIONS);
				return;
			}
		}
		// Created before the camera starts, so finishWith deletes it whatever the outcome.
		cameraUri = newImageUri();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		// The grant flags let the camera app write the picture into the MediaStore entry.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// No results: the request was interrupted.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			// A single denial makes granted false: results [0, -1] give false, and the activity
			// finishes cancelled.
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			openCamera();
		} else {
			finishWith(RESULT_CANCELED, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result from any request ends the whole flow as cancelled and removes the
		// temporary images.
		if (resultCode != RESULT_OK) {
			finishWith(RESULT_CANCELED, null);
			return;
		}
		switch (requestCode) {
		case REQUEST_ALBUM:
			// The gallery hands back its choice as the result Uri.
			onPicked(data.getData());
			break;
		case REQUEST_CAMERA:
			// The picture is read from the MediaStore entry passed as EXTRA_OUTPUT, not from data.
			onPicked(cameraUri);
			break;
		case REQUEST_CROP:
			// The crop result is read from cropUri, not from data.
			saveCropped();
			break;
		}
	}

	/** Crops the picture when asked to, else copies it unchanged to the out path. */
	private void onPicked(Uri picture) {
		if (crop) {
			startCrop(picture);
			return;
		}
		// Streams the picture in 8 KB chunks so a large image is never held in memory whole. The
		// nested finally blocks close the output and then the input, even on failure.
		try {
			InputStream in = getContentResolver().openInputStream(picture);
			try {
				OutputStream out = new FileOutputStream(outPath);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			// Reached only after both streams have closed without an IOException.
			finishWithPath();
		} catch (IOException e) {
			e.printStackTrace();
			// A failure in any read or write ends the flow as cancelled.
			finishWith(RESULT_CANCELED, null);
		}
	}

	private void startCrop(Uri picture) {
		// The crop app writes its output into this new MediaStore entry, and saveCropped reads it
		// back from there.
		cropUri = newImageUri();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(picture, "image/*");
		intent.putExtra("crop", "true");
		// Aspect and output size both come from outWidth and outHeight, so 300 x 200 asks for a
		// 3:2 frame of 300 x 200.
		intent.putExtra("aspectX", outWidth);
		intent.putExtra("aspectY", outHeight);
		intent.putExtra("outputX", outWidth);
		intent.putExtra("outputY", outHeight);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		// The grant flags cover the clip data too, so the crop app may write its output.
		intent.setClipData(ClipData.newRawUri(null, cropUri));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_CROP);
	}

	/** Saves the crop result as a JPEG of exactly outWidth x outHeight at the out path. */
	private void saveCropped() {
		try {
			InputStream in = getContentResolver().openInputStream(cropUri);
			Bitmap bitmap;
			try {
				// decodeStream returns null rather than throwing for data it cannot decode, and
				// the check below handles that case.
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (bitmap == null) {
				finishWith(RESULT_CANCELED, null);
				return;
			}
			// Scaling forces the exact size even when the crop app returns another one: a 600 x
			// 400 crop for 300 x 200 becomes 300 x 200, with filtering on.
			bitmap = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);
			OutputStream out = new FileOutputStream(outPath);
			try {
				// Writes a JPEG at quality 90, replacing whatever was at outPath.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			finishWithPath();
		} catch (IOException e) {
			e.printStackTrace();
			finishWith(RESULT_CANCELED, null);
		}
	}

	/** A new, empty MediaStore JPEG for another app to write into. */
	private Uri newImageUri() {
		ContentValues values = new ContentValues();
		// Only the file name of outPath becomes the display name; the picture is still copied to
		// outPath later.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(outPath).getName());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * The success exit for both the plain copy and the crop.
	 */
	private void finishWithPath() {
		Intent result = new Intent();
		result.putExtra(EXTRA_FILE_PATH, outPath);
		finishWith(RESULT_OK, result);
	}

	/** Deletes the MediaStore images made for the camera and the crop screen, then finishes. */
	private void finishWith(int resultCode, Intent data) {
		// Every exit, success or cancel, comes through here, so the temporary entries never
		// outlive the flow. The gallery's own Uri is never deleted.
		if (cameraUri != null) {
			getContentResolver().delete(cameraUri, null, null);
		}
		if (cropUri != null) {
			getContentResolver().delete(cropUri, null, null);
		}
		setResult(resultCode, data);
		finish();
	}
}
