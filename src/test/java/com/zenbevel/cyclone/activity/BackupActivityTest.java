/*
 * Backs up the settings screen to the Server held by the ServerScreens rule, signing in before
 * each test and reading the outcome from the latest toast. One test turns a switch on and checks
 * that the Server stored exactly one backup for the device and phone with that value. The other
 * makes the Server refuse command 102 and expects the failure toast.
 */
package com.zenbevel.cyclone.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.sellatec.cyclone.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The settings backup: the settings screen's values uploaded with command 102. */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest
{
	@Rule
	public final ServerScreens s = new ServerScreens();

	@Before
	public void setUp() throws Exception
	{
		// Signed in first; the stored backup is then looked up under the device and phone passed
		// to getBackups.
		ServerScreens.signIn();
	}

	private static String backUp(SetInfoActivity settings) throws Exception
	{
		ServerScreens.backUp(settings);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void currentSettingsAreBackedUp() throws Exception
	{
		SetInfoActivity settings = ServerScreens.settings();
		((ToggleButton) settings.findViewById(R.id.set_value_handcruise)).setChecked(true);

		assertEquals(settings.getString(R.string.upload_successfully), backUp(settings));
		List<JSONObject> backups = s.server.getBackups("00:01:01:01:01:01", "13800000000");
		assertEquals(1, backups.size());
		// manuallyCruise follows the hand-cruise toggle switched on above, while the untouched
		// autoCruise is 0.
		assertEquals(1, backups.get(0).getIntValue("manuallyCruise"));
		assertEquals(0, backups.get(0).getIntValue("autoCruise"));
	}

	@Test
	public void refusedBackupToastsFailure() throws Exception
	{
		s.server.refuse(102);
		SetInfoActivity settings = ServerScreens.settings();

		assertEquals(settings.getString(R.string.upload_failed), backUp(settings));
	}
}
