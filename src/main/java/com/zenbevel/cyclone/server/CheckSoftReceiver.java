/*
 * Broadcast receiver whose onReceive is empty, so every intent delivered to it is ignored.
 */
package com.zenbevel.cyclone.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CheckSoftReceiver extends BroadcastReceiver  
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
	}
}
