/*
 * Drives the device list and the main screen under Robolectric to link the app for a test. classic
 * and ble chain devices, tapRow, optionally typePassword, and awaitMain. devices resets static
 * state, sets the mode, enables the adapter, installs the controller, builds the list and waits
 * for the row. Each step idles the main looper so posted work runs before the next one. The last
 * device list and every main screen built are held in static fields, so reset and stop can cancel
 * their timers and clear the app's shared link state between tests. Session packages the reset and
 * the cleanup as a JUnit rule.
 */
package com.zenbevel.cyclone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.activity.DevicesActivity;
import com.zenbevel.cyclone.activity.MainFragmentActivity;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.application.MyApplication;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.fragment.CarFragment;
import com.zenbevel.cyclone.stubs.Controller;
import com.zenbevel.cyclone.utils.BluetoothLeClass;
import com.zenbevel.cyclone.utils.SecurityModuleTools;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.Supplier;

/**
 * Test helper: links the app to a controller stand-in the way a user does, through the device
 * list (DevicesActivity): the stand-in's row, the link dialog, and for BLE the password dialog.
 * The stand-in's address must start with 00:0E:0B or 00:0E:0E (the list shows no others); the
 * caller uninstalls it in @After.
 *
 * <pre>
 * controller = Controller.classic("CYC", "00:0E:0B:00:00:01");
 * MainFragmentActivity main = Link.classic(controller);
 * </pre>
 */
public final class Link
{
	/**
	 * The wall-clock deadline await uses: 15000 ms from each call.
	 */
	private static final long TIMEOUT_MS = 15000;

	private Link()
	{
	}

	/** Connects over classic SPP (mode "0") and returns the MainFragmentActivity that opens. */
	public static MainFragmentActivity classic(Controller controller)
	{
		DevicesActivity list = devices("0", controller);
		tapRow(list, controller.getDevice().getAddress());
		return awaitMain(list);
	}

	/**
	 * Connects over BLE (mode "1") and returns the MainFragmentActivity that opens. If the
	 * stand-in asks for its password, password is typed into the password dialog (null: none is
	 * expected).
	 */
	public static MainFragmentActivity ble(Controller controller, String password)
	{
		// Mode "1" selects BLE before the list is built.
		DevicesActivity list = devices("1", controller);
		tapRow(list, controller.getDevice().getAddress());
		// With a null password the dialog is not looked for, and the code goes straight on to wait
		// for the main screen.
		if (password != null)
			typePassword(list, password);
		return awaitMain(list);
	}

	/** The device list devices() built last; awaitMain destroys it once it finishes, as Android does. */
	private static ActivityController<DevicesActivity> devices;

	/** The main screens the tests built; reset() stops the dashboards of the earlier tests. */
	private static final List<MainFragmentActivity> mains = new ArrayList<>();

	/** Builds the main screen from intent (null: none), kept for reset() to stop. */
	public static ActivityController<MainFragmentActivity> main(Intent intent)
	{
		// setup() takes the activity through create, start and resume, so the dashboard and its
		// timers are running on return.
		ActivityController<MainFragmentActivity> main =
				Robolectric.buildActivity(MainFragmentActivity.class, intent).setup();
		// The screen stays in the list after its test ends, until the next reset() stops it.
		mains.add(main.get());
		return main;
	}

	/**
	 * Resets the static state that outlives a test: the shared links and their flags, and the
	 * timers of the dashboards built before.
	 */
	public static void reset()
	{
		// Earlier dashboards are stopped before the static fields are cleared, so their timers
		// cannot touch the cleared state.
		for (MainFragmentActivity main : mains)
			stop(main);
		mains.clear();
		BaseActivity.blueToothLink = null;
		BaseActivity.isMode = false;
		MyApplication.isBLEConnection = false;
		// Set by reflection because no setter is available for it; the next use then makes a new
		// instance.
		ReflectionHelpers.setStaticField(BluetoothLeClass.class, "instance", null);
		BluetoothLeClass.mBluetoothDeviceAddress = null;
		SecurityModuleTools.mConnected = false;
		SecurityModuleTools.mAuthenticated = false;
	}

	/**
	 * As a rule around each test: the static state reset before it; after it, the dashboard's
	 * timers of main stopped and controller uninstalled, as the test's fields hold them then.
	 */
	public static class Session extends ExternalResource
	{
		/**
		 * Suppliers are read only in after(), so they see whatever the test's fields hold by then,
		 * including values assigned during the test.
		 */
		private final Supplier<Controller> controller;
		private final Supplier<MainFragmentActivity> main;

		public Session(Supplier<Controller> controller, Supplier<MainFragmentActivity> main)
		{
			this.controller = controller;
			this.main = main;
		}

		/** For tests that keep no main screen to stop. */
		public Session(Supplier<Controller> controller)
		{
			// A supplier that always gives null makes after() skip stop().
			this(controller, () -> null);
		}

		@Override
		protected void before()
		{
			reset();
		}

		@Override
		protected void after()
		{
			if (main.get() != null)
				stop(main.get());
			if (controller.get() != null)
				try
				{
					// uninstall may block and throw InterruptedException. The exception is wrapped
					// as an AssertionError so the test fails instead of being interrupted
					// silently.
					controller.get().uninstall();
				}
				catch (InterruptedException e)
				{
					throw new AssertionError(e);
				}
		}
	}

