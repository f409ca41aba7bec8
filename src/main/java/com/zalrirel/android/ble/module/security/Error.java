/*
 * Adds the failure code reported when the bond-removal step fails.
 */
package com.zalrirel.android.ble.module.security;

public class Error extends com.zalrirel.android.ble.module.base.Error {
	public static final int REMOVE_BOND_FAIL = 1001200;
}
