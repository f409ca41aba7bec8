/*
 * Defines the footprintmap table, with one row per md5 value holding start and end times and start
 * and end address text, and provides one shared instance. Inserts go through the base insert, so a
 * duplicate or null md5 makes insert return -1 and the provider return null.
 */
package com.zenbevel.cyclone.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 
 * FootprintMapSQLTable 足迹信息
 *
 */
public class FootprintMapSQLTable extends SQLTable {
	public static final String NAME = "footprintmap";

	/**
	 * Column names; the CREATE statement below is built from these same strings.
	 */
	public static final class Columns {
		public static final String MD5 = "md5";
		public static final String TIME_START = "time_start";
		public static final String TIME_END = "time_end";
		public static final String ADDRESS_START = "address_start";
		public static final String ADDRESS_END = "address_end";
	}

	private static final class Holder {
		public static final FootprintMapSQLTable INSTANCE = new FootprintMapSQLTable();
	}

	public static synchronized FootprintMapSQLTable getInstance() {
		return Holder.INSTANCE;
	}
	@Override
	public String getName() {
		return NAME;
	}
	@Override
	public String createTables() {
		final StringBuilder str = new StringBuilder();
        str.append("CREATE TABLE ");
        str.append(NAME);
        str.append(" ( ");
        str.append(BaseColumns._ID);
        str.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        str.append(Columns.MD5);
        str.append(" VARCHAR(50) NOT NULL, ");
        str.append(Columns.TIME_START);
        str.append(" BIGINT, ");
        str.append(Columns.TIME_END);
        str.append(" BIGINT, ");
        str.append(Columns.ADDRESS_START);
        str.append(" TEXT, ");
        str.append(Columns.ADDRESS_END);
        str.append(" TEXT, ");
        // UNIQUE on md5 also gives SQLite an automatic index on it, which selections by md5 can
        // use.
        str.append("UNIQUE (");
		str.append(Columns.MD5);
		str.append("))");
        return str.toString();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

}
