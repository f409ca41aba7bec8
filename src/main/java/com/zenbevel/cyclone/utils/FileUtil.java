/*
 * Pure string logic; no file is touched. A null name throws.
 */
package com.zenbevel.cyclone.utils;

/**
 * File name helpers.
 */
public class FileUtil {
	/**
	 * The extension of a file name or path without its dot ("jpg" for "/a/b.jpg"); "" when the
	 * name has none.
	 */
	public static String getExtensionName(String filename) {
		int dot = filename.lastIndexOf('.');
		int slash = filename.lastIndexOf('/');
		// The dot must come after the last slash, which skips dots in folder names: "a.b/c" has
		// its dot at 1 and slash at 3, so it gives "". A trailing dot also gives "".
		if (dot > slash) {
			return filename.substring(dot + 1);
		}
		return "";
	}
}
