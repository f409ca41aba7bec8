/*
 * Defines the conf table of key/value text pairs with a unique key and provides one shared
 * instance of it. Its insert replaces rather than adds, so writing a key that already exists swaps
 * out the old row.
 */
package com.zenbevel.cyclone.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ConfSQLTable extends SQLTable {
	
	public static final String NAME = "conf";
	public static final class Columns {
		public static final String KEY= "key";
		public static final String VALUE = "value";
	}

	@Override
	public String getName() {
		return NAME;
	}
	
	private static final class Holder {
		public static final ConfSQLTable INSTANCE = new ConfSQLTable();
		}
	
	/**
	 * The instance is created when Holder is first touched, on the first call here.
	 */
	public static synchronized ConfSQLTable getInstance() {
		return Holder.INSTANCE;
	}

	@Override
	public String createTables() {
		final StringBuilder str = new StringBuilder();
        str.append("CREATE TABLE ");
        str.append(NAME);
        str.append(" ( ");
        str.append(BaseColumns._ID);
        str.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        str.append(Columns.KEY);//Conf的key
        str.append(" VARCHAR(50) NOT NULL, ");
        str.append(Columns.VALUE);//Conf的value
        str.append(" VARCHAR, ");
        str.append("UNIQUE (");
		str.append(Columns.KEY);
		str.append("))");
        return str.toString();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Builds the row for insert; a null key violates NOT NULL, so that insert fails.
	 */
	public static ContentValues getContentValues(String key, String value){
		ContentValues values = new ContentValues();

		values.put(Columns.KEY, key);
		values.put(Columns.VALUE, value);

		return values;
	}
	
	@Override
	public long insert(SQLiteDatabase database, Uri uri, ContentValues values) {
		// replace deletes any row with the same key before inserting, so the new row gets a fresh
		// _id; it returns -1 on error.
		return database.replace(getName(), null, values);
	}
}
