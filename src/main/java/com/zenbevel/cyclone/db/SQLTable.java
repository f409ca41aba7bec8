/*
 * Base for the app's tables: each subclass names its table, supplies its CREATE statement and
 * handles upgrades. This class runs query, insert, update and delete on that table against a
 * database passed in by the caller. The Uri arguments are not read here, and the overloads without
 * a Uri pass null, so a subclass override must cope with a null Uri.
 */
package com.zenbevel.cyclone.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public abstract class SQLTable {
	
	/**
	 * _id is the INTEGER PRIMARY KEY AUTOINCREMENT column in every table shown, and the provider's
	 * row URIs match against it.
	 */
	public static class BaseColumns {
        public static final String _ID = "_id";
    }
	
	/**
	 * 获取表名
	 * 
	 * @return 表名
	 */
	public abstract String getName();
	/**
	 * 创建表
	 * 
	 * @return 建表语句
	 */
	public abstract String createTables();
	/**
	 * 升级表
	 */
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	
	public Cursor query(SQLiteDatabase database, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No grouping or having is applied; a null projection selects every column.
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(getName());
        return builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
    }

    public long insert(SQLiteDatabase database, Uri uri, ContentValues values) {
        // Returns the new row id, or -1 if the row could not be inserted, for example on a
        // constraint failure.
        return database.insert(getName(), null, values);
    }

    public long insert(SQLiteDatabase database, ContentValues values) {
        return insert(database, null, values);
    }

    public int update(SQLiteDatabase database, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // A null selection updates every row; the result is the number of rows changed.
        return database.update(getName(), values, selection, selectionArgs);
    }

    public int update(SQLiteDatabase database, ContentValues values, String selection, String[] selectionArgs) {
        return update(database, null, values, selection, selectionArgs);
    }

    public int delete(SQLiteDatabase database, Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row and returns the count.
        return database.delete(getName(), selection, selectionArgs);
    }

    public int delete(SQLiteDatabase database, String selection, String[] selectionArgs) {
        return delete(database, null, selection, selectionArgs);
    }
}
