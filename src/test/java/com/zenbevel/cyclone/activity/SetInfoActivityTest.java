/*
 * Tests the settings screen over both link kinds and in demo mode. link builds a bonded Controller
 * that holds STORED and links to it. openSettings opens the screen from the Me tab and waits until
 * the hard start shows 20, so the rows are known to come from the Controller and not from
 * defaults. Tests then change rows, press Send and wait with awaitStored until the Controller's
 * stored byte has the expected bits. The Link.Session rule gets the controller through a supplier,
 * because the field is set only inside each test. The last test checks the settings frame's decode
 * through Response and its encode through getUserCommandData.
 */
package com.zenbevel.cyclone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.Link;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.base.Response;
import com.zenbevel.cyclone.stubs.Controller;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class SetInfoActivityTest
{
	private static final String ADDRESS = "00:0E:0B:00:00:05";
	/** The stand-in's settings: hard start on at 20, the rest at factory values. */
	private static final int[] STORED = { 0xC2, 20, 10, 70, 10, 30, 10, 1, 40, 15, 52, 0, 0x90, 0x80 };

	private Controller controller;
	/** The settings screen openSettings opened last. */
	private ActivityController<SetInfoActivity> settings;

	@Rule
	public final Link.Session session = new Link.Session(() -> controller);

	private MainFragmentActivity link(boolean ble)
	{
		controller = ble ? Controller.ble("CYC", ADDRESS) : Controller.classic("CYC", ADDRESS);
		controller.setBonded(true);
		controller.setSettings(STORED);
		return ble ? Link.ble(controller, null) : Link.classic(controller);
	}

	/** Me tab → control setting: the SetInfoActivity the app starts once it read the settings. */
	private SetInfoActivity openSettings(MainFragmentActivity main)
	{
		main.findViewById(R.id.tabbutton_my).findViewById(R.id.tab_btn_container).performClick();
		Link.idle();
		main.findViewById(R.id.me_layout_control_setting).performClick();
		// started gives null until the app starts SetInfoActivity, which it does after reading the
		// settings; Link.await polls until then.
		Intent intent = Link.await("SetInfoActivity", () -> ServerScreens.started(main, SetInfoActivity.class));
		settings = Robolectric.buildActivity(SetInfoActivity.class, intent).setup();
		SetInfoActivity setInfo = settings.get();
		// Waits for "20" in particular, since the demo screen shows hard start as off; any text at
		// all would not prove that the Controller's values arrived.
		Link.await("the stand-in's hard start", () -> "20".equals(text(setInfo, R.id.set_value_hardstart)) ? true : null);
		return setInfo;
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void confirm(int editId, String typed)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// editId 0 means a yes/no dialog with no text field to fill.
		if (editId != 0)
			((EditText) dialog.findViewById(editId)).setText(typed);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work, so a follow-up dialog is the latest one before the next
		// confirm call.
		Link.idle();
	}

	private int[] awaitStored(String what, int index, int mask, int value)
	{
		// Reads the Controller's settings afresh on each poll and returns the array once
		// settings[index] & mask equals value. For example, index 5 with mask 0xFF and value 50
		// waits until that byte reads exactly 50.
		return Link.await(what, () -> (controller.getSettings()[index] & mask) == value ? controller.getSettings() : null);
	}

	/** Speed limit on at 50 % through the edit screen, cruise on through its switch, then Send. */
	private void readEditSendStores(boolean ble)
	{
		SetInfoActivity setInfo = openSettings(link(ble));

		setInfo.findViewById(R.id.set_layout_speedlimit).performClick();
		Intent edit = shadowOf(setInfo).getNextStartedActivity();
		SetInfoModifyActivity modify = Robolectric.buildActivity(SetInfoModifyActivity.class, edit).setup().get();
		modify.findViewById(R.id.modify_power_speedlimit).performClick();
		((SeekBar) modify.findViewById(R.id.modify_seekbar_speedlimit)).setProgress(20);
		// The left button closes the edit screen with a result, which receiveResult passes back to
		// settings because Robolectric does not deliver it.
		modify.findViewById(R.id.leftBtn).performClick();
		shadowOf(setInfo).receiveResult(edit, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		assertEquals("50%", text(setInfo, R.id.set_value_speedlimit));
		setInfo.findViewById(R.id.set_value_handcruise).performClick();

		setInfo.findViewById(R.id.set_btn_sendorder).performClick();
		int[] stored = awaitStored("the new speed limit", 5, 0xFF, 50);
		// 0x80 | 0x10 | 0x08 | 0x02 is 0x9A, against 0x90 in STORED, so this test's edits set
		// exactly bits 0x08 and 0x02 in index 12.
		assertEquals(0x80 | 0x10 | 0x08 | 0x02, stored[12]);
		// The hard start the test never touched is sent back unchanged.
		assertEquals(20, stored[1]);
	}

	@Test
	public void demoModeShowsDefaultSettings()
	{
		SetInfoActivity setInfo = ServerScreens.settings();
		// The demo screen shows its own defaults: hard start off, then 120 and 42.
		assertEquals(setInfo.getString(R.string.string_close), text(setInfo, R.id.set_value_hardstart));
		assertEquals("120", text(setInfo, R.id.set_value_holzer));
		assertEquals("42", text(setInfo, R.id.set_value_undervoltage));
	}

	@Test
	public void aboutButtonOpensAbout()
	{
		SetInfoActivity setInfo = ServerScreens.settings();
		setInfo.findViewById(R.id.set_btn_about).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(setInfo).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void classicReadEditSendStoresSettings()
	{
		readEditSendStores(false);

		// The send's reply timer ends after its 4 s: a cancelled timer takes no more tasks.
		Timer reply = ReflectionHelpers.getField(BaseActivity.blueToothLink, "timeoutTimer");
		// Timer.schedule throws IllegalStateException once the timer is cancelled, so a successful
		// schedule means the timer still runs. The 60 s delay keeps the empty task from running
		// before the next poll.
		Link.await("the reply timer to end", () ->
		{
			try
			{
				reply.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
					}
				}, 60000);
				return null;
			}
			catch (IllegalStateException e)
			{
				return true;
			}
		});
	}

	@Test
	public void bleReadEditSendStoresSettings()
	{
		readEditSendStores(true);
	}

	/** Init asks twice, then the controller and the rows are back at factory values. */
	private void initRestoresFactory(boolean ble)
	{
		SetInfoActivity setInfo = openSettings(link(ble));
		setInfo.findViewById(R.id.set_value_init).performClick();
		// Init asks twice, and confirm idles after each answer, so the second dialog is the latest
		// one when it is answered.
		confirm(0, null);
		confirm(0, null);
		// Waits first for the exact factory array on the Controller, then for the screen's
		// hard-start row to read off.
		Link.await("factory values", () -> Arrays.equals(Controller.factorySettings(), controller.getSettings()) ? true : null);
		String off = setInfo.getString(R.string.string_close);
		Link.await("the rows to follow", () -> off.equals(text(setInfo, R.id.set_value_hardstart)) ? true : null);
	}

	@Test
	public void classicInitRestoresFactorySettings()
	{
		initRestoresFactory(false);
	}

	@Test
	public void bleInitRestoresFactorySettings()
	{
		initRestoresFactory(true);
	}

	@Test
	public void bleSendAfterCalibrationHearsTheReply()
	{
		SetInfoActivity setInfo = openSettings(link(true));
		setInfo.findViewById(R.id.set_btn_stand).performClick();
		// Pauses settings while the calibration screen is on top and resumes it after
		// calibration's left button, the way Android orders them. The send that follows checks
		// that the reply still reaches settings after this round trip.
		settings.pause();
		ActivityController<StandActivity> stand = Robolectric.buildActivity(StandActivity.class,
				shadowOf(setInfo).getNextStartedActivity()).setup();
		stand.get().findViewById(R.id.leftBtn).performClick();
		stand.pause();
		settings.resume();
		stand.stop().destroy();

		setInfo.findViewById(R.id.set_value_antitheft).performClick();
		setInfo.findViewById(R.id.set_btn_sendorder).performClick();
		// The dialog that Send shows; it closing is taken as the sign that the reply arrived.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Index 13 bit 0x08 is the byte the anti-theft row changes.
		awaitStored("anti-theft on", 13, 0x08, 0x08);
		Link.await("the reply", () -> progress.isShowing() ? null : true);
	}

	/** With nothing stored, the password frame carries no digits and Send goes on. */
	@Test
	public void classicSendInPasswordModeWithNoStoredPassword()
	{
		MainFragmentActivity main = link(false);
		// Password mode goes on after linking but before settings open, and no KEY_CURR_PWD is
		// stored.
		AppConfig.put("KEY_USE_RPWD", "1");
		SetInfoActivity setInfo = openSettings(main);
		setInfo.findViewById(R.id.set_value_antitheft).performClick();
		setInfo.findViewById(R.id.set_btn_sendorder).performClick();
		awaitStored("anti-theft on", 13, 0x08, 0x08);
	}

	@Test
	public void classicSendInPasswordModeFollowsThePasswordReply()
	{
		MainFragmentActivity main = link(false);
		controller.setPassword("123456");
		AppConfig.put("KEY_USE_RPWD", "1");
		// The Controller and the app hold the same password, so the password reply matches and the
		// send goes through.
		AppConfig.put("KEY_CURR_PWD", "123456");
		SetInfoActivity setInfo = openSettings(main);
		setInfo.findViewById(R.id.set_value_antitheft).performClick();
		setInfo.findViewById(R.id.set_btn_sendorder).performClick();
		awaitStored("anti-theft on", 13, 0x08, 0x08);
	}

	/** Types the new password twice through the password switch; returns the toast that follows. */
	private static String changePassword(SetInfoActivity setInfo, String password)
	{
		// Comparing the shown-dialog count before and after proves the tap opened exactly one new
		// dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		setInfo.findViewById(R.id.set_value_pwd).performClick();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertEquals(setInfo.getString(R.string.alert_hint_pwd),
				((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.set_pwd_edit)).getHint());
		ShadowToast.reset();
		// The first dialog takes the password and the second (set_pwd_edit1) asks for it again.
		confirm(R.id.set_pwd_edit, password);
		confirm(R.id.set_pwd_edit1, password);
		return Link.await("a toast", ShadowToast::getTextOfLatestToast);
	}

	@Test
	public void passwordSwitchStoresTheNewPasswordOnceTheControllerTookIt()
	{
		SetInfoActivity setInfo = openSettings(link(false));
		// The Controller's password differs from the one the app stores, so the change must fail
		// and neither side may change.
		controller.setPassword("999999");
		AppConfig.put("KEY_CURR_PWD", "246810");
		assertEquals(setInfo.getString(R.string.toast_pwd_setfaild), changePassword(setInfo, "135790"));
		assertEquals("999999", controller.getPassword());
		assertEquals("246810", AppConfig.getSetPwd());

		// Once the Controller's password equals KEY_CURR_PWD, the change goes through and both
		// sides hold the new password.
		controller.setPassword("246810");
		assertEquals(setInfo.getString(R.string.toast_pwd_setsucc), changePassword(setInfo, "654321"));
		assertEquals("654321", controller.getPassword());
		assertEquals("654321", AppConfig.getSetPwd());
	}

	@Test
	public void passwordDialogRefusesShortOrDifferentPasswords()
	{
		SetInfoActivity setInfo = ServerScreens.settings();
		setInfo.findViewById(R.id.set_value_pwd).performClick();
		// Five digits are turned down straight after the first dialog, with toast_pwd_6.
		confirm(R.id.set_pwd_edit, "12345");
		assertEquals(setInfo.getString(R.string.toast_pwd_6), ShadowToast.getTextOfLatestToast());

		setInfo.findViewById(R.id.set_value_pwd).performClick();
		confirm(R.id.set_pwd_edit, "123456");
		confirm(R.id.set_pwd_edit1, "654321");
		assertEquals(setInfo.getString(R.string.toast_pwd_diff), ShadowToast.getTextOfLatestToast());
		// Neither refusal stored a password.
		assertEquals("", AppConfig.getSetPwd());
	}

	@Test
	public void classicSendWithoutReplyTimesOutAndCloses() throws InterruptedException
	{
		SetInfoActivity setInfo = openSettings(link(false));
		// With the Controller uninstalled no reply comes, so the screen's own timeout finishes it
		// and shows timeout_type_setdata.
		controller.uninstall();
		setInfo.findViewById(R.id.set_btn_sendorder).performClick();
		Link.await("the timeout", () -> setInfo.isFinishing() ? true : null);
		assertEquals(setInfo.getString(R.string.timeout_type_setdata), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsFrameDecodesAndEncodesBack()
	{
		// A 16-value frame that starts with 0xC2 and ends with 0xCC; index 14 is 0, so the
		// checksum below is recomputed and not copied.
		int[] frame = { 0xC2, 3, 4, 60, 12, 45, 25, 5, 80, 30, 48, 0, 0xFF, 0xF9, 0, 0xCC };
		Response response = new Response();
		// receiveBLEData yields no items for this frame. A 14-value prefix also yields nothing
		// from receiverBLEDataContent, so the content parse needs all 16 values.
		assertEquals(0, response.receiveBLEData(frame).size());
		assertEquals(0, response.receiverBLEDataContent(Arrays.copyOf(frame, 14)).size());

		// The parsed list's text goes into TAG_SET_LIST, the extra SetInfoActivity fills its rows
		// from.
		Intent intent = new Intent().putExtra("TAG_SET_LIST", response.receiverBLEDataContent(frame).toString());
		SetInfoActivity setInfo = Robolectric.buildActivity(SetInfoActivity.class, intent).setup().get();
		assertEquals("[10,12]", text(setInfo, R.id.set_value_speeding));
		assertEquals("100%", text(setInfo, R.id.set_value_maxA));

		// The classic frame: 0x59, 20, code bytes (app 0..11, four empty, app 12..15), sum, CR LF.
		byte[] sent = setInfo.getUserCommandData();
		// Maps app index i to sent[2 + i] below 12 and to sent[2 + i + 4] from 12 on, skipping
		// four bytes; for example, app[12] comes from sent[18] and app[15] from sent[21].
		int[] app = new int[16];
		int sum = 0;
		for (int i = 0; i < 16; i++)
			app[i] = sent[2 + (i < 12 ? i : i + 4)] & 0xFF;
		// The checksum is the sum of the first 14 code values kept to one byte; a sum of 0x3A5
		// would have to appear as 0xA5 in app[14].
		for (int i = 0; i < 14; i++)
			sum += app[i];
		assertArrayEquals(Arrays.copyOf(frame, 14), Arrays.copyOf(app, 14));
		assertEquals(sum & 0xFF, app[14]);
		assertEquals(0xCC, app[15]);
	}
}
