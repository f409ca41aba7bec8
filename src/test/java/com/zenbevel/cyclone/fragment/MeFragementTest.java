package com.zenbevel.cyclone.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.activity.DevicesActivity;
import com.zenbevel.cyclone.activity.LoginActivity;
import com.zenbevel.cyclone.activity.MainFragmentActivity;
import com.zenbevel.cyclone.activity.NickNameActivity;
import com.zenbevel.cyclone.application.ConfKeyValue;
import com.zenbevel.cyclone.base.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeFragementTest
{
	private MainFragmentActivity main;
	private View me;

	@Before
	public void setUp()
	{
		BaseActivity.blueToothLink = null;
	}

	/** Opens the main screen in demo mode, as the device list's title does, and its Me tab. */
	private void openMeTab()
	{
		DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class).setup().get();
		devices.findViewById(R.id.title_text).performClick();
		Intent intent = shadowOf(devices).getNextStartedActivity();
		main = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
		main.findViewById(R.id.tabbutton_my).findViewById(R.id.tab_btn_container).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		me = main.findViewById(R.id.me_fragment);
	}

	private String text(int id)
	{
		return ((TextView) me.findViewById(id)).getText().toString();
	}

	private String nextStarted()
	{
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void profileShowsStoredUserAndOpensNicknameOrLogin()
	{
		openMeTab();
		assertEquals(main.getString(R.string.longin), text(R.id.me_tv_nickname));
		me.findViewById(R.id.layout_user_info).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted());

		ConfKeyValue.setNameNick("Rider");
		ConfKeyValue.setPhone("13800000000");
		openMeTab();
		assertEquals("Rider", text(R.id.me_tv_nickname));
		assertEquals("13800000000", text(R.id.me_tv_phone));
		me.findViewById(R.id.user_view).performClick();
		assertEquals(NickNameActivity.class.getName(), nextStarted());
	}
}
