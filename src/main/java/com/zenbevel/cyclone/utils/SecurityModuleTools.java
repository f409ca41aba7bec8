/*
 * Wraps the SecurityModule of BluetoothLeClass's singleton, so every wrapper that newInstance
 * returns drives the same module; the three methods pass their arguments through unchanged.
 * BluetoothLeClass's callback and its close method write the two static flags.
 */
package com.zenbevel.cyclone.utils;

import android.content.Context;

import com.zalrirel.android.ble.module.security.SecurityModule;

/**
 * The screens' way to the link's SecurityModule, the one BluetoothLeClass holds, and the link's
 * security state: mConnected while the GATT link is up, mAuthenticated once the password passed.
 */
public class SecurityModuleTools
{
	public static boolean mConnected;
	public static boolean mAuthenticated;

	private final SecurityModule mSecurity;

	private SecurityModuleTools(SecurityModule security)
	{
		mSecurity = security;
	}

	public static SecurityModuleTools newInstance(Context context)
	{
		// A new wrapper on every call; it also creates BluetoothLeClass's singleton if there isn't
		// one yet, using this context's application context.
		return new SecurityModuleTools(BluetoothLeClass.newInstance(context).getSecurity());
	}

	public void verifyPassword(String password)
	{
		mSecurity.verifyPassword(password);
	}

	public void changeName(String name)
	{
		mSecurity.changeName(name);
	}

	public void changePassword(String passwordCurrent, String passwordNew)
	{
		mSecurity.changePassword(passwordCurrent, passwordNew);
	}
}
