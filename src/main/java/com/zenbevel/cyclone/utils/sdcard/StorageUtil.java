/*
 * Resolves read and write paths for several kinds of cached files, checks free space on the
 * storage card and scans the cache folders for files past their age limit. Most calls pass a
 * STORAGE_TYPE through to the MultiCard singleton, which picks the card and folder; this class
 * adds toast tips and creates parent folders. A write path comes back as null when space is too
 * low or the arguments are refused. The cache scan walks each type's folders recursively and
 * gathers file sizes by absolute path into ScanInfo maps, which the caller can then use to delete
 * files.
 */
package com.zenbevel.cyclone.utils.sdcard;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zenbevel.cyclone.application.MyApplication;
import com.zenbevel.cyclone.utils.TimeUtil;
import com.zenbevel.cyclone.utils.ToastUtil;
import com.sellatec.cyclone.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 本地存储方法的统一管理类
 */
public class StorageUtil {

	private static final String TEMP_DIRECTORY_NAME = "temp/";

	private static final String IMAGE_DIRECTORY_NAME = "image/";

	private static final String THUMB_DIRECTORY_NAME = "thumb/";

	private static final String FILE_DIRECTORY_NAME = "file/";

	private static final String BMP_CACHE_DIRECTORY_NAME = "img_cache/";

	/**
	 * Shared across all calls for the process: once getDownloadPath has shown its low-space toast,
	 * this flag stays true and stops that toast from showing again.
	 */
	private static Boolean alreadyShowNotEnoughWarningTip=false;