	/**
	 * Stops the dashboard's timers, which would outlive the test: the silence watchdog, the
	 * needle's (it reads the unit setting every 15 ms, into the next test's start) and the BLE
	 * version poll's.
	 */
	public static void stop(MainFragmentActivity main)
	{
		CarFragment car = dashboard(main);
		// The watchdog is stopped through its own method. The two other timers are cancelled
		// below.
		car.stopWatchdog();
		// The needle's and the BLE version poll's (it would ask the next test's link).
		for (String name : new String[] { "pointerTime", "timer" })
		{
			// Read by reflection. The field is null when that timer was never started, and then it
			// is skipped.
			Timer timer = ReflectionHelpers.getField(car, name);
			if (timer != null)
				timer.cancel();
		}
	}

	/** The dashboard tab of main. */
	public static CarFragment dashboard(MainFragmentActivity main)
	{
		// The dashboard is the first entry of the screen's mFragments array.
		return (CarFragment) ReflectionHelpers.<Fragment[]>getField(main, "mFragments")[0];
	}

	/**
	 * Runs what, which must end the app with System.exit; returns the status. A SecurityManager
	 * turns the exit into an exception, so the JVM goes on.
	 */
	public static int exitStatus(Runnable what)
	{
		// The previous manager is kept and put back in finally, whether what returns, exits or
		// throws.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager()
		{
			// Allowing every permission lets everything but exit run as usual, including the
			// restore in finally.
			@Override
			public void checkPermission(Permission permission)
			{
			}

			@Override
			public void checkExit(int status)
			{
				// The status travels in the message and is parsed back below. Example:
				// System.exit(1) becomes "1" and returns 1.
				throw new SecurityException(String.valueOf(status));
			}
		});
		try
		{
			what.run();
		}
		catch (SecurityException e)
		{
			return Integer.parseInt(e.getMessage());
		}
		finally
		{
			System.setSecurityManager(before);
		}
		// Reached only when what returned normally, without calling exit.
		throw new AssertionError("the app did not exit");
	}

	/**
	 * Resets the static state, sets the Bluetooth mode ("0" classic, "1" BLE), enables the
	 * adapter, installs the stand-in and opens the device list; returns once the stand-in's row
	 * shows.
	 */
	public static DevicesActivity devices(String mode, Controller controller)
	{
		reset();
		AppConfig.setBluetoothMode(mode);
		// The shadow adapter is switched on before the device list is built.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		controller.install();
		// Kept in the static field so awaitMain can destroy this list once it finishes.
		devices = Robolectric.buildActivity(DevicesActivity.class).setup();
		DevicesActivity list = devices.get();
		final String address = controller.getDevice().getAddress();
		await("the row of " + address, () -> row(list, address));
		return list;
	}

	/** The visible row of the list that shows address, or null. */
	public static View row(Activity list, String address)
	{
		ListView view = (ListView) list.findViewById(R.id.list);
		// Measured and laid out at 480×800 on every call, so the list has child views to scan.
		// Only rows inside those 800 px are searched.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		for (int i = 0; i < view.getChildCount(); i++)
		{
			View row = view.getChildAt(i);
			TextView text = (TextView) row.findViewById(R.id.chat_msg);
			// Matches when the row's chat_msg text contains the address anywhere.
			if (text != null && text.getText().toString().contains(address))
				return row;
		}
		return null;
	}

	/** Taps the row of address and confirms the link dialog. */
	public static void tapRow(DevicesActivity list, String address)
	{
		// The row must already be showing, as devices() ensures; otherwise row() returns null and
		// this call fails.
		row(list, address).findViewById(R.id.list_child).performClick();
		idle();
		// The link dialog is found by its positive button's label. If it is not showing, alert()
		// returns null and this line fails.
		alert(list.getString(R.string.alert_btn_link)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * The showing AlertDialog whose positive button reads positive, the latest if several (a
	 * dialog of an earlier test's screen may show too); null if none.
	 */
	public static AlertDialog alert(String positive)
	{
		AlertDialog found = null;
		// Later matches overwrite earlier ones, so the last match in the shown order wins.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && dialog.isShowing())
			{
				Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
				if (button != null && positive.equals(button.getText().toString()))
					found = (AlertDialog) dialog;
			}
		return found;
	}

	/** Waits for the password dialog, types password into it and confirms. */
	public static void typePassword(DevicesActivity list, String password)
	{
		AlertDialog dialog = await("the password dialog", () ->
		{
			AlertDialog shown = alert(list.getString(R.string.dialog_ok));
			// The password field is also required, to tell this dialog from other dialogs with the
			// same OK button.
			return shown != null && shown.findViewById(R.id.edittext_current_password) != null ? shown : null;
		});
		((EditText) dialog.findViewById(R.id.edittext_current_password)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Waits until from starts MainFragmentActivity, and builds it from that intent. */
	public static MainFragmentActivity awaitMain(Activity from)
	{
		Intent intent = await("MainFragmentActivity", () ->
		{
			// Only peeked, so the intent stays queued until it matches. It is taken off the queue
			// below, so later checks see the next start.
			Intent next = shadowOf(from).peekNextStartedActivity();
			return next != null && MainFragmentActivity.class.getName().equals(next.getComponent().getClassName())
					? next : null;
		});
		shadowOf(from).getNextStartedActivity();
		// Destroyed only when the list finished itself, as Android would do. A list still running
		// is left alone.
		if (from.isFinishing() && devices != null && devices.get() == from)
			devices.pause().stop().destroy();
		return main(intent).get();
	}

	/** Runs the main looper's posted work (and timers due) now. */
	public static void idle()
	{
		// Runs only the tasks due by the looper's current time.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until what gives a value, for at most 5 s of real time. */
	public static <T> T await(String what, Supplier<T> check)
	{
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true)
		{
			// Idles before each check so posted work can produce the value. The 20 ms sleep lets
			// the controller's other threads move on between checks.
			idle();
			T value = check.get();
			if (value != null)
				return value;
			// A value is looked for before the deadline is tested, so a value that arrives just in
			// time is still returned.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}
}
