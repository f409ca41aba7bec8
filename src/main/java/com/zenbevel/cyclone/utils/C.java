/*
 * Shared constants for image size limits, image file suffixes and size-unit codes; the classes
 * only hold values and contain no logic.
 */
package com.zenbevel.cyclone.utils;

public class C {
	// 最大存放内存大小
	public static final long MAX_SIZE_IMAGE = 100 * 1024;
	// 2G/3G网络最大图片宽度
	public static final int MAX_HEIGHT_WIDTH_IMAGE_2G = 320;
	// WIFI网络最大图片宽度
	public static final int MAX_HEIGHT_WIDTH_IMAGE_WIFI = 320;
	// 裁剪图片宽度
	public static final int BK_IMAGE_WIDTH = 720;
	// 竖屏图片宽度
	public static final int PORTRAIT_IMAGE_WIDTH = 720;

	/**
	 * 文件后戳
	 * 
	 */
	public static final class FileSuffix {
		public static final String JPG = ".jpg";
		public static final String PNG = ".png";
		public static final String BMP = ".bmp";
		public static final String APK = ".apk";
	}

	/**
	 * SIZE 单位类型
	 * 
	 */
	public interface SizeUnit {
		/**
		 * Auto is -1 and sits outside the 1 to 5 range used by the fixed units Byte through TB,
		 * which ascend in order of size.
		 */
		public static final int Auto = -1;
		public static final int Byte = 1;
		public static final int KB = 2;
		public static final int MB = 3;
		public static final int GB = 4;
		public static final int TB = 5;
	}

}
