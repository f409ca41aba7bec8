/*
 * Picks one size limit per view, from its measured size, then its layout size, then the screen,
 * and hands decoding to MediaUtil.decodeScaled; everything runs on the calling thread.
 */
package com.zenbevel.cyclone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows image files in ImageViews, decoded no larger than the view needs.
 */
public class ImageLoader {
	/** The screen's longer side: the size limit for a view that has no size yet. */
	private final int screenSide;

	public ImageLoader(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Taken once, at construction; using the longer side covers both orientations without
		// reading the metrics again.
		screenSide = Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Decodes the file at path, scaled to the view's size (laid out, else its layout size, else
	 * the screen), and sets it on the view. A missing or unreadable file leaves the view as it
	 * is.
	 */
	public void loadImage(Context context, String path, ImageView view) {
		// Both are 0 before the view's first layout.
		int side = Math.max(view.getWidth(), view.getHeight());
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (side <= 0 && params != null) {
			// MATCH_PARENT and WRAP_CONTENT are negative, so such params leave side at 0 or below
			// and the screen size is used instead.
			side = Math.max(params.width, params.height);
		}
		if (side <= 0) {
			side = screenSide;
		}
		Bitmap bitmap = MediaUtil.decodeScaled(path, side);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
	}
}
