/*
 * Runs the app once under Robolectric outside any test suite. main runs the App test through JUnit
 * and turns its result into the exit code. The test starts the Server, points the app at it and
 * installs a BLE Controller before any screen exists. It then builds InitActivity, moves the main
 * looper past its timed hand-off and builds the activity that was started. print walks each
 * screen's view tree depth-first, so texts come out in layout order.
 */
package com.zenbevel.cyclone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbevel.cyclone.activity.InitActivity;
import com.zenbevel.cyclone.stubs.Controller;
import com.zenbevel.cyclone.stubs.Server;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.time.Duration;

/**
 * The start. Android is the app's host; here Robolectric plays it: it starts the stand-ins of the
 * controller (a BLE one, found by the device list) and of the maker's server (the app's requests
 * go to it through the setting cyclone.server), builds the application from the manifest, starts
 * the launcher screen, lets the splash pass and prints the title and the visible texts of each
 * screen it reaches. Run it with the README's start command.
 */
public class Start
{
	public static void main(String[] args)
	{
		// Set before runClasses creates the Robolectric runner, so the runner sees it when it
		// starts.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		boolean ok = JUnitCore.runClasses(App.class).wasSuccessful();
		// Exit status is 0 only when every test passed, so a shell script can check the run.
		System.exit(ok ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class App
	{
		@Test
		public void start() throws Exception
		{
			Server server = new Server(Files.createTempDirectory("server").toFile());
			// start returns the Server's base address, which the app reads as cyclone.server; it
			// is set before any activity is built, so every request goes there.
			System.setProperty("cyclone.server", server.start());
			// The shadow adapter is turned on before any screen starts, so the app finds Bluetooth
			// enabled.
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
			Controller controller = Controller.ble("Cyclone", "00:0E:0B:00:00:01");
			controller.install();

			Activity screen = Robolectric.buildActivity(InitActivity.class).setup().get();
			print(screen);
			// Runs every main-looper task due within three seconds of looper time;
			// getNextStartedActivity returns null if nothing was started by then.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(screen).getNextStartedActivity();
			print(Robolectric.buildActivity(classOf(next), next).setup().get());
			controller.uninstall();
			server.stop();
		}

		@SuppressWarnings("unchecked")
		private static Class<? extends Activity> classOf(Intent intent)
		{
			try
			{
				// buildActivity needs a Class, so the class is looked up from the component name
				// the app put in the Intent.
				return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			}
			catch (ClassNotFoundException e)
			{
				// Unchecked, so the test fails at once with the lookup error as its cause.
				throw new IllegalStateException(e);
			}
		}
	}

	/** Prints the screen's name, then each visible text, one a line. */
	static void print(Activity screen)
	{
		System.out.println("== " + screen.getClass().getSimpleName());
		// Starts from the decor view, the window's root, so nothing laid out in the window is
		// skipped.
		printTexts(screen.getWindow().getDecorView());
	}

	private static void printTexts(View view)
	{
		// A view that is not VISIBLE returns before its children are visited, so nothing under it
		// prints.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Buttons and EditTexts are TextViews, so their labels and contents print too; empty texts
		// are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		// Children are visited in index order, depth-first.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
