/*
 * Stateless helpers: an emptiness check, Base64 JPEG encoding, random ids and the app's own
 * version code.
 */
package com.zenbevel.cyclone.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class StringUtil
{
	/** True for null and for "". */
	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	/** The bitmap as JPEG in Base64, as the server takes a head image. */
	public static String bitmaptoString(Bitmap bitmap)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// DEFAULT Base64 puts a line break every 76 characters, so the text contains newlines.
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/** A random UUID without its dashes: 32 hex digits. */
	public static String get32UUID()
	{
		// The standard 36-character form minus its 4 dashes leaves 32 characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The app's versionCode from its manifest; 0 when it can't be read. */
	public static int getVersionCode(Context context)
	{
		try
		{
			// The package name is the app's own, so the catch exists only because the API declares
			// NameNotFoundException.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return 0;
		}
	}
}
