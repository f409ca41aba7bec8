/*
 * Holds a path and the space code MultiCard gave it. Both are set once in the constructor and are
 * only read afterwards.
 */
package com.zenbevel.cyclone.utils.sdcard;

/**
 * A write path chosen by MultiCard, with its space code: 0 enough room, 1 room is running low
 * (the file may still be written).
 */
public class MultiCardFilePath {
	private final int code;
	private final String filePath;

	public MultiCardFilePath(int code, String filePath) {
		this.code = code;
		this.filePath = filePath;
	}

	public int getCode() {
		return code;
	}

	public String getFilePath() {
		return filePath;
	}
}
