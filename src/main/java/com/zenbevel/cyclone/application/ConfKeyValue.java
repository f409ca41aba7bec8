/*
 * Gives the app's settings named getters and setters over a string key-value store. Each getter
 * passes its fixed key to queryAppSet, and each setter passes its key and value to saveAppSet.
 * Those two hand the call, with the MyApplication singleton, to ConfModle.queryValue or
 * ConfModle.insertkeyvalue. Every value goes in and comes out as a String, so callers encode and
 * parse numbers, flags and colours themselves. The class keeps no state of its own, and every call
 * relies on MyApplication.onCreate having already stored the instance.
 */
package com.zenbevel.cyclone.application;

import com.zenbevel.cyclone.db.model.ConfModle;

public class ConfKeyValue
{
	/**
	 * Each constant is the literal key a value is stored under. Changing a string leaves values
	 * saved under the old one unreachable through these getters, and two constants with equal
	 * strings would share one slot.
	 */
	private static final String KEY_NAMENICK    	= "namenick";
	
	private static final String KEY_PHONE          	= "phone";

	private static final String KEY_SHARE_MAP    	= "sharemap";

	private static final String KEY_UNIT    	    = "unit";

	private static final String KEY_HEAD    	    = "head";

	private static final String KEY_LAT    	        = "lat";

	private static final String KEY_LON    	        = "lon";

	private static final String KEY_MODELNAME   	= "modelname";
	
	private static final String KEY_FLASH	        = "flash";
	
	private static final String KEY_LEDTYPE         = "ledtype";

	private static final String KEY_OPENLED         = "openled";
	
	private static final String KEY_SPEEDNOTIFICATION = "speednotification";
	
	private static final String KEY_DEFAULTCOLOR    = "defaultcolor";
	
	private static final String KEY_SHOWMAC    		= "showmac";
	
	private static final String KEY_BLTNAME    		= "bltname";
	
	private static final String KEY_SPEEDLIMIT    	= "speedlimit";
	
	private static final String KEY_FIRSTSPEED    	= "firstspeed";
	
	private static final String KEY_TOTALTIME    	= "totaltime";
	
	private static final String KEY_FIRSTDIALOG     = "firstdialog";
	
	private static final String KEY_SHOWLED     	= "showled";
	
	private static final String KEY_LASTLED     	= "lastled";
	
	private static final String KEY_COLORPROGRESS   = "colorprogress";
	
	/**
	 * Public, so other code can read keys not listed here. The key is passed through unchanged, so
	 * it must match the exact string used when the value was saved. Whatever ConfModle.queryValue
	 * returns is handed back as is.
	 */
	public static String queryAppSet(String key)
	{
		return ConfModle.queryValue(MyApplication.getInstance(), key);
	}
	
	/**
	 * getInstance only returns what MyApplication.onCreate stored, so a call made before that
	 * passes a null application to ConfModle.
	 */
	public static void saveAppSet(String key, String value)
	{
		ConfModle.insertkeyvalue(MyApplication.getInstance(), key, value);
	}
	
	public static String getNameNick()
	{
		return queryAppSet(KEY_NAMENICK);
	}
	
	public static void setNameNick(String name)
	{
		saveAppSet(KEY_NAMENICK, name);
	}
	
	public static String getPhone()
	{
		return queryAppSet(KEY_PHONE);
	}
	
	public static void setPhone(String phone)
	{
		saveAppSet(KEY_PHONE, phone);
	}

    public static String getShareMap()
    {
        return queryAppSet(KEY_SHARE_MAP);
    }

    public static void setShareMap(String share)
    {
        saveAppSet(KEY_SHARE_MAP, share);
    }

	public static String getUnit()
	{
		return queryAppSet(KEY_UNIT);
	}
	
	public static void setUnit(String unit)
	{
		saveAppSet(KEY_UNIT,unit);
	}

    public static String getHead()
    {
        return queryAppSet(KEY_HEAD);
    }

