/*
 * Stores the Android Context given at construction and does nothing else with it.
 */
package com.zenbevel.cyclone.base;

import android.content.Context;

/**
 * @Description: 资源类
 *
 */
public class Resources {
	
	private Context mContext;
	public Resources(Context context){
		mContext = context;
	}

}
