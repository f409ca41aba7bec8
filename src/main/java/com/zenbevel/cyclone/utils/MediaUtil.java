/*
 * Shares one decoder, decodeScaled, between the avatar scaler and ImageLoader. It also shares one
 * writer, writeImage, which names each file after the MD5 of its bytes. getScaledImageFileWithMD5
 * decodes, compresses and writes, in that order; stringtoBitmapFile skips decoding and writes the
 * received bytes as they are.
 */
package com.zenbevel.cyclone.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.zenbevel.cyclone.utils.sdcard.StorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files for the avatar: scaled copies and images received as Base64, stored in the image
 * folder (StorageUtil TYPE_IMAGE) under the MD5 of their content.
 */
public class MediaUtil {

	/**
	 * Decodes the image so its longer side is at most the C limit, re-encodes it (PNG for the
	 * extension "png", else JPEG with the quality lowered in steps until it fits
	 * C.MAX_SIZE_IMAGE) and stores it as MD5-of-content plus suffix. Returns the source file
	 * itself when it can't be decoded or no storage is writable.
	 */
	public static File getScaledImageFileWithMD5(File source, String extension) {
		// The network type isn't known here (no network-state permission), so the smaller limit.
		int maxSide = Math.min(C.MAX_HEIGHT_WIDTH_IMAGE_2G, C.MAX_HEIGHT_WIDTH_IMAGE_WIFI);
		Bitmap bitmap = decodeScaled(source.getAbsolutePath(), maxSide);
		if (bitmap == null) {
			return source;
		}
		// Only the extension decides the format, so a file named .png is saved as PNG even if it
		// holds a JPEG.
		boolean png = "png".equalsIgnoreCase(extension);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
		// PNG ignores quality, so only JPEG is retried. Quality drops 90, 80 and so on down to 10
		// at the lowest; if the image is still over C.MAX_SIZE_IMAGE at 10, that last output is
		// written anyway.
		while (!png && out.size() > C.MAX_SIZE_IMAGE && quality > 10) {
			quality -= 10;
			// reset throws away the previous attempt, so out holds only the latest encoding.
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		File file = writeImage(out.toByteArray(), png ? C.FileSuffix.PNG : C.FileSuffix.JPG);
		return file != null ? file : source;
	}

	/**
	 * Stores Base64 text (a head image as the server sends it, JPEG) as an image file named by
	 * the MD5 of its bytes. Null when no storage is writable.
	 */
	public static File stringtoBitmapFile(String base64) {
		// Base64.decode throws IllegalArgumentException on malformed text; the decoded bytes are
		// not checked to be an image.
		return writeImage(Base64.decode(base64, Base64.DEFAULT), C.FileSuffix.JPG);
	}

	/**
	 * Decodes an image file with its longer side at most maxSide pixels (sampled down while
	 * decoding, then scaled exactly); null when the file isn't a readable image.
	 */
	static Bitmap decodeScaled(String path, int maxSide) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// This pass only reads the bounds, filling outWidth and outHeight without allocating
		// pixels. For an unreadable file both stay -1, so the loop doesn't run and the real decode
		// returns null.
		BitmapFactory.decodeFile(path, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Doubles the sample size while another halving would still keep at least maxSide. For
		// example, 3000 px with maxSide 1000 stops at 2, because 3000/4 is 750; the image decodes
		// at 1500 px and the exact scale below brings it to 1000.
		while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSide) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer > maxSide) {
			float scale = (float) maxSide / longer;
			// Math.max(1, …) stops a very thin image from rounding to a zero side, which
			// createScaledBitmap rejects.
			int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}

	/** Writes data as MD5(data) + suffix in the image folder; null when that fails. */
	private static File writeImage(byte[] data, String suffix) {
		// The same bytes always give the same name, so storing an image again overwrites its
		// earlier file instead of adding a new one.
		String path = StorageUtil.getWritePath(MD5.getMD5(data) + suffix, StorageUtil.STORAGE_TYPE.TYPE_IMAGE);
		if (path == null) {
			return null;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			out.write(data);
			// The File is returned before finally runs; if close fails, the error is only printed
			// and the file is still returned.
			return new File(path);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
