/*
 * Tests the first screens after launch. InitActivity's splash, given three seconds of looper time,
 * starts the terms screen for a new user. Accepting with "never show" checked leads to the device
 * list. A second splash run in the same test then skips the terms, which shows the choice is
 * stored across launches.
 */
package com.zenbevel.cyclone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.sellatec.cyclone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest
{
	private Intent afterSplash()
	{
		InitActivity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
		// Three seconds of looper time let the splash's delayed start run, and the started intent
		// is then read from the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void newUserSeesTermsThenDeviceList()
	{
		Intent terms = afterSplash();
		assertEquals(ProtocolActivity.class.getName(), terms.getComponent().getClassName());

		ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, terms).setup().get();
		((CheckBox) protocol.findViewById(R.id.nevershow)).setChecked(true);
		protocol.findViewById(R.id.submitbtn).performClick();
		Intent list = shadowOf(protocol).getNextStartedActivity();
		assertEquals(DevicesActivity.class.getName(), list.getComponent().getClassName());

		// The terms were accepted with "never show": the next start goes straight to the list.
		assertEquals(DevicesActivity.class.getName(), afterSplash().getComponent().getClassName());
	}
}
