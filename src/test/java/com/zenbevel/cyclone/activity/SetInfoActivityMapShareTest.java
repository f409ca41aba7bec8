/*
 * Tests the map-sharing switch on the demo settings screen against the Server from ServerScreens.
 * Turning the switch on sends command 106 and turning it off sends 107. The Server's isSharing
 * flag for the DEVICE and PHONE pair and ConfKeyValue.getShareMap must follow the switch. A
 * refused command turns the switch back without sending the opposite command. With no phone
 * stored, LoginActivity comes first, and its result, handed back by hand, completes the switch.
 */
package com.zenbevel.cyclone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.application.ConfKeyValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Map sharing from the settings switch: commands 106/107 set the server's flag. */
@RunWith(RobolectricTestRunner.class)
public class SetInfoActivityMapShareTest
{
	/**
	 * The device and phone pair under which the Server's sharing flag is checked; the tests store
	 * PHONE themselves before they open settings.
	 */
	private static final String DEVICE = "00:01:01:01:01:01", PHONE = "13800000000";

	@Rule
	public final ServerScreens s = new ServerScreens();

	private static ToggleButton share(SetInfoActivity settings)
	{
		return (ToggleButton) settings.findViewById(R.id.set_value_synchronization_map);
	}

	@Test
	public void switchTurnsServerSharingOnAndOff() throws Exception
	{
		ConfKeyValue.setPhone(PHONE);
		SetInfoActivity settings = ServerScreens.settings();

		share(settings).performClick();
		ServerScreens.await(() -> s.server.isSharing(DEVICE, PHONE));
		// Lets the reply to the first command reach the app before the switch is tapped again.
		ServerScreens.settle();
		share(settings).performClick();
		ServerScreens.await(() -> !s.server.isSharing(DEVICE, PHONE));
		assertEquals("0", ConfKeyValue.getShareMap());
	}

	@Test
	public void refusalRevertsTheSwitch() throws Exception
	{
		ConfKeyValue.setPhone(PHONE);
		s.server.refuse(106);
		SetInfoActivity settings = ServerScreens.settings();

		share(settings).performClick();
		ServerScreens.await(() -> !share(settings).isChecked());
		assertEquals("0", ConfKeyValue.getShareMap());
		assertFalse(s.server.isSharing(DEVICE, PHONE));
		// Switching back sends no opposite command (107).
		ServerScreens.settle();
		// After settle the last command is still 106, which shows that turning the switch back
		// sent nothing to the Server.
		assertEquals(106, s.server.getLastCommand());
	}

	@Test
	public void withoutPhoneTheBusinessCardComesFirst() throws Exception
	{
		SetInfoActivity settings = ServerScreens.settings();
		share(settings).performClick();
		// With no phone, the tap leaves the switch off and starts LoginActivity instead.
		assertFalse(share(settings).isChecked());
		// peek leaves the intent in the queue, so start can still take it; the peeked intent is
		// the request that receiveResult must answer.
		Intent card = shadowOf(settings).peekNextStartedActivity();
		LoginActivity login = ServerScreens.start(settings, LoginActivity.class);
		((EditText) login.findViewById(R.id.nick_name)).setText("Ann");
		((EditText) login.findViewById(R.id.phone)).setText(PHONE);
		login.findViewById(R.id.login_btn).performClick();
		ServerScreens.await(login::isFinishing);

		// Robolectric does not deliver results, so login's result code and intent are handed to
		// settings here; settings then goes on to send the sharing command.
		shadowOf(settings).receiveResult(card, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		ServerScreens.await(() -> s.server.isSharing(DEVICE, PHONE));
		assertTrue(share(settings).isChecked());
		assertEquals("1", ConfKeyValue.getShareMap());
	}
}
