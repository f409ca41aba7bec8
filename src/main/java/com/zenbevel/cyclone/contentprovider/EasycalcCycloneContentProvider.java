/*
 * Exposes four SQLite tables to other components under one content authority, each through a
 * whole-table path and a path ending in a numeric row id. onCreate opens the database helper and
 * registers every table with the static UriMatcher. The whole-table path gets an even code that is
 * stored in the table map, and the row path gets the next odd code. query, insert, update and
 * delete match the URI, clear the low bit to find the table, add an _id condition for row paths,
 * delegate to that SQLTable and notify observers. applyBatch runs the default per-operation
 * dispatch inside one transaction on the same writable database.
 */
package com.zenbevel.cyclone.contentprovider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zenbevel.cyclone.db.ConfSQLTable;
import com.zenbevel.cyclone.db.EasycalcDbManage;
import com.zenbevel.cyclone.db.FootprintMapDetailSQLTable;
import com.zenbevel.cyclone.db.FootprintMapSQLTable;
import com.zenbevel.cyclone.db.SQLTable;
import com.zenbevel.cyclone.db.SQLTable.BaseColumns;
import com.zenbevel.cyclone.db.UpDeviceInfoSQLTable;

import java.util.ArrayList;

public class EasycalcCycloneContentProvider extends ContentProvider {

	/**
	 * Each string is both the last segment of a public URI below and the path registered with the
	 * matcher in onCreate.
	 */
	private static final class Paths {
		private final static String DEVICEINFO = "device_info";// 设备信息
		private final static String CONFINFO = "conf_info";// 配置信息
		private final static String FOOTPRINT_MAP = "footorint_map";// 足迹信息
		private final static String FOOTPRINT_MAP_DETAIL = "footorint_map_detail";// 坐标
	}

	/**基础url*/
	public static final String AUTHORITY = "com.sellatec.CycloneProvider";

	/**URL*/
	public static final Uri UP_DEVICE_INFO_URI = Uri.parse("content://" + AUTHORITY + "/" + Paths.DEVICEINFO);
	
	public static final Uri CONF_URI = Uri.parse("content://" + AUTHORITY + "/" + Paths.CONFINFO);
	
	public static final Uri FOOTPRINT_MAP_URI = Uri.parse("content://" + AUTHORITY + "/" + Paths.FOOTPRINT_MAP);
	
	public static final Uri FOOTPRINT_MAP_DETAIL_URI = Uri.parse("content://" + AUTHORITY + "/" + Paths.FOOTPRINT_MAP_DETAIL);
	
	/**
	 * Counter for match codes, starting at 0; registerTable takes two values from it per table.
	 */
	private int nextMatchCode = 0;
	private EasycalcDbManage ecpdb; //数据库管理
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Holds only the even whole-table codes; the odd row codes are absent, so a lookup must first
	 * clear the low bit.
	 */
	private static SparseArray<SQLTable> sUriMatchToSQLTableMap = new SparseArray<SQLTable>();

	@Override
	public synchronized boolean onCreate() {
		// The helper's constructor opens the writable database, so table creation or upgrade
		// happens here.
		ecpdb = new EasycalcDbManage(getContext());
		registerTable(Paths.DEVICEINFO, UpDeviceInfoSQLTable.getInstance());
		registerTable(Paths.CONFINFO, ConfSQLTable.getInstance());
		registerTable(Paths.FOOTPRINT_MAP, FootprintMapSQLTable.getInstance());
		registerTable(Paths.FOOTPRINT_MAP_DETAIL, FootprintMapDetailSQLTable.getInstance());
		return true;
	}

	private void registerTable(String path, SQLTable sqlTable) {
		// nextMatchCode starts at 0 and goes up by 2 per table: device_info gets 0/1, conf_info 2/3,
		// and so on.
		final int tableCode = nextMatchCode++;
		sUriMatcher.addURI(AUTHORITY, path, tableCode);
		sUriMatchToSQLTableMap.put(tableCode, sqlTable);

		// The row code is not put into the map; the CRUD methods turn it back into the table code
		// by subtracting 1.
		final int rowCode = nextMatchCode++;
		sUriMatcher.addURI(AUTHORITY, path + "/#", rowCode);
	}

