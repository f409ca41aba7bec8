package com.zenbevel.cyclone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.stubs.Server;
import com.zenbevel.cyclone.utils.RequestManager;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * For the tests of the server's jobs: the server's stand-in, pointed at by the app's setting, and
 * the screens as the user reaches them in demo mode (the device list's title tap).
 */
public class ServerScreens
{
	public final Server server;

	/** Starts the stand-in in a new folder and points the app at it. */
	public ServerScreens() throws Exception
	{
		BaseActivity.blueToothLink = null;
		BaseActivity.isMode = false;
		File dir = Files.createTempDirectory("cyclone-server").toFile();
		server = new Server(dir);
		System.setProperty(RequestManager.SERVER_PROPERTY, server.start());
	}

	public void stop()
	{
		server.stop();
		System.clearProperty(RequestManager.SERVER_PROPERTY);
	}

	/** The main screen in demo mode, from the device list's title tap. */
	public static MainFragmentActivity main()
	{
		DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class).setup().get();
		devices.findViewById(R.id.title_text).performClick();
		return start(devices, MainFragmentActivity.class);
	}

	/** The Me tab of the main screen. */
	public static MainFragmentActivity meTab()
	{
		MainFragmentActivity main = main();
		main.findViewById(R.id.tabbutton_my).findViewById(R.id.tab_btn_container).performClick();
		idle();
		return main;
	}

	/** The settings screen, from the dashboard's settings button. */
	public static SetInfoActivity settings()
	{
		MainFragmentActivity main = main();
		main.findViewById(R.id.btn_righttop_view).performClick();
		return start(main, SetInfoActivity.class);
	}

	/** Builds the screen that from started last, checking it is of the class. */
	public static <T extends Activity> T start(Activity from, Class<T> screen)
	{
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (the stand-ins answer in real time). */
	public static void await(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
