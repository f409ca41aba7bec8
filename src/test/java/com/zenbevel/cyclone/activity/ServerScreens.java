/*
 * Acts as a JUnit rule plus static helpers that the screen tests share. before gives each test a
 * new temp folder and a Server started on it. It then publishes the address that start returns
 * through the RequestManager.SERVER_PROPERTY system property. after stops the server and clears
 * the property, so no test reaches another test's server. The helpers reach screens as a user
 * would, starting with the device list's title tap into demo mode, and all waiting runs through
 * the main looper: idle runs posted work, settle sleeps and then idles, and await polls with a
 * time limit.
 */
package com.zenbevel.cyclone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.Link;
import com.zenbevel.cyclone.application.ConfKeyValue;
import com.zenbevel.cyclone.stubs.Server;
import com.zenbevel.cyclone.utils.RequestManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * For the tests of the server's jobs, as a rule: around each test, the server's stand-in in a new
 * folder with the app's setting pointing at it. Also the screens as the user reaches them in demo
 * mode (the device list's title tap).
 */
public class ServerScreens extends ExternalResource
{
	/**
	 * Set in before; tests read its state through it, for example isSharing and getLastCommand.
	 */
	public Server server;
	/** The stand-in's folder of files. */
	public File dir;

	@Override
	protected void before() throws Exception
	{
		// Clears the link state a previous test left, before the new server comes up.
		Link.reset();
		// A phone's external storage is mounted; Robolectric's starts removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = Files.createTempDirectory("cyclone-server").toFile();
		server = new Server(dir);
		// Set only after start, so the property holds the address the running server returned.
		System.setProperty(RequestManager.SERVER_PROPERTY, server.start());
	}

	@Override
	protected void after()
	{
		server.stop();
		// Cleared so that a later test without this rule does not send requests to the stopped
		// server.
		System.clearProperty(RequestManager.SERVER_PROPERTY);
	}

	/** The user Ann, phone 13800000000, as signed in on this phone. */
	public static void signIn()
	{
		ConfKeyValue.setNameNick("Ann");
		ConfKeyValue.setPhone("13800000000");
	}

	/** The main screen in demo mode, from the device list's title tap. */
	public static ActivityController<MainFragmentActivity> main()
	{
		DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class).setup().get();
		// The title tap starts MainFragmentActivity in demo mode; Link.main builds that screen
		// from the recorded intent.
		devices.findViewById(R.id.title_text).performClick();
		Intent next = shadowOf(devices).getNextStartedActivity();
		return Link.main(next);
	}

	/** The main screen showing its Me tab. */
	public static ActivityController<MainFragmentActivity> meTab()
	{
		ActivityController<MainFragmentActivity> main = main();
		main.get().findViewById(R.id.tabbutton_my).findViewById(R.id.tab_btn_container).performClick();
		// Runs the tab switch's posted work before the caller looks up views in the Me tab.
		idle();
		return main;
	}

	/** The settings screen, from the dashboard's settings button. */
	public static SetInfoActivity settings()
	{
		MainFragmentActivity main = main().get();
		main.findViewById(R.id.btn_righttop_view).performClick();
		// start asserts that the next recorded intent is SetInfoActivity, so the settings button
		// must be the last thing that started a screen.
		return start(main, SetInfoActivity.class);
	}

	/** Opens the backup from the settings screen and uploads; returns once it toasts. */
	public static BackupActivity backUp(SetInfoActivity settings) throws InterruptedException
	{
		settings.findViewById(R.id.set_layout_data_synchronization).performClick();
		BackupActivity backup = start(settings, BackupActivity.class);
		// Cleared first, so the await waits for a toast from this upload and not for one shown
		// earlier.
		ShadowToast.reset();
		backup.findViewById(R.id.up_data).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		return backup;
	}

	/** The next screen of that class that from started, dropping others; null if none yet. */
	public static Intent started(Activity from, Class<? extends Activity> screen)
	{
		Intent next = shadowOf(from).getNextStartedActivity();
		// Takes intents off the queue one by one, and those for other screens are lost. When the
		// queue runs out it gives null, so a caller that must have the screen has to poll, as
		// SetInfoActivityTest does with Link.await.
		while (next != null && !screen.getName().equals(next.getComponent().getClassName()))
			next = shadowOf(from).getNextStartedActivity();
		return next;
	}

	/** Builds the next screen that from started, checking its class. */
	public static <T extends Activity> T start(Activity from, Class<T> screen)
	{
		Intent next = shadowOf(from).getNextStartedActivity();
		// If nothing was started, next is null and getComponent throws a NullPointerException
		// before the assertion runs.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the answers already sent arrive on the main looper. */
	public static void settle() throws InterruptedException
	{
		// Waits a fixed 300 ms for no condition at all: replies already in flight get time to be
		// posted, and idle then delivers them.
		Thread.sleep(300);
		idle();
	}

	/** Idles the main looper until the condition holds (the stand-ins answer in real time). */
	public static void await(BooleanSupplier condition) throws InterruptedException
	{
		// At most 250 rounds of 20 ms, so about 5 s of real time before "timed out". The condition
		// is checked before each sleep, so one that already holds returns at once.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
