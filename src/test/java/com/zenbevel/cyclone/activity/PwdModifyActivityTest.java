/*
 * Drives PwdModifyActivity along the path a user takes: it links to a Controller over BLE in
 * password mode, then goes through the Me tab, About and About's right button. After that it types
 * into the three password fields and reads the toast each save brings. Each test calls open first,
 * which sets both controller and screen. tearDown uninstalls that controller, so a test that
 * skipped open would fail there with a null controller. A change counts as done only if the
 * Controller's own password changed; two tests also uninstall and relink with the new password.
 */
package com.zenbevel.cyclone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.Link;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.stubs.Controller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the controller's password and name, on a BLE link to its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PwdModifyActivityTest
{
	/**
	 * The valid old password for most tests, so that in
	 * passwordsOfWrongLengthOrNotMatchingShowTheirErrors the later calls get past the old-password
	 * check and reach the new-password and match errors.
	 */
	private static final String PASSWORD = "12345678";

	private Controller controller;
	private PwdModifyActivity screen;

	/**
	 * Links over BLE with the stand-in's password (null: none), in password mode: Me tab → About →
	 * its right button. The device list is gone by then, as Android destroys it once it finishes.
	 */
	private void open(String password)
	{
		// Turns password mode on before anything is linked or opened, so every screen after this
		// runs in that mode.
		AppConfig.put("KEY_USE_RPWD", "1");
		controller = Controller.ble("Cyclone", "00:0E:0B:00:00:18");
		controller.setPassword(password);
		MainFragmentActivity main = Link.ble(controller, password);
		main.findViewById(R.id.tabbutton_my).findViewById(R.id.tab_btn_container).performClick();
		// Runs the tab switch's posted work, so the About row exists when it is looked up.
		Link.idle();
		main.findViewById(R.id.me_layout_aboutapp).performClick();
		// Robolectric records the started intent but does not start the screen, so each next
		// screen is built from that intent by hand.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		about.findViewById(R.id.rightBtn).performClick();
		Intent next = shadowOf(about).getNextStartedActivity();
		screen = Robolectric.buildActivity(PwdModifyActivity.class, next).setup().get();
	}

	@After
	public void tearDown() throws InterruptedException
	{
		controller.uninstall();
	}

	private void type(int id, String text)
	{
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Types old, new and again, saves, and returns the toast that follows. */
	private String change(String oldPwd, String newPwd, String again)
	{
		type(R.id.pwd_edit_old, oldPwd);
		type(R.id.pwd_edit_new, newPwd);
		type(R.id.pwd_edit_again, again);
		// Cleared before the click, so the await below can only return a toast from this save and
		// not one left by an earlier change call in the same test.
		ShadowToast.reset();
		screen.findViewById(R.id.pwd_btn_save).performClick();
		// Link.await keeps polling while the supplier gives null, so this returns the first toast
		// text shown after the click.
		return Link.await("a toast", ShadowToast::getTextOfLatestToast);
	}

	@Test
	public void wrongOldPasswordFails()
	{
		open(PASSWORD);
		assertEquals(screen.getString(R.string.blue_change_fail), change("87654321", "abcdefgh", "abcdefgh"));
		// A refused change must leave the Controller's password as it was.
		assertEquals(PASSWORD, controller.getPassword());
	}

	@Test
	public void rightOldPasswordChangesItAndTheNextLinkAsksForTheNewOne() throws InterruptedException
	{
		open(PASSWORD);
		assertEquals(screen.getString(R.string.blue_change_success), change(PASSWORD, "abcdefgh", "abcdefgh"));
		assertEquals("abcdefgh", controller.getPassword());

		// Drops the current link so the relink below must link afresh, and it offers "abcdefgh",
		// which checks that the Controller now asks for the new password.
		controller.uninstall();
		Link.ble(controller, "abcdefgh");
	}

	/**
	 * A link made with no password is not bonded: the change bonds first, from this screen. A
	 * pairing turned down fails the change, and the next one bonds.
	 */
	@Test
	public void changeOnALinkWithNoPasswordBondsAndSetsIt() throws InterruptedException
	{
		open(null);
		// With pairing refused, the first save fails and the password stays null; the same screen
		// then retries once pairing is allowed again.
		controller.setRefusesPairing(true);
		assertEquals(screen.getString(R.string.blue_change_fail), change("00000000", "abcdefgh", "abcdefgh"));
		assertEquals(null, controller.getPassword());
		controller.setRefusesPairing(false);
		assertEquals(screen.getString(R.string.blue_change_success), change("00000000", "abcdefgh", "abcdefgh"));
		assertEquals("abcdefgh", controller.getPassword());

		controller.uninstall();
		Link.ble(controller, "abcdefgh");
	}

	@Test
	public void passwordsOfWrongLengthOrNotMatchingShowTheirErrors()
	{
		open(PASSWORD);
		// Each change call clears the toasts first, so the three errors are checked one at a time
		// on the same screen; the last check shows that none of them reached the Controller.
		assertEquals(screen.getString(R.string.pwd_error_old), change("1234", "abcdefgh", "abcdefgh"));
		assertEquals(screen.getString(R.string.pwd_error_new), change(PASSWORD, "abc", "abc"));
		assertEquals(screen.getString(R.string.pwd_error_diff), change(PASSWORD, "abcdefgh", "abcdefgx"));
		assertEquals(PASSWORD, controller.getPassword());
	}

	@Test
	public void renameChangesTheStandInsNameAndTheLastLinkDevice()
	{
		open(PASSWORD);
		type(R.id.name_edit_edit, "Rider");
		// Tapping name_lable_again is what saves the typed name.
		screen.findViewById(R.id.name_lable_again).performClick();
		// Gives true or null, because Link.await waits for a non-null result.
		Link.await("the new name", () -> "Rider".equals(controller.getName()) ? true : null);
		// Besides the Controller, the rename must also update the stored last-linked device.
		assertEquals("Rider", AppConfig.getLastLinkDevice().getName());
	}
}
