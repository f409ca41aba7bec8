/*
 * Computes everything from the Context on each call: card roots, free space and paths are looked
 * up afresh, nothing is cached and no folder is created. getWritePath picks the first card with
 * room, and findFile, behind getReadPath and getReadDir, picks the first card where the file
 * exists. Both build the path through getFileDir, so a file that was written is found again while
 * its card stays mounted. getInstance binds the singleton lazily to MyApplication.
 */
package com.zenbevel.cyclone.utils.sdcard;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.zenbevel.cyclone.application.MyApplication;
import com.zenbevel.cyclone.utils.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's folders on external storage: the primary card (Context.getExternalFilesDir) and, when
 * the phone has one, a removable SD card (the second of getExternalFilesDirs, Android 5 and
 * later). Each StorageUtil.STORAGE_TYPE has its folder on each card; types stored by MD5 spread
 * their files over subfolders named by the first two hex digits of the MD5 of the file name.
 * A card has room for a type while its free space is at least the type's storageMinSize; below
 * twice that, room is running low.
 */
public class MultiCard {
	/** The marker file that keeps media scanners out of a folder; not counted as cache. */
	public static final String NO_MEDIA_FILE_NAME = ".nomedia";

	/**
	 * These are also the loop bounds: every scan runs 0 then 1, so the primary card always wins a
	 * tie.
	 */
	private static final int CARD_PRIMARY = 0;
	private static final int CARD_EXTERNAL = 1;

	private static MultiCard instance;

	private final Context context;

	private MultiCard(Context context) {
		this.context = context;
	}

	/** Binds the storage to the application. */
	public static synchronized void init() {
		// Calling init again just makes a new instance around the same application.
		instance = new MultiCard(MyApplication.getInstance());
	}

	/** The shared instance; set up on first use when init was not called. */
	public static synchronized MultiCard getInstance() {
		if (instance == null) {
			init();
		}
		return instance;
	}

	/** Whether the primary card is mounted for reading and writing. */
	public boolean isSDCardExist() {
		return getCardRoot(CARD_PRIMARY) != null;
	}

	/** Whether a removable SD card besides the primary one is mounted. */
	public boolean isExternalSDCardExist() {
		return getCardRoot(CARD_EXTERNAL) != null;
	}

	/**
	 * True while the card (1 the removable card, else the primary) is mounted and has at least
	 * fileType.storageMinSize bytes free; false means files of that type can't be written.
	 */
	public boolean isLimitSDCardSpaceForWriteError(StorageUtil.STORAGE_TYPE fileType, int type) {
		// An unmounted card counts as 0 free bytes, so it always gives false.
		return freeSpace(type == CARD_EXTERNAL ? CARD_EXTERNAL : CARD_PRIMARY) >= fileType.storageMinSize;
	}

	/**
	 * True while the card (1 the removable card, else the primary) has at least twice
	 * fileType.storageMinSize bytes free; false means room is running low.
	 */
	public boolean isLimitSDCardSpaceForWriteWarning(StorageUtil.STORAGE_TYPE fileType, int type) {
		// For example, with storageMinSize 10 MB and 15 MB free, a card passes the error check but
		// fails this one.
		return freeSpace(type == CARD_EXTERNAL ? CARD_EXTERNAL : CARD_PRIMARY) >= 2 * fileType.storageMinSize;
	}

	/**
	 * Where to write filename: on the primary card when it has room for the type, else on the
	 * removable card. Code 1 when the chosen card is running low. The folders are not created.
	 *
	 * @throws LimitSpaceUnwriteException no mounted card has room
	 * @throws IllegalArgumentException filename is empty
	 */
	public MultiCardFilePath getWritePath(String filename, StorageUtil.STORAGE_TYPE fileType)
			throws LimitSpaceUnwriteException {
		if (TextUtils.isEmpty(filename)) {
			throw new IllegalArgumentException("empty file name");
		}
		// Primary first: the removable card is used only when the primary has less than
		// storageMinSize free.
		for (int card = CARD_PRIMARY; card <= CARD_EXTERNAL; card++) {
			if (freeSpace(card) >= fileType.storageMinSize) {
				// freeSpace is read a second time here, so the two readings can differ slightly.
				// With a 10 MB minimum, 15 MB free gives code 1 and 25 MB gives code 0.
				int code = freeSpace(card) >= 2 * fileType.storageMinSize ? 0 : 1;
				// For an MD5 type the path is root/storageDirName/xx/filename, where xx is the
				// first two characters of the MD5 of filename.
				File file = new File(getFileDir(getCardRoot(card), filename, fileType), filename);
				return new MultiCardFilePath(code, file.getAbsolutePath());
			}
		}
		throw new LimitSpaceUnwriteException("no room for " + fileType.storageDirName);
	}

