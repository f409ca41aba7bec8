/*
 * Holds a static Volley queue that init creates and that addRequest and cancelAll use, plus url,
 * which JsonStringRequest calls to rewrite each address. init must run before the first request,
 * because until then the queue is null.
 */
package com.zenbevel.cyclone.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue. Requests are tagged with the screen that sent them, so that the
 * screen can cancel its own when it stops.
 */
public class RequestManager
{
	/**
	 * The system property naming the server that replaces the coded addresses, e.g.
	 * "http://127.0.0.1:8099". Unset or empty: the coded addresses are used as they are.
	 */
	public static final String SERVER_PROPERTY = "cyclone.server";

	/** The maker's addresses as the code has them: the action server and the file host. */
	private static final String[] CODED_SERVERS = { "http://203.0.113.10:8080", "http://files.example" };

	private static RequestQueue mRequestQueue;

	/**
	 * Maps a coded URL to the configured server: a URL on one of the coded addresses gets the
	 * setting's address in place of it, keeping its path. Other URLs come back unchanged.
	 */
	public static String url(String codedUrl)
	{
		// Read on every call, so setting the property at run time affects every request built
		// afterwards.
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0)
			return codedUrl;
		// Tried in order, and the first prefix that matches is the one replaced.
		for (String coded : CODED_SERVERS)
		{
			if (codedUrl.startsWith(coded))
				return server + codedUrl.substring(coded.length());
		}
		return codedUrl;
	}

	public static void init(Context context)
	{
		mRequestQueue = Volley.newRequestQueue(context);
	}

	public static void addRequest(Request<?> request, Object tag)
	{
		// With a null tag the request keeps whatever tag it already had, if any, so cancelAll with
		// a screen's tag won't reach it.
		if (tag != null)
			request.setTag(tag);
		mRequestQueue.add(request);
	}

	public static void cancelAll(Object tag)
	{
		mRequestQueue.cancelAll(tag);
	}
}
