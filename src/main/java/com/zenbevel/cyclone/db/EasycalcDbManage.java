/*
 * Opens the cyclonedb SQLite database at version 2, running each table's CREATE statement when the
 * database is first created and passing upgrades on to every table. The constructor opens the
 * database at once, so creation or upgrade runs when the helper is built.
 */
package com.zenbevel.cyclone.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EasycalcDbManage extends SQLiteOpenHelper{
	
	private static final String DATABASE_NAME = "cyclonedb";
	private static final int DATABASE_VERSION = 2;
	private Context context;
	
	public EasycalcDbManage(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = ctx;
		getWritableDatabase();
	}

	/* 创建表 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建设备信息表
		db.execSQL(UpDeviceInfoSQLTable.getInstance().createTables());
		// SQLiteOpenHelper runs onCreate in a transaction, so if any statement fails, none of the
		// tables are kept.
		db.execSQL(ConfSQLTable.getInstance().createTables());
		db.execSQL(FootprintMapSQLTable.getInstance().createTables());
		db.execSQL(FootprintMapDetailSQLTable.getInstance().createTables());
	}
	
	public void reset(SQLiteDatabase db) {
		
	}

	/* 升级表 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each table gets the same old and new version, for example 1 and 2 when moving to
		// DATABASE_VERSION 2, in the same order as onCreate.
		UpDeviceInfoSQLTable.getInstance().onUpgrade(db, oldVersion, newVersion);
		ConfSQLTable.getInstance().onUpgrade(db, oldVersion, newVersion);
		FootprintMapSQLTable.getInstance().onUpgrade(db, oldVersion, newVersion);
		FootprintMapDetailSQLTable.getInstance().onUpgrade(db, oldVersion, newVersion);
	}
}
