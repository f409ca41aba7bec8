/*
 * Computes MD5 digests of strings, byte arrays and files, and returns them as strings produced by
 * HexDump.toHex.
 */
package com.zenbevel.cyclone.utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * MD5工具类
 */
public class MD5 {
	public static String getStringMD5(String data) {
		String md5Str = null;
		// Returns null for null, empty or whitespace-only input; any other string is hashed
		// untrimmed, as its UTF-8 bytes.
		if (data != null && data.trim().length() >= 1) {
			try {
				md5Str = getMD5(data.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
		return md5Str;
	}

	public static String getMD5(byte[] byteData) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] md5Bytes = md5.digest(byteData);
			return HexDump.toHex(md5Bytes);
		} catch (Exception e) {
			// Any failure, including a missing MD5 algorithm, is rethrown unchecked.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public static String getStreamMD5(String path) {
		String md5Str = null;
		// A pooled 4096-byte buffer is borrowed, and the finally block always recycles it.
		byte[] buffer = ByteBufferPool.obtain(4096);
		BufferedInputStream bis = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			int numRead = 0;
			bis = new BufferedInputStream(new FileInputStream(path));
			// Reading stops at end of stream (-1); each chunk feeds only its numRead bytes into
			// the digest.
			while ((numRead = bis.read(buffer)) > 0) {
				md5.update(buffer, 0, numRead);
			}
			bis.close();
			byte[] md5Bytes = md5.digest();
			md5Str = HexDump.toHex(md5Bytes);
		} catch (Exception e) {
			// Any error, such as a missing file, is printed and leaves the result null rather than
			// throwing.
			e.printStackTrace();
		} finally {
			ByteBufferPool.recycle(buffer);
			// The close here covers the exception path, where the close in the try was skipped.
			if(bis != null){
				try {
					bis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return md5Str;
	}
}