    public static void setHead(String head)
    {
        saveAppSet(KEY_HEAD,head);
    }

    /**
     * The lat and lon values live under separate keys, each written by its own setter. A caller
     * that needs both must call both getters and convert each string itself.
     */
    public static String getLat()
    {
        return queryAppSet(KEY_LAT);
    }

    public static void setLat(String lat)
    {
        saveAppSet(KEY_LAT,lat);
    }

    public static String getLon()
    {
        return queryAppSet(KEY_LON);
    }

    public static void setLon(String lon)
    {
        saveAppSet(KEY_LON,lon);
    }

	/**
	 * Uses KEY_OPENLED, which is a different key from KEY_SHOWLED behind getShowLed and
	 * setShowLed, so the two values are stored and read independently.
	 */
	public static String getIsOpenLED()
	{
		return queryAppSet(KEY_OPENLED);
	}
	
	public static void setIsOpenLed(String open)
	{
		saveAppSet(KEY_OPENLED,open);
	}
	
	public static String getLedType()
	{
		return queryAppSet(KEY_LEDTYPE);
	}
	
	public static void setLedType(String type)
	{
		saveAppSet(KEY_LEDTYPE,type);
	}
	
	public static String getFlash()
	{
		return queryAppSet(KEY_FLASH);
	}
	
	public static void setFlash(String flash)
	{
		saveAppSet(KEY_FLASH,flash);
	}
	
	public static String getSpeedNotification()
	{
		return queryAppSet(KEY_SPEEDNOTIFICATION);
	}
	
	public static void setSpeedNotification(String notification)
	{
		saveAppSet(KEY_SPEEDNOTIFICATION,notification);
	}
	
	public static String getDefaultColor()
	{
		return queryAppSet(KEY_DEFAULTCOLOR);
	}
	
	public static void setDefaultColor(String color)
	{
		saveAppSet(KEY_DEFAULTCOLOR,color);
	}

	public static String getShowMac()
	{
		return queryAppSet(KEY_SHOWMAC);
	}

	public static void setShowMac(String show)
	{
		saveAppSet(KEY_SHOWMAC,show);
	}

	public static String getBltName()
	{
		return queryAppSet(KEY_BLTNAME);
	}

	public static void setBltName(String name)
	{
		saveAppSet(KEY_BLTNAME,name);
	}

	public static String getSpeedLimit()
	{
		return queryAppSet(KEY_SPEEDLIMIT);
	}

	public static void setSpeedLimit(String speed)
	{
		saveAppSet(KEY_SPEEDLIMIT,speed);
	}

	public static String getFirstSpeed()
	{
		return queryAppSet(KEY_FIRSTSPEED);
	}

	public static void setFirstSpeed(String speed)
	{
		saveAppSet(KEY_FIRSTSPEED,speed);
	}

	public static String getTotalTime()
	{
		return queryAppSet(KEY_TOTALTIME);
	}

	public static void setTotalTime(String time)
	{
		saveAppSet(KEY_TOTALTIME,time);
	}

	public static String getFirstDialog()
	{
		return queryAppSet(KEY_FIRSTDIALOG);
	}

	public static void setFirstDialog(String first)
	{
		saveAppSet(KEY_FIRSTDIALOG,first);
	}

	public static void setShowLed(String show)
	{
		saveAppSet(KEY_SHOWLED,show);
	}

	public static String getShowLed()
	{
		return queryAppSet(KEY_SHOWLED);
	}

	/**
	 * The methods say LastLedSet, but the stored key is "lastled". Code reading this value through
	 * queryAppSet must use that string.
	 */
	public static String getLastLedSet()
	{
		return queryAppSet(KEY_LASTLED);
	}

	public static void setLastLedSet(String data)
	{
		saveAppSet(KEY_LASTLED,data);
	}

	public static String getColorProgress()
	{
		return queryAppSet(KEY_COLORPROGRESS);
	}

	public static void setColorProgress( String data)
	{
		saveAppSet(KEY_COLORPROGRESS,data);
	}
}
