/*
 * Opens the language screen from the dashboard of a BLE link and picks Chinese. It then checks the
 * stored language code, that the link closes, and that the app restarts at the device list with a
 * cleared task and Chinese texts. The Session rule reads the controller and main screen through
 * suppliers, so it sees whatever the test body assigned.
 */
package com.zenbevel.cyclone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** The language switch, reached from the dashboard's language button. */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest
{
	private Controller controller;
	private MainFragmentActivity main;

	@Rule
	public final Link.Session session = new Link.Session(() -> controller, () -> main);

	private static String title(android.app.Activity screen)
	{
		return ((TextView) screen.findViewById(R.id.title_text)).getText().toString();
	}

	@Test
	public void chineseClosesTheLinkAndRestartsAtTheDeviceListInChinese()
	{
		controller = Controller.ble("Cyclone", "00:0E:0B:00:00:61");
		main = Link.ble(controller, null);
		main.findViewById(R.id.btn_rightmiddle_view).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
		// The main screen finishes as soon as the language screen starts.
		assertTrue(main.isFinishing());

		LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, next).setup().get();
		assertEquals("Language", title(language));
		language.findViewById(R.id.language_layout_china).performClick();
		assertEquals("0", AppConfig.getLanguage());
		// Polls until the controller reports that it is disconnected.
		Link.await("the link to close", () -> controller.isConnected() ? null : true);

		Intent restart = shadowOf(language).getNextStartedActivity();
		assertEquals(DevicesActivity.class.getName(), restart.getComponent().getClassName());
		// The flags must be exactly clear task and new task, so every older screen is dropped from
		// the stack.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
		assertTrue(language.isFinishing());
		DevicesActivity list = Robolectric.buildActivity(DevicesActivity.class, restart).setup().get();
		// The title and button show in Chinese, so the new language took effect for the restarted
		// screen.
		assertEquals("连接设备", title(list));
		assertEquals("搜索", ((TextView) list.findViewById(R.id.rightBtn)).getText().toString());
	}
}
