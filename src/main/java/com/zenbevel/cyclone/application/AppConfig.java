/*
 * Every read and write goes through one private SharedPreferences file and is stored as a string.
 * Numbers are turned to and from text here, and parse reads anything empty or malformed as 0. The
 * trip, odometer and average-speed helpers combine stored values with ConfKeyValue's unit, first
 * speed and total time. put uses commit, so each write is finished on disk before it returns, on
 * the caller's thread.
 */
package com.zenbevel.cyclone.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zenbevel.cyclone.struts.ItemDevice;
import com.zenbevel.cyclone.utils.StringUtil;

/**
 * Static key/value store on the application's SharedPreferences. Every value is a String; a key
 * never stored reads as "".
 */
public class AppConfig
{
	/**
	 * Name of the preferences file; changing it loses every stored value.
	 */
	private static final String PREFS = "cyclone_config";

	/**
	 * Keys inside that file; renaming one leaves its stored value unreachable.
	 */
	private static final String KEY_PROTOCOLALERT = "KEY_PROTOCOLALERT";
	private static final String KEY_BLUETOOTH_MODE = "KEY_BLUETOOTH_MODE";
	private static final String KEY_LAST_LINK_DEVICE = "KEY_LAST_LINK_DEVICE";
	private static final String KEY_START_TIME = "KEY_START_TIME";
	private static final String KEY_CURR_ODO = "KEY_CURR_ODO";
	private static final String KEY_CUR_MELITER = "KEY_CUR_MELITER";
	private static final String KEY_STAND_VALUE = "KEY_STAND_VALUE";
	private static final String KEY_CURR_LANGUAGE = "KEY_CURR_LANGUAGE";
	private static final String KEY_CURR_PWD = "KEY_CURR_PWD";
	private static final String KEY_USE_RPWD = "KEY_USE_RPWD";

	/** The speed and distance divisor of a controller that was never calibrated. */
	public static final int DEFAULT_STAND_VALUE = 0x82;

