/*
 * Stores and reads global key/value settings through the app's content provider at CONF_URI.
 * insertkeyvalue builds a row with ConfSQLTable and inserts it. queryValue selects the "value"
 * column of the rows whose key column matches.
 */
package com.zenbevel.cyclone.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenbevel.cyclone.contentprovider.EasycalcCycloneContentProvider;
import com.zenbevel.cyclone.db.ConfSQLTable;

/**********************************************************************************
 * @Description: 存储所有全局变量
 **********************************************************************************/
public class ConfModle {
	public static void insertkeyvalue(Context context,String key,String value){
		ContentValues values =ConfSQLTable.getContentValues(key, value);
		context.getContentResolver().insert(EasycalcCycloneContentProvider.CONF_URI, values);
	} 
	public static String queryValue(Context context,String key){
		String value =null;
		String[] projection = {"value"};
		String whereClause = "key=?";
		// Only the first matching row is read. If no row matches, the lookup throws (for example
		// on a null cursor), or reading fails, the exception is swallowed and null is returned.
		Cursor cursor =context.getContentResolver().query(EasycalcCycloneContentProvider.CONF_URI, projection, whereClause, new String[]{key}, null);
		try{
			if(cursor.moveToFirst()){
				value =cursor.getString(0);
			}
		}catch(Exception e){
			
		}finally{
			if(cursor !=null){
				try{
					cursor.close();
				}catch(Exception e){
					
				}
			}
		}
		return value;
	}
}
