/*
 * Drives the About screen end to end. Each test links the app to a Controller over BLE or classic
 * Bluetooth through Link, opens About from the Me tab, and checks what About shows, what it writes
 * to AppConfig and what reaches the Controller. Factory init is checked twice, on BLE without a
 * password and on classic with one. Both times the Controller's settings are changed first, and
 * the test waits until they equal Controller.factorySettings again.
 */
package com.zenbevel.cyclone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.Link;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.stubs.Controller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The About screen on a link to the controller's stand-in: ID, password mode, factory init. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest
{
	/**
	 * Holds the Controller the test built so tearDown can uninstall it; it stays null if a test
	 * fails before building one, which tearDown allows for.
	 */
	private Controller controller;

	@After
	public void tearDown() throws InterruptedException
	{
		if (controller != null)
			controller.uninstall();
	}

	/** Links over BLE (no password on the stand-in) and opens About from the Me tab. */
	private AboutActivity aboutOnBle()
	{
		controller = Controller.ble("Cyclone", "00:0E:0B:00:00:08");
		return aboutScreen(Link.ble(controller, null)).get();
	}

	/** Me tab → About. */
	private static ActivityController<AboutActivity> aboutScreen(MainFragmentActivity main)
	{
		main.findViewById(R.id.tabbutton_my).findViewById(R.id.tab_btn_container).performClick();
		// Lets the tab switch finish so the Me layout's About row exists before it is clicked.
		Link.idle();
		main.findViewById(R.id.me_layout_aboutapp).performClick();
		// The click only records an Intent; About is built from it here, so the extras the main
		// screen put in it reach the new activity.
		Intent next = shadowOf(main).getNextStartedActivity();
		// Returns the controller rather than the activity, so a test can drive the lifecycle, as
		// the pause and resume below do.
		return Robolectric.buildActivity(AboutActivity.class, next).setup();
	}

	private static String text(AboutActivity about, int id)
	{
		return ((TextView) about.findViewById(id)).getText().toString();
	}

	private static void tapVersion(AboutActivity about, int times)
	{
		// No looper time passes between the clicks, so all of them fall inside one tap window.
		for (int i = 0; i < times; i++)
			about.findViewById(R.id.about_version_data).performClick();
	}

	/** Runs factory init and confirms both dialogs. */
	private static void init(AboutActivity about)
	{
		about.findViewById(R.id.forcelayout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the app run the first confirmation's work and show its follow-up dialog.
		Link.idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// The second dialog is matched by its text, so an unexpected latest dialog fails here
		// instead of being confirmed.
		assertEquals(about.getString(R.string.alert_content_init_again),
				((TextView) again.findViewById(android.R.id.message)).getText().toString());
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static int[] changedSettings()
	{
		int[] settings = Controller.factorySettings();
		// Entries 1 and 3 are changed so the Controller holds settings that only the reset can
		// bring back to factorySettings.
		settings[1] = 33;
		settings[3] = 55;
		return settings;
	}

	@Test
	public void showsMaskedIdVersionAndChosenLanguage()
	{
		// Language 0 shows as 中文 and 1 as English, per the assertions below; it is stored before
		// About is built because About reads it when shown.
		AppConfig.put("KEY_CURR_LANGUAGE", "0");
		controller = Controller.ble("Cyclone", "00:0E:0B:00:00:08");
		ActivityController<AboutActivity> screen = aboutScreen(Link.ble(controller, null));
		AboutActivity about = screen.get();
		assertEquals(about.getString(R.string.about_value_ID, "00**00"), text(about, R.id.about_value_ID));
		assertEquals("版本 1.0", text(about, R.id.about_version_data));
		assertEquals("中文", text(about, R.id.about_value_language));

		AppConfig.put("KEY_CURR_PWD", "123456");
		AppConfig.put("KEY_CURR_LANGUAGE", "1");
		// Pausing and resuming makes the same About instance read AppConfig again, so it shows the
		// new password and language without being rebuilt.
		screen.pause().resume();
		// With password 123456 the ID reads 12**56: the first two and last two characters stay and
		// the middle is starred.
		assertEquals(about.getString(R.string.about_value_ID, "12**56"), text(about, R.id.about_value_ID));
		assertEquals("English", text(about, R.id.about_value_language));
	}

	@Test
	public void threeTapsOnVersionSwitchPasswordModeOnAndOff()
	{
		AboutActivity about = aboutOnBle();
		View pwdButton = about.findViewById(R.id.rightBtn);
		assertEquals(View.INVISIBLE, pwdButton.getVisibility());

		// Three quick taps set KEY_USE_RPWD to 1 and show the button; three more set it back to 0
		// and hide it, each with its own toast.
		tapVersion(about, 3);
		assertEquals("1", AppConfig.get("KEY_USE_RPWD"));
		assertEquals(View.VISIBLE, pwdButton.getVisibility());
		assertEquals(about.getString(R.string.toast_userpwd_switch_yes), ShadowToast.getTextOfLatestToast());

		tapVersion(about, 3);
		assertEquals("0", AppConfig.get("KEY_USE_RPWD"));
		assertEquals(View.INVISIBLE, pwdButton.getVisibility());
		assertEquals(about.getString(R.string.toast_userpwd_switch_no), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapsSpreadOverTwoSecondsDoNotSwitch()
	{
		AboutActivity about = aboutOnBle();
		tapVersion(about, 2);
		// 2.1 s of looper time, past a two-second window, separates the second and third taps, so
		// they never count as three and the flag is never written.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		tapVersion(about, 1);
		assertEquals("", AppConfig.get("KEY_USE_RPWD"));
		assertEquals(View.INVISIBLE, about.findViewById(R.id.rightBtn).getVisibility());
	}

	@Test
	public void factoryInitResetsStandInSettingsOnBle()
	{
		AboutActivity about = aboutOnBle();
		// Changed after linking, so these are the settings the Controller holds when the init
		// frame arrives.
		controller.setSettings(changedSettings());
		init(about);
		// The lambda gives null while the arrays differ, which Link.await treats as not yet, so
		// the test waits until the Controller has applied the init.
		Link.await("factory settings", () -> Arrays.equals(Controller.factorySettings(), controller.getSettings()) ? true : null);
		assertEquals(about.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
	}

	/** In password mode the classic link sends the password frame first, then the init frame. */
	@Test
	public void factoryInitResetsStandInSettingsOnClassicInPasswordMode()
	{
		// Both keys are stored before Link.classic, and the Controller is given the same password,
		// so the password frame sent before the init frame is accepted.
		AppConfig.put("KEY_USE_RPWD", "1");
		AppConfig.put("KEY_CURR_PWD", "123456");
		controller = Controller.classic("Cyclone", "00:0E:0B:00:00:09");
		controller.setPassword("123456");
		AboutActivity about = aboutScreen(Link.classic(controller)).get();
		controller.setSettings(changedSettings());
		init(about);
		Link.await("factory settings", () -> Arrays.equals(Controller.factorySettings(), controller.getSettings()) ? true : null);
		assertEquals(about.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
	}
}
