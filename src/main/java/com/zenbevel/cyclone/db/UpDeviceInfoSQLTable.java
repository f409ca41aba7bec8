/*
 * Defines the device_info table: integer setting columns, remark, phone and drvice text, and a
 * createTime, kept unique on the id column rather than on _id. The private constructor and Holder
 * give exactly one instance. It keeps the base insert, so inserting a second row with an id
 * already present fails with -1 and the provider returns null.
 */
package com.zenbevel.cyclone.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 设备信息
 */
public class UpDeviceInfoSQLTable extends SQLTable {

	/**
	 * Unlike the other tables, the name is private; it matches the provider's device_info path
	 * only by value, as the two are separate constants.
	 */
	private static final String NAME = "device_info";
	/**
	 * Only Holder calls this, so getInstance is the only way to obtain the table.
	 */
	private UpDeviceInfoSQLTable() {
		
	}
	@Override
	public String getName() {
		return NAME;
	}
	
	public static final class Columns {
		/**
		 * A constant name may differ from its column string, e.g. HALLSENSORTYPE is
		 * "HallSensorTyp". The schema and queries use the string values.
		 */
		public static final String HARDSTART = "hardStart";
        /**
         * id is a BIGINT column separate from _id; row URIs from the provider address _id, not
         * this value.
         */
        public static final String ID = "id";
        //有刷
 		public static final String SOFTSTART = "softStart";
 		public static final String SOFTSTARTVALUE = "softStartValue";
 		public static final String HARDSTARTVALUE = "hardStartValue";
 		//无刷
 		public static final String HYPERVELOCITYSWITCH = "hypervelocitySwitch";
 		public static final String HYPERVELOCITYPROPORTION = "hypervelocityProportion";
 		public static final String LOWSPEEDPROPORTION = "lowSpeedProportion";
 		public static final String ROTATIONDIRECTION = "rotationDirection";
 		public static final String AUTOCRUISE = "autoCruise";
 		public static final String MANUALLYCRUISE = "manuallyCruise";
 		public static final String LIMITSPEED = "limitSpeed";
 		public static final String LIMITSPEEDVALUE = "limitSpeedValue";
 		public static final String ASTERNSPEED = "asternSpeed";
 		/**
 		 * Mixed-case column strings work in SQL statements, where SQLite matches identifiers
 		 * without regard to case.
 		 */
 		public static final String EBSBRAKES = "EBSBrakes";
 		public static final String EBSVALUE = "EBSValue";
 		public static final String MAXBATTERYFLOW = "maxbatteryFlow";
 		public static final String MAXPHASELINEFLOW = "maxPhaseLineFlow";
 		public static final String HALLSENSORTYPE = "HallSensorTyp";
 		public static final String POWERSAVINGMODE = "powerSavingMode";
 		public static final String SCURVEGOVERNOR = "sCurveGovernor";
 		public static final String BOOSTSWITCH = "bOOSTSwitch";
 		public static final String ADJUSTABLEUNDERVOLTAGE = "adjustableUndervoltage";
 		public static final String THEFT = "theft";
 		//标记
 		public static final String STANDARD = "standard";
 		public static final String REMARK = "remark";
 		public static final String PHONE = "phone";
 		public static final String DRVICE = "drvice";
 		public static final String CREATETIME = "createTime";
    }
	
	@Override
	public String createTables() {
		// Column order here, not the order in Columns, fixes positions in a SELECT * result: _id,
		// hardStart, id, hardStartValue, softStart and so on. Reading by column name avoids
		// depending on it.
		final StringBuilder str = new StringBuilder();
        str.append("CREATE TABLE ");
        str.append(NAME);
        str.append(" ( ");
        str.append(BaseColumns._ID);
        str.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // Every setting column is INTEGER with no NOT NULL or default, so a setting left out of
        // the ContentValues is stored as NULL.
        str.append(Columns.HARDSTART);
        str.append(" INTEGER, ");
        str.append(Columns.ID);
        str.append(" BIGINT, ");
        str.append(Columns.HARDSTARTVALUE);
        str.append(" INTEGER, ");
        str.append(Columns.SOFTSTART);
        str.append(" INTEGER, ");
        str.append(Columns.SOFTSTARTVALUE);
        str.append(" INTEGER, ");
        str.append(Columns.HYPERVELOCITYSWITCH);
        str.append(" INTEGER, ");
        str.append(Columns.HYPERVELOCITYPROPORTION);
        str.append(" INTEGER, ");
        str.append(Columns.LOWSPEEDPROPORTION);
        str.append(" INTEGER, ");
        str.append(Columns.ROTATIONDIRECTION);
        str.append(" INTEGER, ");
        str.append(Columns.AUTOCRUISE);
        str.append(" INTEGER, ");
        str.append(Columns.MANUALLYCRUISE);
        str.append(" INTEGER, ");
        str.append(Columns.LIMITSPEED);
        str.append(" INTEGER, ");
        str.append(Columns.LIMITSPEEDVALUE);
        str.append(" INTEGER, ");
        str.append(Columns.ASTERNSPEED);
        str.append(" INTEGER, ");
        str.append(Columns.EBSBRAKES);
        str.append(" INTEGER, ");
        str.append(Columns.EBSVALUE);
        str.append(" INTEGER, ");
        str.append(Columns.MAXBATTERYFLOW);
        str.append(" INTEGER, ");
        str.append(Columns.MAXPHASELINEFLOW);
        str.append(" INTEGER, ");
        str.append(Columns.HALLSENSORTYPE);
        str.append(" INTEGER, ");
        str.append(Columns.POWERSAVINGMODE);
        str.append(" INTEGER, ");
        str.append(Columns.SCURVEGOVERNOR);
        str.append(" INTEGER, ");
        str.append(Columns.BOOSTSWITCH);
        str.append(" INTEGER, ");
        str.append(Columns.ADJUSTABLEUNDERVOLTAGE);
        str.append(" INTEGER, ");
        str.append(Columns.THEFT);
        str.append(" INTEGER, ");
        str.append(Columns.STANDARD);
        str.append(" INTEGER, ");
        // SQLite does not enforce VARCHAR lengths, so the 50 on phone and drvice neither cuts nor
        // rejects longer text.
        str.append(Columns.REMARK);
        str.append(" VARCHAR, ");
        str.append(Columns.PHONE);
        str.append(" VARCHAR(50), ");
        str.append(Columns.DRVICE);
        str.append(" VARCHAR(50), ");
        // createTime is BIGINT and so takes INTEGER affinity, like the other whole-number columns.
        str.append(Columns.CREATETIME);
        str.append(" BIGINT, ");
        // id may be NULL, and SQLite lets many rows share NULL under UNIQUE, so only non-null ids
        // are kept distinct.
        str.append("UNIQUE (");
		str.append(Columns.ID);
		str.append("))");
        return str.toString();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	private static final class Holder {
		public static final UpDeviceInfoSQLTable INSTANCE = new UpDeviceInfoSQLTable();
		}
	
	/**
	 * Returns the single instance, created on first access to Holder.
	 */
	public static synchronized UpDeviceInfoSQLTable getInstance() {
		return Holder.INSTANCE;
	}
}
