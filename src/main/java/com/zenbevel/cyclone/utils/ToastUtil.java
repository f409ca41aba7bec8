/*
 * The three public methods fix the text and duration and all go through show, which shows the
 * toast at once on the main thread and otherwise posts it to one shared main-thread Handler.
 */
package com.zenbevel.cyclone.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread: they are shown on the main thread.
 */
public class ToastUtil
{
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void showToast(Context context, int resId)
	{
		// context must not be null here, because getString runs before show's null check.
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String text)
	{
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, int resId)
	{
		show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	private static void show(final Context context, final String text, final int duration)
	{
		if (context == null)
			return;
		// On the main thread the toast is shown directly, with no post in between.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			Toast.makeText(context, text, duration).show();
			return;
		}
		// The posted Runnable keeps a reference to the context until it runs.
		MAIN.post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(context, text, duration).show();
			}
		});
	}
}
