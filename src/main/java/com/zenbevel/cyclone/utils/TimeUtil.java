/*
 * One comparison against the current clock.
 */
package com.zenbevel.cyclone.utils;

/**
 * Time checks.
 */
public class TimeUtil {
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * True when time (milliseconds since 1970) lies more than days days before now; with 0 days,
	 * for any moment already past.
	 */
	public static boolean isEarly(int days, long time) {
		// DAY_MILLIS is a long, so days is widened before the multiply and can't overflow int;
		// with days 1, any time more than 86400000 ms before now counts.
		return time < System.currentTimeMillis() - days * DAY_MILLIS;
	}
}