	private static SharedPreferences prefs()
	{
		// Fetched on each call through the application instance, so any class can use it without a
		// Context.
		return MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String get(String key)
	{
		return prefs().getString(key, "");
	}

	public static void put(String key, String value)
	{
		// commit writes to disk before returning and runs on the calling thread.
		prefs().edit().putString(key, value).commit();
	}

	/** True once the terms were accepted with "never show again". */
	public static boolean IsProtocolAlert()
	{
		// Any non-empty value counts as accepted; the value itself is not checked.
		return !StringUtil.isEmpty(get(KEY_PROTOCOLALERT));
	}

	/** "0" is classic (EDR); "1" or nothing stored is BLE. */
	public static String getBluetoothMode()
	{
		return get(KEY_BLUETOOTH_MODE);
	}

	public static void setBluetoothMode(String mode)
	{
		put(KEY_BLUETOOTH_MODE, mode);
	}

	public static ItemDevice getLastLinkDevice()
	{
		String json = get(KEY_LAST_LINK_DEVICE);
		// Returns null when nothing is stored; otherwise fastjson rebuilds the ItemDevice from the
		// JSON that putLastLinkDevice wrote.
		return StringUtil.isEmpty(json) ? null : JSON.parseObject(json, ItemDevice.class);
	}

	public static void putLastLinkDevice(ItemDevice device)
	{
		put(KEY_LAST_LINK_DEVICE, JSON.toJSONString(device));
	}

	/** Password mode: the controller's password frame goes before settings and init. */
	public static boolean IsUserPwd()
	{
		// Only exactly "1" turns password mode on; "" and anything else mean off.
		return "1".equals(get(KEY_USE_RPWD));
	}

	/** The stored password digits, never null. */
	public static String getSetPwd()
	{
		return get(KEY_CURR_PWD);
	}

	/** The stored password with its middle masked, as "12**56"; "" with none stored. */
	public static String showSetPwdUser()
	{
		String pwd = getSetPwd();
		// Passwords shorter than 4 come back unmasked; "123456" gives "12**56" and "1234" gives
		// "12**34".
		if (pwd.length() < 4)
			return pwd;
		return pwd.substring(0, 2) + "**" + pwd.substring(pwd.length() - 2);
	}

	/** "0" Chinese, "1" English, "" the system's language. */
	public static String getLanguage()
	{
		return get(KEY_CURR_LANGUAGE);
	}

	/** The divisor of speed and distance in every live frame; never 0. */
	public static int getStandValue()
	{
		String value = get(KEY_STAND_VALUE);
		// A stored 0 or negative value, or nothing stored, falls back to the default.
		int stand = StringUtil.isEmpty(value) ? 0 : Integer.parseInt(value);
		return stand > 0 ? stand : DEFAULT_STAND_VALUE;
	}

	public static void setStandValue(int value)
	{
		put(KEY_STAND_VALUE, String.valueOf(value));
	}

	/** The ride's start, from which getSpeed averages. */
	public static void putStartTime(long time)
	{
		put(KEY_START_TIME, String.valueOf(time));
	}

	/** The higher of the new speed and the one that max shows. */
	public static String getMaxS(String speed, TextView max)
	{
		float current = parse(speed);
		// Text that does not parse counts as 0, so an empty max always loses to a real speed.
		float shown = parse(max.getText().toString());
		// Returns the original string, not a reformatted number.
		return current > shown ? speed : max.getText().toString();
	}

	/**
	 * The average speed, one decimal, in the unit shown: the trip (in that unit) less its first
	 * reading (ConfKeyValue's first speed, in km) over the time since the start less the time
	 * stood still (ConfKeyValue's total time). The speed and max arguments are not used.
	 */
	public static String getSpeed(float speed, long now, String trip, String max)
	{
		String start = get(KEY_START_TIME);
		if (StringUtil.isEmpty(start))
			return "";
		// Elapsed milliseconds less total standing time, in hours: 5400000 ms with 1800000
		// standing gives 1.0 h.
		float hours = (now - Long.parseLong(start) - parse(ConfKeyValue.getTotalTime())) / 3600000f;
		// Guards the division: no elapsed time, or more standing time than elapsed time, reads
		// "0".
		if (hours <= 0)
			return "0";
		// A trip of 25 with a first reading of 5 over 1 h gives 20.0; in miles the first reading
		// is divided by 1.6 first.
		float average = (parse(trip) - inUnit(parse(ConfKeyValue.getFirstSpeed()))) / hours;
		// String.format uses the default locale, so the decimal separator may be a comma.
		return String.format("%.1f", average);
	}

	/** The odometer in the unit shown: what was stored before this trip plus the trip, both km. */
	public static String getODO(String trip)
	{
		// Both are added in km and converted once: stored 100 plus a trip of 12.5 gives 112.5, or
		// 70.3 in miles.
		return String.format("%.1f", inUnit(parse(get(KEY_CURR_ODO)) + parse(trip)));
	}

	/** km in the unit the dashboard shows: miles (km / 1.6) when the unit is "1". */
	private static float inUnit(float km)
	{
		return "1".equals(ConfKeyValue.getUnit()) ? km / 1.6f : km;
	}

	/** Adds the distance to the stored odometer. */
	public static void reset(String distance)
	{
		// Adds rather than replaces: stored 100 and a distance of 12.5 leave 112.5.
		put(KEY_CURR_ODO, String.valueOf(parse(get(KEY_CURR_ODO)) + parse(distance)));
	}

	/** The trip reading of the last accepted frame. */
	public static String getCurMeliter()
	{
		return get(KEY_CUR_MELITER);
	}

	public static void putCurMeliter(String meliter)
	{
		put(KEY_CUR_MELITER, meliter);
	}

	private static float parse(String value)
	{
		try
		{
			// Empty text or a non-number reads as 0 instead of throwing.
			return StringUtil.isEmpty(value) ? 0 : Float.parseFloat(value);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
