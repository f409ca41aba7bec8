/*
 * Copies three display values into static fields for code that has no Context; they are 0 until
 * GetInfo runs, and GetInfo has to run again to reflect a rotation.
 */
package com.zenbevel.cyclone.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size and density, read once at start.
 */
public class ScreenUtil
{
	public static int screenWidth;
	public static int screenHeight;
	public static float density;

	public static void GetInfo(Context context)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
	}
}
