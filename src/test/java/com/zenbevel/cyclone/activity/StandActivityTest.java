/*
 * Tests distance calibration on StandActivity. openLinked links a bonded Controller with its
 * distance counter preset and opens the calibration screen from the Me tab. Start and End record
 * the counter, the screen turns the difference into the stored stand value, and the dashboard's
 * trip then divides by that value. pass sleeps real time and moves the main looper's clock by the
 * same amount. The Controller answers in real time while the app's timers run on that clock. The
 * restore dialog, the error toast and the button from settings are tested too.
 */
package com.zenbevel.cyclone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.Link;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.stubs.Controller;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StandActivityTest
{
	private static final String ADDRESS = "00:0E:0B:00:00:06";

	private Controller controller;

	@Rule
	public final Link.Session session = new Link.Session(() -> controller);

	/** Links to the stand-in (its distance counter at distance) and opens the Me tab's calibration. */
	private StandActivity openLinked(boolean ble, int distance, MainFragmentActivity[] main)
	{
		controller = ble ? Controller.ble("CYC", ADDRESS) : Controller.classic("CYC", ADDRESS);
		controller.setBonded(true);
		controller.setDistance(distance);
		main[0] = ble ? Link.ble(controller, null) : Link.classic(controller);
		main[0].findViewById(R.id.tabbutton_my).findViewById(R.id.tab_btn_container).performClick();
		Link.idle();
		main[0].findViewById(R.id.me_layout_car_calibration).performClick();
		Intent intent = ServerScreens.started(main[0], StandActivity.class);
		StandActivity stand = Robolectric.buildActivity(StandActivity.class, intent).setup().get();
		// Every test here starts from the screen after stand_btn_stand has been tapped.
		stand.findViewById(R.id.stand_btn_stand).performClick();
		return stand;
	}

	/** Real time passes, and the main looper's clock with it. */
	private static void pass(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			// Rethrown as an AssertionError, so pass and its callers need no throws clause.
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void awaitText(Activity screen, int id, String text)
	{
		TextView view = screen.findViewById(id);
		// At most 100 rounds of 50 ms, about 5 s of real and looper time; the assertion then
		// reports the last text seen.
		for (int i = 0; i < 100 && !text.equals(view.getText().toString()); i++)
			pass(50);
		assertEquals(text, view.getText().toString());
	}

	/** 1 km from counter 100000 to 260000 makes the value 160; the dashboard's trip follows. */
	private void calibrateOverOneKm(boolean ble)
	{
		MainFragmentActivity[] main = new MainFragmentActivity[1];
		StandActivity stand = openLinked(ble, 100000, main);
		stand.findViewById(R.id.stand_btn_start).performClick();
		awaitText(stand, R.id.stand_value_start, "100000");
		// 160000 counts over the 1 km ride, which the screen must show as 160.
		controller.setDistance(260000);
		// Frames under way still carry the start count.
		pass(1200);
		stand.findViewById(R.id.stand_btn_end).performClick();
		awaitText(stand, R.id.stand_value_result, "160");
		assertEquals("160", ((TextView) stand.findViewById(R.id.stand_btn_stand)).getText().toString());
		assertEquals(160, AppConfig.getStandValue());

		// Closes calibration before switching the dashboard to its condition tab, where the trip
		// uses the new value.
		stand.finish();
		main[0].findViewById(R.id.tabbutton_condition).findViewById(R.id.tab_btn_container).performClick();
		// 260000 / (160 * 1000); the old value 130 gave 2.0.
		awaitText(main[0], R.id.mode_single_drive_text_value, "1.6");
	}

	@Test
	public void classicCalibrationSetsTheValueTheDashboardUses()
	{
		calibrateOverOneKm(false);
	}

	@Test
	public void bleCalibrationSetsTheValueTheDashboardUses()
	{
		calibrateOverOneKm(true);
	}

	@Test
	public void calibrationWithoutStartOrRideShowsError()
	{
		StandActivity stand = openLinked(false, 100000, new MainFragmentActivity[1]);
		stand.findViewById(R.id.stand_btn_end).performClick();
		// End without Start still records the counter, but the calibration is refused with the
		// error toast.
		awaitText(stand, R.id.stand_value_end, "100000");
		assertEquals(stand.getString(R.string.toast_set_stand_error), ShadowToast.getTextOfLatestToast());

		stand.findViewById(R.id.stand_btn_start).performClick();
		awaitText(stand, R.id.stand_value_start, "100000");
		// Cleared, so the loop below waits for a toast from this second End, which follows a Start
		// with the counter unchanged.
		ShadowToast.reset();
		stand.findViewById(R.id.stand_btn_end).performClick();
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++)
			pass(50);
		assertEquals(stand.getString(R.string.toast_set_stand_error), ShadowToast.getTextOfLatestToast());
		// Neither refused calibration changed the stored value from the default.
		assertEquals(AppConfig.DEFAULT_STAND_VALUE, AppConfig.getStandValue());
	}

	@Test
	public void settingsCalibrationButtonOpensCalibration()
	{
		SetInfoActivity setInfo = ServerScreens.settings();
		setInfo.findViewById(R.id.set_btn_stand).performClick();
		assertEquals(StandActivity.class.getName(), shadowOf(setInfo).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void restoreAsksThenSetsTheDefaultValue()
	{
		// A value other than the default is stored first, so the restore shows a visible change
		// back to 130.
		AppConfig.setStandValue(160);
		StandActivity stand = Robolectric.buildActivity(StandActivity.class).setup().get();
		TextView current = stand.findViewById(R.id.stand_btn_stand);
		assertEquals("160", current.getText().toString());
		assertEquals("130", ((TextView) stand.findViewById(R.id.stand_value_default)).getText().toString());

		stand.findViewById(R.id.stand_btn_default).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the dialog's posted work before the stored value and label are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(130, AppConfig.getStandValue());
		assertEquals("130", current.getText().toString());
	}
}