	/** The path of an existing file of that name and type, primary card first; null if none. */
	public String getReadPath(String filename, StorageUtil.STORAGE_TYPE fileType) {
		File file = findFile(filename, fileType);
		return file != null ? file.getAbsolutePath() : null;
	}

	/** The folder that holds an existing file of that name and type; null if none. */
	public String getReadDir(String filename, StorageUtil.STORAGE_TYPE fileType) {
		File file = findFile(filename, fileType);
		return file != null ? file.getParent() : null;
	}

	/** The type's folder on the first mounted card; null with no card. */
	public String getReadDirectoryByDirType(StorageUtil.STORAGE_TYPE fileType) {
		List<StorageDirectory> dirs = getDirectorysByDirType(fileType);
		// No mounted card gives an empty list, and so null here rather than an exception.
		return dirs.isEmpty() ? null : dirs.get(0).path;
	}

	/** The type's folder on every mounted card, primary first. */
	public List<StorageDirectory> getDirectorysByDirType(StorageUtil.STORAGE_TYPE fileType) {
		List<StorageDirectory> dirs = new ArrayList<StorageDirectory>();
		for (int card = CARD_PRIMARY; card <= CARD_EXTERNAL; card++) {
			File root = getCardRoot(card);
			if (root != null) {
				// Only the type's top folder is listed, not its MD5 subfolders.
				dirs.add(new StorageDirectory(new File(root, fileType.storageDirName).getAbsolutePath()));
			}
		}
		return dirs;
	}

	private File findFile(String filename, StorageUtil.STORAGE_TYPE fileType) {
		for (int card = CARD_PRIMARY; card <= CARD_EXTERNAL; card++) {
			File root = getCardRoot(card);
			if (root != null) {
				File file = new File(getFileDir(root, filename, fileType), filename);
				// A file present on both cards is found on the primary one.
				if (file.exists()) {
					return file;
				}
			}
		}
		return null;
	}

	/** The folder for filename of that type under a card's root. */
	private static File getFileDir(File root, String filename, StorageUtil.STORAGE_TYPE fileType) {
		File dir = new File(root, fileType.storageDirName);
		if (fileType.storageByMD5) {
			// The name is hashed, not the content, so the read and write paths can agree from the
			// name alone.
			dir = new File(dir, MD5.getStringMD5(filename).substring(0, 2));
		}
		return dir;
	}

	/** Free bytes on the card; 0 when it isn't mounted. */
	private long freeSpace(int card) {
		File root = getCardRoot(card);
		// getUsableSpace counts the bytes this app may write.
		return root != null ? root.getUsableSpace() : 0;
	}

	/** The app's files folder on the card when the card is mounted writable, else null. */
	private File getCardRoot(int card) {
		if (card == CARD_PRIMARY) {
			File dir = context.getExternalFilesDir(null);
			// A non-null folder isn't enough on its own; the state must also be MEDIA_MOUNTED,
			// which means writable and not read-only.
			if (dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				return dir;
			}
		} else if (Build.VERSION.SDK_INT >= 21) {
			File[] dirs = context.getExternalFilesDirs(null);
			// Entry 1 is the first secondary storage, and it is null while that storage is
			// unavailable.
			if (dirs.length > 1 && dirs[1] != null
					&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[1]))) {
				return dirs[1];
			}
		}
		return null;
	}

	/** One folder of a storage type on one card. */
	public static class StorageDirectory {
		public final String path;

		public StorageDirectory(String path) {
			this.path = path;
		}
	}
}
