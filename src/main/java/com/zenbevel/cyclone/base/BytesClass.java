/*
 * Converts text to hex one character at a time.
 */
package com.zenbevel.cyclone.base;

/**
 * 字节/字符串转换工具
 */
public class BytesClass {

	/**
	 * Writes each character of str as two lowercase hex digits (more if the code is above 0xff),
	 * so the version frame's week bytes 0x16, 0x05 give "1605".
	 */
	public static String hexStringFromString(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			// The char is widened to its code before formatting, so "A" gives "41".
			sb.append(String.format("%02x", (int) str.charAt(i)));
		}
		return sb.toString();
	}
}