	@Override
	public synchronized String getType(Uri uri) {
		// No MIME type is given for any URI.
		return null;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {

		int code = sUriMatcher.match(uri);
		// An odd code means a "path/#" URI. UriMatcher.NO_MATCH is -1, which is also odd: it
		// becomes -2, finds no table and the method returns 0.
		boolean oneRow = (code & 1) != 0;
		if (oneRow)
			code--;

		SQLTable sqlTable = getSQLTable(code, uri);
		if (sqlTable == null)
			return 0;

		int affectedRows;
		if (oneRow) {
			// Here the row condition comes first and the id goes into the SQL as a number literal,
			// since parseId yields a long; the caller's selection follows.
			String itemCondition = "_id = " + ContentUris.parseId(uri);
			String where = concatenateWhere(itemCondition, selection);
			affectedRows = sqlTable.delete(getDB(), uri, where, selectionArgs);
		} else {
			affectedRows = sqlTable.delete(getDB(), uri, selection, selectionArgs);
		}

		// Observers of the URI are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return affectedRows;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {

		int code = sUriMatcher.match(uri);
		// An id in the path is dropped for insert: inserting through conf_info/5 adds a new conf
		// row, and if it gets id 12 the returned URI is conf_info/5/12.
		if ((code & 1) != 0)
			code--;

		SQLTable sqlTable = getSQLTable(code, uri);
		if (sqlTable == null)
			return null;

		Uri affectedUri = null;
		long id = sqlTable.insert(getDB(), uri, values);
		// SQLiteDatabase.insert returns -1 on failure, so only a positive id yields a URI and a
		// notification; otherwise null is returned.
		if (id > 0) {
			affectedUri = ContentUris.withAppendedId(uri, id);
			getContext().getContentResolver().notifyChange(affectedUri, null);
		}

		return affectedUri;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		int code = sUriMatcher.match(uri);
		boolean oneRow = (code & 1) != 0;
		if (oneRow)
			code--;

		SQLTable sqlTable = getSQLTable(code, uri);

		Cursor cursor = null;
		if (sqlTable != null) {
			// For "path/#" the id from the path is ANDed with the caller's selection, as a
			// parameter after the caller's own.
			if (oneRow) {
				selection = concatenateWhere(selection, BaseColumns._ID + " = ?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
						new String[] { String.valueOf(ContentUris.parseId(uri)) });
			}
			cursor = sqlTable.query(getDB(), uri, projection, selection, selectionArgs, sortOrder);
			// Ties the cursor to this URI so that notifyChange calls from the write methods can
			// reach its observers.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}

		// Null when the URI matches no registered table.
		return cursor;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		int code = sUriMatcher.match(uri);
		boolean oneRow = (code & 1) != 0;
		if (oneRow)
			code--;

		SQLTable sqlTable = getSQLTable(code, uri);

		int affectedRows = 0;
		if (sqlTable != null) {
			// For "path/#" only the row with the id from the path is updated, as in query.
			if (oneRow) {
				selection = concatenateWhere(selection, BaseColumns._ID + " = ?");
				selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
						new String[] { String.valueOf(ContentUris.parseId(uri)) });
			}
			affectedRows = sqlTable.update(getDB(), uri, values, selection, selectionArgs);
			// Notifies for the given URI even when no row changed.
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return affectedRows;
	}

	/**
	 * Returns the table registered under an even code, or null for any other code, including an
	 * odd row code that was not cleared.
	 */
	private static synchronized SQLTable getSQLTable(int code, Uri originalUri) {

		if (sUriMatchToSQLTableMap.indexOfKey(code) >= 0)
			return sUriMatchToSQLTableMap.get(code);

		return null;
	}

	private synchronized SQLiteDatabase getDB() {

		// Every operation, including applyBatch, goes through this one writable database from the
		// helper.
		return ecpdb.getWritableDatabase();
	}

	@Override
	public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

		SQLiteDatabase db = getDB();
		db.beginTransaction();
		try {
			// The default applyBatch calls this provider's insert, update and delete for each
			// operation. They fetch the same database through getDB, so all of them run inside
			// this transaction. Being synchronized, those calls re-enter the monitor this thread
			// already holds.
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Null or empty parts are dropped; with both present, "key = ?" and "_id = ?" give "(key = ?)
	 * AND (_id = ?)". If both are empty, b is returned as it was.
	 */
	public static String concatenateWhere(String a, String b) {
		if (TextUtils.isEmpty(a))
			return b;
		if (TextUtils.isEmpty(b))
			return a;

		return "(" + a + ") AND (" + b + ")";
	}
}