	/**
	 * Picks the public Pictures folder when SDK_INT is above 7, and DCIM otherwise, then appends
	 * "/Yyk/", so the result always ends with a slash.
	 */
	public static String getSystemImagePath() {
		String sdcardPath = "";
		if (Build.VERSION.SDK_INT > 7) {
			sdcardPath = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES).getAbsolutePath();
			sdcardPath += "/Yyk/";
		} else {
			sdcardPath = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM).getAbsolutePath();
			sdcardPath += "/Yyk/";
		}
		return sdcardPath;
	}

	/**
	 * Each constant pairs a subfolder name with whether files are stored under an MD5 name and how
	 * many days a cached file is kept before the scan reports it.
	 */
	public enum STORAGE_TYPE {
		TYPE_TEMP(TEMP_DIRECTORY_NAME, false, 0),
		TYPE_BMP_CACHE(BMP_CACHE_DIRECTORY_NAME, false, 0),
		TYPE_IMAGE(IMAGE_DIRECTORY_NAME, true, 0),
		/**
		 * Thumbnails are the only type with a keep period above zero, at 7 days. The other types
		 * keep 0 days and are still scanned, because the scan only skips negative values.
		 */
		TYPE_THUMB_IMAGE(THUMB_DIRECTORY_NAME, true, 7),
		TYPE_FILE(FILE_DIRECTORY_NAME, false, 0);

		public String storageDirName;
		public boolean storageByMD5;
		public long storageMinSize;
		// 缓存保留天数，如果是负值，则在进行扫描清除的时候忽略他
		public int keepCacheDays;

		STORAGE_TYPE(String dirName, boolean storageByMD5, int keepCacheDays) {
			this.storageDirName = dirName;
			this.storageByMD5 = storageByMD5;
			// Every type gets the same minimum of 20 * 1024 * 1024 = 20,971,520 bytes, whatever
			// its constructor arguments.
			this.storageMinSize = 20 * 1024 * 1024;
			this.keepCacheDays = keepCacheDays;
		}
	}
	/**
	 * 获取文件读取路径
	 * 
	 * @param fileType
	 * @return
	 */
	public static String getReadDirectoryByDirType(STORAGE_TYPE fileType) {
		return MultiCard.getInstance().getReadDirectoryByDirType(fileType);
	}

	/**
	 * 获取文件写路径
	 * 
	 * @param context
	 * @param filename
	 * @param fileType
	 * @return
	 */
	public static String getWritePathIgnoreError(Context context, String filename, STORAGE_TYPE fileType) {
		// Passes tip as false, so no toast is shown and the context may be null.
		return getWritePath(context, filename, fileType, false, null, null);
	}
	/**
	 * 判断视频文件是否有效
	 * 
	 * @param fileExt
	 * @return
	 */
	public static boolean isValidVideoFile(final String fileExt) {
		// Lower-cases the string before testing, so "CLIP.MP4" is accepted as well as "clip.mp4".
		if (fileExt.toLowerCase().endsWith(".3gp") || fileExt.toLowerCase().endsWith(".mp4")) {
			return true;
		}
		return false;
	}

	/**
	 * 判断图片文件是否有效
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isValidPictureFile(final String path) {
		// Tests for the substring anywhere in the path, not only at the end, so "/jpg/notes.txt"
		// also returns true.
		String tmp = path.toLowerCase();
		if (tmp.contains("jpg") || tmp.contains("jpeg") || tmp.toLowerCase().contains("png")
				|| tmp.toLowerCase().contains("bmp")) {
			return true;
		}
		return false;
	}

	/**
	 * 获取文件写路径。
	 */
	public static String getWritePath(Context context, String filename,
			STORAGE_TYPE fileType) {
		return getWritePath(context, filename, fileType, true, null, null);
	}

	

	/**
	 * 获取文件写路径。
	 */
	public static String getWritePath(final String filename, STORAGE_TYPE fileType) {
		// Null context is fine here because tip is false, so no toast is shown.
		return getWritePath(null, filename, fileType, false, null, null);
	}

	/**
	 * 获取文件写路径
	 * 
	 * @param tip
	 *            如果为true，内存不足时显示提示
	 */
	public static String getWritePath(Context context, String filename, STORAGE_TYPE fileType, boolean tip,
			String warnningTip, String errorTip) {
		try {
			MultiCardFilePath path = MultiCard.getInstance().getWritePath(filename, fileType);
			// Code 1 means the path is still usable but space is getting low, so a warning is
			// shown and the path is still returned.
			if (path.getCode() == 1 && tip) {
				if (TextUtils.isEmpty(warnningTip)) {
					ToastUtil.showToast(context, R.string.sdcard_not_enough_warning);
				} else {
					ToastUtil.showToast(context, warnningTip);
				}
			}
			// Creates any missing parent folders before returning, so the caller can open the file
			// for writing straight away.
			File file = new File(path.getFilePath());
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			return path.getFilePath();
		} catch (LimitSpaceUnwriteException e) {
			e.printStackTrace();
			if (tip) {
				if (TextUtils.isEmpty(errorTip)) {
					ToastUtil.showToast(context, R.string.sdcard_not_enough_error);
				} else {
					ToastUtil.showToast(context, errorTip);
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取文件读路径
	 */
	public static String getReadPath(String filename, STORAGE_TYPE fileType) {
		return MultiCard.getInstance().getReadPath(filename, fileType);
	}

	public static String getReadDir(String filename, STORAGE_TYPE fileType) {
		return MultiCard.getInstance().getReadDir(filename, fileType);
	}

	/**
	 * 判断可存储空间是否足够
	 */
	public static boolean hasEnoughSpaceForWrite(Context context, STORAGE_TYPE fileType, int type, boolean bNeedTip) {
		// type selects the card: 0 is the primary card and 1 is the external card. For any other
		// value the existence checks are skipped and only the space checks run.
		if (type == 0 && !isSDcardExist()) {
			if(bNeedTip)
				ToastUtil.showToast(context, R.string.sdcard_not_exist_error);
			return false;
		} else if (type == 1
				&& !MultiCard.getInstance().isExternalSDCardExist()) {
			if(bNeedTip)
				ToastUtil.showToast(context, R.string.sdcard_not_exist_error);
			return false;
		} else {
			// A false result here means the free space is below the hard limit, so writing is
			// refused. If only the warning check fails, the method still returns true after
			// showing the tip.
			if (!MultiCard.getInstance().isLimitSDCardSpaceForWriteError(fileType, type)) {
				if(bNeedTip)
					ToastUtil.showToast(context, R.string.sdcard_not_enough_error);
				return false;
			} else if (!MultiCard.getInstance().isLimitSDCardSpaceForWriteWarning(fileType, type)) {
				if(bNeedTip)
					ToastUtil.showToast(context, R.string.sdcard_not_enough_warning);
				return true;
			}
			return true;
		}
	}

	/**
	 * 获取外部存储设备的可用大小
	 */

	@SuppressWarnings("deprecation")
	public static long getAvailableExternalSize() {
		long size;

		File path = Environment.getExternalStorageDirectory();
		if (path == null) {
			size = 0;
		} else {
			StatFs stat = new StatFs(path.getPath());
			// Multiplying two longs keeps large cards from overflowing; for example, 1,000,000
			// free blocks of 4096 bytes gives 4,096,000,000 bytes.
			long blockSize = stat.getBlockSize();
			long avalibleBlocks = stat.getAvailableBlocks();
			size = avalibleBlocks * blockSize;
		}

		return size;
	}

	/**
	 * 是否存在可读取的sdcard
	 * 
	 * @return
	 */
	public static boolean isSDcardExist() {
		return MultiCard.getInstance().isSDCardExist();
	}

	/**
	 * Returns null when no card exists, when space is too low or when any other exception occurs.
	 * Unlike getWritePath, it does not create the parent folder.
	 */
	public static String getDownloadPath(String filename, STORAGE_TYPE fileType) {
		String filePath = null;
		if (isSDcardExist()) {
			try {
				MultiCardFilePath path = MultiCard.getInstance().getWritePath(filename, fileType);
				if (path.getCode() == 1 && !alreadyShowNotEnoughWarningTip) {
					alreadyShowNotEnoughWarningTip = true;
					ToastUtil.showToast(MyApplication.getInstance(), R.string.sdcard_not_enough_warning);
				}
				filePath = path.getFilePath();
			} catch (LimitSpaceUnwriteException e) {
				// When space runs out, this shows the warning text and not the error text, and
				// only if no warning was shown before.
				if (!alreadyShowNotEnoughWarningTip) {
					alreadyShowNotEnoughWarningTip = true;
					ToastUtil.showToast(MyApplication.getInstance(), R.string.sdcard_not_enough_warning);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return filePath;
	}

	public static void initMultiCard() {
		MultiCard.init();
	}

	/**
	 * 扫描所有缓存路径
	 * 
	 * @return
	 */
	public static ScanInfo scanCleanCacheDirectory() {
		ScanInfo scanInfo = new ScanInfo();
		// Merges the results of all types into one ScanInfo; a path already present is overwritten
		// by the later entry.
		for (STORAGE_TYPE type : STORAGE_TYPE.values()) {
			ScanInfo scan = scanCleanCacheDirectory(type);
			scanInfo.merge(scan);
		}
		return scanInfo;
	}

	/**
	 * 扫描所有的缓存
	 * 
	 * @param type
	 * @return
	 */
	private static ScanInfo scanCleanCacheDirectory(STORAGE_TYPE type) {
		List<MultiCard.StorageDirectory> dirList = MultiCard.getInstance().getDirectorysByDirType(type);
		ScanInfo scanInfo = new ScanInfo();
		for (int i = 0; i < dirList.size(); i++) {
			MultiCard.StorageDirectory directory = dirList.get(i);
			String path = directory.path;
			File f = new File(path);
			// Skips folders that are missing or are plain files, and skips every folder of a type
			// whose keepCacheDays is negative.
			if (f.exists() && f.isDirectory() && type.keepCacheDays >= 0) {
				ScanInfo info = scanDirectoryRecursion(f, type.keepCacheDays);
				scanInfo.merge(info);
			}
		}
		return scanInfo;
	}

	/**
	 * 扫描特定目录下的文件状态：hit和miss，其中hit表示命中的文件，miss表示漏网的超时文件
	 * 
	 * @param directory
	 * @param timeoutDays
	 * @return
	 */
	private static ScanInfo scanDirectoryRecursion(File directory, int timeoutDays) {
		ScanInfo info = new ScanInfo();
		File[] fileArray = directory.listFiles();
		// 目录不可读时 listFiles 返回 null
		if (fileArray == null) {
			return info;
		}
		for (int i = 0; i < fileArray.length; i++) {
			File file = fileArray[i];
			// Folders are walked into but never added to the maps themselves; only regular files
			// are recorded.
			if (file.isDirectory()) {
				ScanInfo subInfo = scanDirectoryRecursion(file, timeoutDays);
				info.merge(subInfo);
			} else if (file.isFile() && !file.getName().equals(MultiCard.NO_MEDIA_FILE_NAME)) {
				// Files for which TimeUtil.isEarly returns true for the day limit go into the hit
				// map as removable; all other files go into the miss map, each stored with its
				// length in bytes.
				if (TimeUtil.isEarly(timeoutDays, file.lastModified())) {
					long size = file.length();
					info.hitFileMap.put(file.getAbsolutePath(), size);
				} else {
					long size = file.length();
					info.missFileMap.put(file.getAbsolutePath(), size);
				}
			}
		}
		return info;
	}

	public static class ScanInfo {
		/*
		 * 含有所有的可以清除的文件
		 */
		public Map<String, Long> hitFileMap = new HashMap<String, Long>();
		/*
		 * 存放遗漏的超时的文件
		 */
		public Map<String, Long> missFileMap = new HashMap<String, Long>();

		/**
		 * Uses putAll, so an entry from info replaces an existing entry with the same path.
		 */
		public void merge(ScanInfo info) {
			hitFileMap.putAll(info.hitFileMap);
			missFileMap.putAll(info.missFileMap);
		}
	}
}
