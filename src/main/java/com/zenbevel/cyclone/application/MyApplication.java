/*
 * Holds the process-wide application instance and, at start-up, initialises RequestManager and
 * ScreenUtil and applies the language setting. setLanguage maps a stored "0" to Locale.CHINA and
 * "1" to English, and leaves other stored values alone. With nothing stored, it keeps any Chinese
 * system locale and switches every other locale to English.
 */
package com.zenbevel.cyclone.application;

import android.app.Application;
import android.content.res.Configuration;

import com.zenbevel.cyclone.utils.RequestManager;
import com.zenbevel.cyclone.utils.ScreenUtil;

import java.util.Locale;

public class MyApplication extends Application
{
	
	private static MyApplication instance;
	public static boolean isBLEConnection=false;
	
	public static MyApplication getInstance()
	{
		return instance;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		RequestManager.init(this);
		
		// Set only after RequestManager.init returns, so anything that runs inside init and calls
		// getInstance gets null.
		instance = this;
		ScreenUtil.GetInfo(this);
		setLanguage();
	}
	
	public void setLanguage()
	{
		Configuration config = getResources().getConfiguration();
		String language = AppConfig.get("KEY_CURR_LANGUAGE");
		if(language!=null && language.length()>0)
		{
			if(language.equals("0"))
			{
				config.locale = Locale.CHINA;
			}
			else if(language.equals("1"))
			{
				config.locale = Locale.ENGLISH;
			}
		}
		else
		{
			if(	   !config.locale.equals(Locale.CHINA) 
				&& !config.locale.equals(Locale.SIMPLIFIED_CHINESE) 
				&& !config.locale.equals(Locale.TAIWAN)
				&& !config.locale.equals(Locale.TRADITIONAL_CHINESE)
				&& !config.locale.getLanguage().equals("zh")
			)
			{
				config.locale = Locale.ENGLISH ;
			}
		}
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}
}
