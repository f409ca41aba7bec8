/*
 * Tests the dashboard tab, fed by a Controller over classic or BLE, by demo mode, and directly
 * through dealData with frames built by feed. The expected texts come from the speed, km, odo and
 * percent helpers, which read AppConfig.getStandValue, so they follow whatever stand value a test
 * sets. The fragment reads time from Robolectric's clock, so tests move it with idleFor (through
 * later and await) to cross its time rules: the 150 ms gap between shown frames, the 8 s fault
 * refresh and the time spent moving for the average. The session rule gets controller and main
 * through suppliers, because each test assigns them.
 */
package com.zenbevel.cyclone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.Link;
import com.zenbevel.cyclone.activity.DevicesActivity;
import com.zenbevel.cyclone.activity.MainFragmentActivity;
import com.zenbevel.cyclone.activity.ServerScreens;
import com.zenbevel.cyclone.activity.SetInfoActivity;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.application.ConfKeyValue;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.struts.CommandType;
import com.zenbevel.cyclone.stubs.Controller;
import com.zenbevel.cyclone.widget.SpringProgressView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

/**
 * The dashboard tab (CarFragment) of MainFragmentActivity, fed by the controller's stand-in. The
 * fragment's clock (System.currentTimeMillis) is Robolectric's, so its time rules follow idleFor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenbevel.cyclone.fragment")
public class CarFragmentTest
{
	private static final String CLASSIC = "00:0E:0B:00:00:41", BLE = "00:0E:0B:00:00:42";

	private Controller controller;
	private MainFragmentActivity main;

	@Rule
	public final Link.Session session = new Link.Session(() -> controller, () -> main);

	@Before
	public void setUp()
	{
		// Every test starts in km/h, and the tests that use mph switch to it themselves.
		ConfKeyValue.setUnit("0"); // km/h
	}

	private String text(int id)
	{
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Lets real time and the app's clock pass together until check holds (at most 10 s). */
	private static void await(String what, BooleanSupplier check)
	{
		// Each round moves the looper 50 ms and then sleeps 50 ms, at most 200 rounds: 10 s of
		// both clocks. The check runs after the idle, so posted frames are shown before it looks.
		for (int i = 0; i < 200; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (check.getAsBoolean())
				return;
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private void awaitText(int id, String expected)
	{
		await(expected, () -> expected.equals(text(id)));
	}

	/** The stand-in's state, as the app should show it. */
	private void ride(int speed, int volts, int amps, int temperature, int distance, int faults, int mode)
	{
		// Sets every value the Controller's frames carry; the app sees them with the next frame.
		controller.setSpeed(speed);
		controller.setVolts(volts);
		controller.setAmps(amps);
		controller.setTemperature(temperature);
		controller.setDistance(distance);
		controller.setFaults(faults);
		controller.setMode(mode);
	}

	/** Links over classic to the stand-in riding at 260 with 66 V, 12 A and 40°, distance on its counter. */
	private void rideClassic(int distance)
	{
		controller = Controller.classic("Cyclone", CLASSIC);
		ride(260, 66, 12, 40, distance, 0, 0x80);
		main = Link.classic(controller);
	}

	// ---- the values CarFragment computes from a frame, with KEY = AppConfig.getStandValue()

	private static String speed(int count)
	{
		// Truncated to a whole number before it becomes a float. At stand value 120, count 260
		// gives 260 * 36 / 120 = 78 and the text "78.0"; at 130 it gives 72.0.
		return String.valueOf((float) (int) (count * 36.0 / AppConfig.getStandValue()));
	}

	private static String km(int distance)
	{
		// Uses the default locale, as the app does. At stand value 120, 130000 counts give 130000
		// / 120000 = 1.08, shown as "1.1".
		return String.format("%.1f", distance / (AppConfig.getStandValue() * 1000.0));
	}

	/** The odometer: the 100 km stored before the trip, and the trip. */
	private static String odo(int distance)
	{
		// Adds the 100 km that tests store as KEY_CURR_ODO: 130000 counts at stand value 120 give
		// 100 + 1.1, or "101.1".
		return String.format("%.1f", 100 + Float.parseFloat(km(distance)));
	}

	/** The battery percentage: nominal volts of the C1 frame * 1.225 is full, undervoltage empty. */
	private static int percent(int volts, int undervoltage, int nominal)
	{
		// For 66 V with undervoltage 52 and nominal 60: full is 60 * 1.225 = 73.5, and 14 / 21.5 =
		// 0.65 gives 65. At 64 V it is 12 / 21.5, which gives 55.
		return (int) ((volts - undervoltage) / (nominal * 1.225 - undervoltage) * 100);
	}

	private float needle()
	{
		// No animation until the needle's timer first turns it.
		Animation turn = main.findViewById(R.id.img_pointer_view).getAnimation();
		// mToDegrees is the rotation's target angle, read by reflection. NaN equals no number, so
		// an await on the needle keeps waiting until the first turn.
		return turn == null ? Float.NaN : ReflectionHelpers.<Float>getField(turn, "mToDegrees");
	}

	private String faults(int... names)
	{
		StringBuilder once = new StringBuilder();
		for (int name : names)
			once.append(main.getString(name));
		StringBuilder text = new StringBuilder();
		// The fault text holds the fault names repeated 13 times, so the expected text is built
		// the same way.
		for (int i = 0; i < 13; i++)
			text.append(once);
		return text.toString();
	}

	private String version()
	{
		// setVersion("CYC", 60, 35, "V1.0.0", 0x16, 0x20) is the stand-in's default C1 frame.
		return main.getString(R.string.string_version) + "CYC" + 60 + 35 + "V1.0.0" + "1620";
	}

	@Test
	public void classicFramesShowTheRide()
	{
		// A stand value other than the default, so the helpers and the screen are both checked
		// against a changed value.
		AppConfig.setStandValue(120); // a calibrated controller
		AppConfig.put("KEY_CURR_ODO", "100.0");
		rideClassic(130000);

		// The settings reply after the version brings the undervoltage (factory 52).
		String volts = "66(" + percent(66, 52, 60) + "%)";
		awaitText(R.id.mode_dp_v_text_value, volts);
		assertEquals(version(), text(R.id.text_version_view));
		assertEquals(speed(260), text(R.id.text_speed_view));
		// The needle turns 275 / 130 degrees per km/h: 78 km/h gives 165 degrees.
		await("the needle", () -> needle() == Float.parseFloat(speed(260)) * (275 / 130f));
		assertEquals(percent(66, 52, 60), (int) ((SpringProgressView) main.findViewById(R.id.spring_progress_view)).getCurrentCount());
		assertEquals("12", text(R.id.mode_curr_a_text_value));
		assertEquals("40", text(R.id.mode_temp_text_value));
		assertEquals(km(130000), text(R.id.mode_single_drive_text_value));
		assertEquals(speed(260), text(R.id.mode_maxs_text_value));
		assertEquals(odo(130000), text(R.id.mode_odo_text_value));
		assertEquals("", text(R.id.text_fault_view));
		assertEquals(main.getString(R.string.string_mode_normal), text(R.id.mode_run_type_text_value));
		assertEquals(main.getString(R.string.string_holzer_no), text(R.id.mode_status_text_value));

		// Slower, a kilometre on and 2 V lower, two faults; the fault text is renewed every 8 s.
		ride(130, 64, 20, 70, 260000, 0x48, 0xE0);
		// Moves the looper 8 s so the fault text's refresh is due; awaitText then waits for a
		// frame that carries the new faults.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		String twoFaults = faults(R.string.string_error_undervoltage, R.string.string_error_overtemperature);
		awaitText(R.id.text_fault_view, twoFaults);
		assertEquals(speed(130), text(R.id.text_speed_view));
		assertEquals("64(" + percent(64, 52, 60) + "%)", text(R.id.mode_dp_v_text_value));
		assertEquals("20", text(R.id.mode_curr_a_text_value));
		assertEquals("70", text(R.id.mode_temp_text_value));
		assertEquals(km(260000), text(R.id.mode_single_drive_text_value));
		// The top speed stays at the earlier 260's value after the speed drops.
		assertEquals(speed(260), text(R.id.mode_maxs_text_value));
		assertEquals(odo(260000), text(R.id.mode_odo_text_value));
		// 2 V for the last kilometre, 12 V left above the undervoltage.
		assertEquals("6", text(R.id.mode_remaining_text_value));
		assertEquals(main.getString(R.string.string_mode_highspeed), text(R.id.mode_run_type_text_value));
		assertEquals(main.getString(R.string.string_holzer_yes), text(R.id.mode_status_text_value));
	}

	@Test
	public void bleNotificationsShowTheRide()
	{
		controller = Controller.ble("Cyclone", BLE);
		controller.setVersion("CYC", 48, 30, "V2.1.0", 0x17, 0x05);
		ride(390, 52, 30, 35, 65000, 0x80, 0x40);
		main = Link.ble(controller, null);

		// Built from setVersion above: name, 48, 30, version, then 0x17 and 0x05 as "1705".
		awaitText(R.id.text_version_view, main.getString(R.string.string_version) + "CYC4830V2.1.01705");
		// BLE reads no settings: with the undervoltage unknown the percentage is 0.
		awaitText(R.id.mode_dp_v_text_value, "52(0%)");
		assertEquals(speed(390), text(R.id.text_speed_view));
		assertEquals("30", text(R.id.mode_curr_a_text_value));
		assertEquals("35", text(R.id.mode_temp_text_value));
		assertEquals(km(65000), text(R.id.mode_single_drive_text_value));
		assertEquals(main.getString(R.string.string_mode_energy), text(R.id.mode_run_type_text_value));
		// The fault text is renewed at most every 8 s (the clock started near 0).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		awaitText(R.id.text_fault_view, faults(R.string.string_error_overcurrent));

		ride(195, 49, 8, 36, 78000, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		awaitText(R.id.text_fault_view, "");
		assertEquals(speed(195), text(R.id.text_speed_view));
		assertEquals("49(0%)", text(R.id.mode_dp_v_text_value));
		assertEquals(km(78000), text(R.id.mode_single_drive_text_value));
		// The top speed keeps the earlier 390's value.
		assertEquals(speed(390), text(R.id.mode_maxs_text_value));
		assertEquals(main.getString(R.string.string_mode_lock), text(R.id.mode_run_type_text_value));
	}

	@Test
	public void setButtonOverBleReadsTheUndervoltageForTheBatteryAndTheRange()
	{
		controller = Controller.ble("Cyclone", BLE);
		controller.setVersion("CYC", 48, 30, "V2.1.0", 0x17, 0x05);
		int[] settings = Controller.factorySettings();
		// Index 10 of the settings array is where these tests place the undervoltage; it is 40
		// here, against the factory 52.
		settings[10] = 40;
		controller.setSettings(settings);
		ride(260, 50, 10, 30, 0, 0, 0x80);
		main = Link.ble(controller, null);
		awaitText(R.id.mode_dp_v_text_value, "50(0%)");

		main.findViewById(R.id.btn_righttop_view).performClick();
		// 48 * 1.225 = 58.8 is full, so (50 - 40) / 18.8 = 0.53 gives 53.
		awaitText(R.id.mode_dp_v_text_value, "50(" + percent(50, 40, 48) + "%)");
		// 2 V for the next kilometre, 8 V left above the undervoltage.
		controller.setVolts(48);
		// stand value * 1000 counts make exactly one kilometre on the counter.
		controller.setDistance(AppConfig.getStandValue() * 1000);
		awaitText(R.id.mode_remaining_text_value, "4");
	}

	@Test
	public void refreshRelinksALostClassicLink() throws Exception
	{
		rideClassic(13000);
		awaitText(R.id.text_speed_view, speed(260));

		// The link drops; the stand-in listens again once it has seen its socket closed.
		Object socket = ReflectionHelpers.getField(controller, "socket");
		BaseActivity.blueToothLink.shutdownClient(false);
		await("the stand-in to listen again", () -> ReflectionHelpers.getField(controller, "socket") != socket);
		assertFalse(BaseActivity.blueToothLink.IsConnect());
		controller.setSpeed(130);
		// The top-left button relinks, and the new speed can only show once frames come over the
		// new link.
		main.findViewById(R.id.btn_lefttop_view).performClick();
		awaitText(R.id.text_speed_view, speed(130));
		assertTrue(BaseActivity.blueToothLink.IsConnect());

		// The stand-in goes away: the app's read fails, and the link counts as lost.
		controller.switchOff();
		await("the lost link noticed", () -> !BaseActivity.blueToothLink.IsConnect());
		// Brought back so that the next refresh has something to link to.
		controller.install();
		controller.setSpeed(65);
		main.findViewById(R.id.btn_lefttop_view).performClick();
		awaitText(R.id.text_speed_view, speed(65));
	}

	@Test
	public void unitsFlipBetweenKmhAndMph()
	{
		rideClassic(130000);
		awaitText(R.id.text_speed_view, speed(260));

		main.findViewById(R.id.btn_leftmiddle_view).performClick();
		assertEquals("1", ConfKeyValue.getUnit());
		assertEquals("mph", text(R.id.text_speed_view_deci));
		assertEquals(main.getString(R.string.mode_maxs_lable_en), text(R.id.mode_maxs_text));
		assertEquals(main.getString(R.string.mode_odo_lable_en), text(R.id.mode_odo_text));
		assertEquals(R.drawable.img_clock_dial_icon_en, shadowOf(((ImageView) main.findViewById(R.id.img_clock_dial_view))
				.getDrawable()).getCreatedFromResId());
		// At stand value 130, 72.0 km/h over 1.6 is 45.0 mph.
		awaitText(R.id.text_speed_view, String.valueOf((float) (int) (Float.parseFloat(speed(260)) / 1.6f)));
		// The literal 1.0 is 130000 counts at stand value 130, shown as 1.0 / 1.6, or "0.6".
		assertEquals(String.format("%.1f", 1.0 / 1.6f), text(R.id.mode_single_drive_text_value));

		main.findViewById(R.id.btn_leftmiddle_view).performClick();
		assertEquals("0", ConfKeyValue.getUnit());
		assertEquals("km/h", text(R.id.text_speed_view_deci));
		assertEquals(main.getString(R.string.mode_maxs_lable), text(R.id.mode_maxs_text));
		awaitText(R.id.text_speed_view, speed(260));
		assertEquals(km(130000), text(R.id.mode_single_drive_text_value));
	}

	@Test
	public void disconnectConfirmedClosesTheLinkAtTheDeviceList()
	{
		controller = Controller.classic("Cyclone", CLASSIC);
		main = Link.classic(controller);
		await("a frame", () -> text(R.id.mode_dp_v_text_value).length() > 0);

		main.findViewById(R.id.btn_middle_view).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.alert_content_shutdowndevice),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Link.idle();
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(DevicesActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(main.isFinishing());

		// The device list is built from the recorded intent; the link is expected to close only
		// from there, as the wait after it checks.
		Robolectric.buildActivity(DevicesActivity.class, list).setup();
		await("the link to close", () -> !controller.isConnected());
		assertFalse(BaseActivity.blueToothLink.IsConnect());
	}

	@Test
	public void setButtonReadsTheUndervoltageForTheBattery()
	{
		rideClassic(13000);
		awaitText(R.id.mode_dp_v_text_value, "66(" + percent(66, 52, 60) + "%)");

		int[] settings = Controller.factorySettings();
		// An undervoltage equal to the ride's 66 V makes the battery empty: (66 - 66) / anything
		// is 0.
		settings[10] = 66;
		controller.setSettings(settings);
		main.findViewById(R.id.btn_righttop_view).performClick();
		awaitText(R.id.mode_dp_v_text_value, "66(0%)");
		assertEquals(0, (int) ((SpringProgressView) main.findViewById(R.id.spring_progress_view)).getCurrentCount());
		View battery = main.findViewById(R.id.img_battery_view);
		await("the battery warning", () ->
				shadowOf(battery.getBackground()).getCreatedFromResId() == R.drawable.icon_battery_warn);
	}

	@Test
	public void silenceBringsTheDisconnectedDialogThenTheDeviceList()
	{
		controller = Controller.ble("Cyclone", BLE);
		main = Link.ble(controller, null);
		await("a frame", () -> text(R.id.mode_dp_v_text_value).length() > 0);

		// Frames stop but the link stays open; only the dashboard noticing the silence can bring
		// the dialog.
		controller.stopStream();
		await("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bluetooth disconnected", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Link.idle();
		assertEquals(DevicesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(controller.isConnected());
	}

	/**
	 * Kept so that demoNeedleStepsOnTheButtons can pause, stop and destroy the demo screen at its
	 * end.
	 */
	private ActivityController<MainFragmentActivity> demo;

	/** Demo mode, as a tap on the device list's title opens it. */
	private void openDemo()
	{
		demo = ServerScreens.main();
		main = demo.get();
	}

	@Test
	public void demoNeedleStepsOnTheButtons()
	{
		openDemo();
		main.findViewById(R.id.btn_lefttop_view).performClick();
		assertEquals("0.0", text(R.id.text_speed_view));
		main.findViewById(R.id.btn_leftbottom_view).performClick();
		assertEquals("5.0", text(R.id.text_speed_view));
		// 5 km/h at 275 / 130 degrees each comes to about 10.6 degrees.
		await("the needle at 5", () -> needle() == 5 * (275 / 130f));
		main.findViewById(R.id.btn_lefttop_view).performClick();
		assertEquals("10.0", text(R.id.text_speed_view));
		assertEquals("10.0", text(R.id.mode_maxs_text_value));
		await("the needle at 10", () -> needle() == 10 * (275 / 130f));

		// The needle's timer ends with the screen: a cancelled Timer takes no task.
		Timer timer = ReflectionHelpers.getField(Link.dashboard(main), "pointerTime");
		demo.pause().stop().destroy();
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
			}
		}, 0));
	}

	@Test
	public void setButtonInDemoOpensTheDemoSettings()
	{
		openDemo();
		main.findViewById(R.id.btn_righttop_view).performClick();
		Intent set = shadowOf(main).getNextStartedActivity();
		assertEquals(SetInfoActivity.class.getName(), set.getComponent().getClassName());
		assertTrue(set.getBooleanExtra("TAG_DEMO_TEST", false));
	}

	// ---- the rules the dashboard rests on, with frames as the classic link hands them on

	/** A dashboard with no link, fed the classic link's 16-value C0 frames directly. */
	private void feed(int speed, int volts, int distance)
	{
		// The speed is split into a high and a low byte, the volts take one slot, and the distance
		// takes three bytes, high first. For example, speed 390 becomes 1 and 134, and 1300000
		// becomes 0x13, 0xD6, 0x20.
		Link.dashboard(main).dealData(CommandType.Command_Mode_Search, new int[] { 0xC0, speed >> 8, speed & 0xFF, volts, 0, 25,
				distance >> 16 & 0xFF, distance >> 8 & 0xFF, distance & 0xFF, 0, 0, 0, 0, 0x80, 0, 0xCC });
	}

	private void later(Duration duration)
	{
		// Only the looper's clock moves; fed frames need no real time, because no Controller
		// answers.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	@Test
	public void rideStatisticsKeepTopSpeedAverageAndOdometer()
	{
		AppConfig.put("KEY_CURR_ODO", "100.0");
		// No link: only frames from feed reach this dashboard.
		main = Link.main(null).get();
		int key = AppConfig.getStandValue();

		// The first frame comes well after start, clear of the 150 ms gap that would drop it.
		later(Duration.ofMinutes(30));
		feed(130, 60, 10 * key * 1000);
		assertEquals(speed(130), text(R.id.mode_maxs_text_value));
		// 10 km on the counter plus the 100 stored give 110.0.
		assertEquals("110.0", text(R.id.mode_odo_text_value));

		later(Duration.ofMinutes(30));
		feed(390, 60, 30 * key * 1000);
		assertEquals(speed(390), text(R.id.mode_maxs_text_value)); // 108 above 36, not as text
		assertEquals("130.0", text(R.id.mode_odo_text_value)); // the trip counts once

		later(Duration.ofSeconds(1));
		// A counter back at 0 lowers neither the top speed nor the odometer.
		feed(260, 60, 0); // the controller's counter restarted
		assertEquals(speed(390), text(R.id.mode_maxs_text_value));
		assertEquals("130.0", text(R.id.mode_odo_text_value));
		later(Duration.ofSeconds(1));
		feed(260, 60, 5 * key * 1000);
		// The 5 km after the restart add on to the 130 km: 135.0.
		assertEquals("135.0", text(R.id.mode_odo_text_value));
	}

	@Test
	public void averageIsTheDistanceSinceTheFirstFrameOverTheTimeMoving()
	{
		main = Link.main(null).get();
		int key = AppConfig.getStandValue();

		later(Duration.ofMinutes(10));
		feed(130, 60, 5 * key * 1000); // the first frame: 5 km on the counter
		later(Duration.ofMinutes(20));
		feed(0, 60, 10 * key * 1000); // 5 km in half an hour, then a stop
		assertEquals("10.0", text(R.id.mode_avs_text_value));
		later(Duration.ofMinutes(30));
		feed(130, 60, 10 * key * 1000); // half an hour stood still
		assertEquals("10.0", text(R.id.mode_avs_text_value));
		later(Duration.ofMinutes(30));
		feed(130, 60, 25 * key * 1000);
		// The 30 minutes stood still are left out of the time moving.
		assertEquals("20.0", text(R.id.mode_avs_text_value)); // 20 km in an hour's moving

		ConfKeyValue.setUnit("1");
		later(Duration.ofMinutes(30));
		feed(130, 60, 25 * key * 1000);
		// Another 30 minutes at speed 130 with the counter unchanged count as moving: 20 km over
		// 1.5 h is 13.3 km/h, and over 1.6 that is 8.3 mph.
		assertEquals(String.format("%.1f", 20 / 1.6f / 1.5f), text(R.id.mode_avs_text_value));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void onAPhoneWritingDecimalCommasTheRideCountsToo()
	{
		AppConfig.put("KEY_CURR_ODO", "100.0");
		main = Link.main(null).get();
		int key = AppConfig.getStandValue();

		later(Duration.ofMinutes(30));
		feed(130, 60, 10 * key * 1000);
		later(Duration.ofMinutes(30));
		feed(130, 60, 12 * key * 1000);
		assertEquals("112,0", text(R.id.mode_odo_text_value));
		assertEquals("2,0", text(R.id.mode_avs_text_value)); // 2 km since the first frame, in an hour
	}

	@Test
	public void odometerInMphIsTheKmFigureOver1point6()
	{
		AppConfig.put("KEY_CURR_ODO", "100.0");
		ConfKeyValue.setUnit("1");
		main = Link.main(null).get();

		later(Duration.ofSeconds(1));
		feed(130, 60, 5 * AppConfig.getStandValue() * 1000);
		// 5 km over 1.6 is 3.125, shown as "3.1"; the odometer's 105 km gives 65.625, shown as
		// "65.6".
		assertEquals(String.format("%.1f", 5 / 1.6f), text(R.id.mode_single_drive_text_value));
		assertEquals(String.format("%.1f", 105 / 1.6f), text(R.id.mode_odo_text_value));
	}

	/** The controller's password frame, its digits in the even slots 2 to 12. */
	private String passwordFrame(int... digits)
	{
		int[] frame = new int[16];
		frame[0] = 0xC5;
		// Digits go into slots 2, 4, ... 12, and the odd slots stay 0; 1 to 6 put frame[2] = 1 up
		// to frame[12] = 6.
		for (int i = 0; i < 6; i++)
			frame[2 + 2 * i] = digits[i];
		ShadowToast.reset();
		Link.dashboard(main).dealData(CommandType.Command_Mode_Pwd, frame);
		Intent next = shadowOf(main).getNextStartedActivity();
		// Gives the class name of the started screen if the frame opened one, and otherwise the
		// toast's text, so one string covers both outcomes.
		return next == null ? ShadowToast.getTextOfLatestToast() : next.getComponent().getClassName();
	}

	@Test
	public void passwordFrameOpensSettingsWithTheStoredPasswordOrTheDefaultWhenNoneIsStored()
	{
		main = Link.main(null).get();
		assertEquals(SetInfoActivity.class.getName(), passwordFrame(1, 2, 3, 4, 5, 6));
		// With no KEY_CURR_PWD stored, getSetPwd reads 123456 after the frame opened settings.
		assertEquals("123456", AppConfig.getSetPwd());

		AppConfig.put("KEY_CURR_PWD", "246810");
		// A stored password that differs from the frame's digits brings the check-failed toast and
		// opens nothing.
		assertEquals(main.getString(R.string.toast_pwd_checkfaild), passwordFrame(1, 2, 3, 4, 5, 6));
		assertEquals(SetInfoActivity.class.getName(), passwordFrame(2, 4, 6, 8, 1, 0));
	}

	@Test
	public void framesTooSoonOrOffTheDialAreNotShown()
	{
		main = Link.main(null).get();

		later(Duration.ofSeconds(1));
		feed(260, 60, 0);
		feed(130, 61, 0); // within 150 ms: dropped whole
		assertEquals(speed(260), text(R.id.text_speed_view));
		assertEquals("60(0%)", text(R.id.mode_dp_v_text_value));
		// 150 ms after the shown frame, the same values are shown.
		later(Duration.ofMillis(150));
		feed(130, 61, 0);
		assertEquals(speed(130), text(R.id.text_speed_view));
		assertEquals("61(0%)", text(R.id.mode_dp_v_text_value));

		later(Duration.ofMillis(150));
		// At stand value 130, 470 * 36 / 130 = 130.2 truncates to 130.
		feed(470, 62, 0); // 130 km/h is past the km/h dial: the speed stays, the rest shows
		assertEquals(speed(130), text(R.id.text_speed_view));
		assertEquals("62(0%)", text(R.id.mode_dp_v_text_value));

		ConfKeyValue.setUnit("1");
		later(Duration.ofMillis(150));
		// 130 km/h over 1.6 is 81.25, which is past the mph dial as well.
		feed(470, 63, 0); // 81 mph is past the mph dial
		assertEquals(speed(130), text(R.id.text_speed_view));
		later(Duration.ofMillis(150));
		// 463 * 36 / 130 = 128.2 truncates to 128, and 128 / 1.6 = 80.
		feed(463, 63, 0); // 128 km/h is 80 mph
		assertEquals("80.0", text(R.id.text_speed_view));
	}
}
