/*
 * Builds a settings screen on a linked classic controller, stores two backups that differ only in
 * the hand cruise toggle, then opens the backup list and restores the older backup. linkedSettings
 * must run first, because it assigns the controller that tearDown uninstalls. The test checks the
 * list order through the first row's cruise value and the older row's text. It then checks the
 * detail screen, the toggle on the settings screen and the bit written back to the controller.
 */
package com.zenbevel.cyclone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.Link;
import com.zenbevel.cyclone.response.DrviceInfoResponse;
import com.zenbevel.cyclone.stubs.Controller;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The backup list (command 103) and a backup restored to the controller. */
@RunWith(RobolectricTestRunner.class)
public class DrviceMessageListActivtyTest
{
	private static final String ADDRESS = "00:0E:0B:00:00:21";
	/** Hand cruise (0x08 of byte 12) off. */
	private static final int[] STORED = { 0xC2, 20, 10, 70, 10, 30, 10, 1, 40, 15, 52, 0, 0x90, 0x80 };

	@Rule
	public final ServerScreens s = new ServerScreens();

	private Controller controller;

	@Before
	public void setUp() throws Exception
	{
		ServerScreens.signIn();
	}

	@After
	public void tearDown() throws Exception
	{
		// Stays null when a test fails before linkedSettings ran, so the guard keeps tearDown from
		// throwing over the real failure.
		if (controller != null)
			controller.uninstall();
	}

	/** Me tab → control setting on a linked controller: the settings as read from it. */
	private SetInfoActivity linkedSettings()
	{
		controller = Controller.classic("CYC", ADDRESS);
		controller.setBonded(true);
		controller.setSettings(STORED);
		MainFragmentActivity main = Link.classic(controller);
		main.findViewById(R.id.tabbutton_my).findViewById(R.id.tab_btn_container).performClick();
		// Lets the tab switch settle before the control setting row is tapped.
		Link.idle();
		main.findViewById(R.id.me_layout_control_setting).performClick();
		// Polls until the main screen has started SetInfoActivity, then builds that activity from
		// the same intent so it gets the extras the main screen passed.
		Intent intent = Link.await("SetInfoActivity", () -> ServerScreens.started(main, SetInfoActivity.class));
		return Robolectric.buildActivity(SetInfoActivity.class, intent).setup().get();
	}

	@Test
	public void twoBackupsListedNewestFirstAndTheOlderRestoredToController() throws Exception
	{
		SetInfoActivity settings = linkedSettings();
		ToggleButton cruise = (ToggleButton) settings.findViewById(R.id.set_value_handcruise);
		// The first backup is taken with cruise on and the second with it off, so the newest
		// backup (row 0) reads 0 and the older one (row 1) reads on.
		cruise.setChecked(true);
		ServerScreens.backUp(settings);
		cruise.setChecked(false);
		BackupActivity backup = ServerScreens.backUp(settings);

		backup.findViewById(R.id.downlaod_data).performClick();
		DrviceMessageListActivty list = ServerScreens.start(backup, DrviceMessageListActivty.class);
		ListView rows = (ListView) list.findViewById(R.id.device_message_list);
		// Rows arrive from the server asynchronously, so both must be present before any row is
		// read.
		ServerScreens.await(() -> rows.getAdapter().getCount() == 2);
		assertEquals(0, ((DrviceInfoResponse) rows.getAdapter().getItem(0)).getManuallyCruise());
		String older = ((TextView) rows.getAdapter().getView(1, null, rows)
				.findViewById(R.id.message_content_item)).getText().toString();
		assertTrue(older, older.contains(list.getString(R.string.set_lable_handcruise_value) + ": "
				+ list.getString(R.string.on)));

		// Position 1 is the older backup, the one with cruise on.
		rows.performItemClick(null, 1, 0);
		DrviceMessageDetailActivity detail = ServerScreens.start(list, DrviceMessageDetailActivity.class);
		assertEquals(list.getString(R.string.on),
				((TextView) detail.findViewById(R.id.set_value_handcruise)).getText().toString());
		// The right button restores the shown backup, and the idle lets that restore reach the
		// settings screen and the controller.
		detail.findViewById(R.id.rightBtn).performClick();
		ServerScreens.idle();

		assertTrue(cruise.isChecked());
		// The lambda returns null while bit 0x08 is clear, so await keeps polling, and true once
		// the bit is set.
		Link.await("hand cruise on the controller", () -> (controller.getSettings()[12] & 0x08) != 0 ? true : null);
		// Soft start (0x40) stays off, as backed up, though hard start (0x80) is on.
		assertEquals(0x80, controller.getSettings()[12] & 0xC0);
	}
}
