/*
 * Defines the footprintmapdetail table of points, each with an md5 text, a time, and latitude and
 * longitude doubles, and provides one shared instance. It keeps the base insert, so a second row
 * with an md5 already stored fails and insert returns -1.
 */
package com.zenbevel.cyclone.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 
 * FootprintMapDetailSQLTable 坐标
 *
 */
public class FootprintMapDetailSQLTable extends SQLTable {
	public static final String NAME = "footprintmapdetail";

	public static final class Columns {
		/**
		 * md5 is NOT NULL and UNIQUE, so at most one row exists per md5 value.
		 */
		public static final String MD5 = "md5";
		public static final String TIME = "time";
		public static final String LAT = "lat";
		public static final String LON = "lon";
	}

	private static final class Holder {
		public static final FootprintMapDetailSQLTable INSTANCE = new FootprintMapDetailSQLTable();
	}

	public static synchronized FootprintMapDetailSQLTable getInstance() {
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
        str.append(Columns.TIME);
        // BIGINT and DOUBLE take SQLite's INTEGER and REAL affinity.
        str.append(" BIGINT, ");
        str.append(Columns.LAT);
        str.append(" DOUBLE, ");
        str.append(Columns.LON);
        str.append(" DOUBLE, ");
        str.append("UNIQUE (");
		str.append(Columns.MD5);
		str.append("))");
        return str.toString();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

}
