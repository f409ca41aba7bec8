/*
 * Covers the main screen's frame on a classic link: switching between the dashboard and Me tabs,
 * and leaving the app by pressing back. tap switches a tab and idles, tabImage reads which
 * drawable a tab shows, and back sends a single key down. The exit test counts on time passing
 * between presses, so it advances the main looper between them.
 */
package com.zenbevel.cyclone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.Link;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.stubs.Controller;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen's frame: its two tabs and the exit on two back presses. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest
{
	private Controller controller;
	private MainFragmentActivity main;

	@Rule
	public final Link.Session session = new Link.Session(() -> controller, () -> main);

	private static void tap(MainFragmentActivity main, int tab)
	{
		main.findViewById(tab).findViewById(R.id.tab_btn_container).performClick();
		Link.idle();
	}

	private static int tabImage(MainFragmentActivity main, int tab)
	{
		// The selected tab shows the pressen variant of its drawable, so the resource id tells
		// which tab is selected.
		return shadowOf(((ImageView) main.findViewById(tab).findViewById(R.id.tab_btn_default)).getDrawable())
				.getCreatedFromResId();
	}

	@Test
	public void tabsSwitchBetweenDashboardAndMe()
	{
		controller = Controller.classic("Cyclone", "00:0E:0B:00:00:51");
		main = Link.classic(controller);
		View dashboard = main.findViewById(R.id.mode_view);
		assertEquals(R.drawable.tab_car_condition_pressen, tabImage(main, R.id.tabbutton_condition));
		assertEquals(R.drawable.tab_my, tabImage(main, R.id.tabbutton_my));

		tap(main, R.id.tabbutton_my);
		assertFalse(dashboard.isShown());
		assertTrue(main.findViewById(R.id.me_fragment).isShown());
		assertEquals(R.drawable.tab_car_condition, tabImage(main, R.id.tabbutton_condition));
		assertEquals(R.drawable.tab_my_pressen, tabImage(main, R.id.tabbutton_my));

		tap(main, R.id.tabbutton_condition);
		assertTrue(dashboard.isShown());
		assertFalse(main.findViewById(R.id.me_fragment).isShown());
		assertEquals(R.drawable.tab_car_condition_pressen, tabImage(main, R.id.tabbutton_condition));
		// The dashboard has the link's frames again.
		controller.setSpeed(130);
		TextView speed = (TextView) main.findViewById(R.id.text_speed_view);
		Link.await("the new speed", () -> speed.getText().toString().equals(
				String.valueOf((float) (int) (130 * 36.0 / AppConfig.getStandValue()))) ? true : null);
	}

	private static void back(MainFragmentActivity main)
	{
		// Only a key down is sent, which is enough for the back handling.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void twoBackPressesCloseTheLinkAndExit()
	{
		controller = Controller.classic("Cyclone", "00:0E:0B:00:00:51");
		main = Link.classic(controller);

		back(main);
		assertEquals(main.getString(R.string.toast_exit_sure), ShadowToast.getTextOfLatestToast());
		// A second press more than 2 s later only warns again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// This press comes after the 2 s the looper advanced, so it only warns again.
		back(main);
		assertFalse(main.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// The next press follows at once and exits: exitStatus runs it and returns the exit
		// status, 10, and the process is marked as killed.
		assertEquals(10, Link.exitStatus(() -> back(main)));
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		Link.await("the link to close", () -> controller.isConnected() ? null : true);
	}
}
