/*
 * Exercises location sharing from the map screen. choose taps the share button and one item of the
 * popup it opens. The tests check the Server's sharing state for the device and phone, and the
 * share flag kept in ConfKeyValue. The first test reaches the map the way a user with no stored
 * phone does, through the settings row and the login form. The second stores the phone itself,
 * builds the map directly with the Server refusing command 106, and expects the flag back at 0.
 */
package com.zenbevel.cyclone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.application.ConfKeyValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Map sharing from the map screen's share button: the popup's choices send 106/107. */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapActivityTest
{
	private static final String DEVICE = "00:01:01:01:01:01", PHONE = "13800000000";

	@Rule
	public final ServerScreens s = new ServerScreens();

	/** Taps the share button and a choice of its popup. */
	private static void choose(BaiduMapActivity map, int choice)
	{
		map.findViewById(R.id.rightBtn).performClick();
		// The popup is not part of the activity's views; Robolectric's application shadow keeps
		// the latest PopupWindow, whose content view holds the choices.
		View popup = shadowOf(map.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(choice).performClick();
	}

	@Test
	public void shareButtonTurnsServerSharingOnAndOff() throws Exception
	{
		// The settings' map row, without a phone: the business card, then the map.
		SetInfoActivity settings = ServerScreens.settings();
		settings.findViewById(R.id.set_layout_share_map).performClick();
		LoginActivity login = ServerScreens.start(settings, LoginActivity.class);
		((EditText) login.findViewById(R.id.nick_name)).setText("Ann");
		((EditText) login.findViewById(R.id.phone)).setText(PHONE);
		login.findViewById(R.id.login_btn).performClick();
		// Login finishes once the form is accepted; only then is the map activity it started
		// built.
		ServerScreens.await(login::isFinishing);
		BaiduMapActivity map = ServerScreens.start(login, BaiduMapActivity.class);

		choose(map, R.id.share_lbs);
		ServerScreens.await(() -> s.server.isSharing(DEVICE, PHONE));
		// Lets the share reply be handled before the cancel is sent, so the two do not overlap.
		ServerScreens.settle();
		choose(map, R.id.share_cancle_lbs);
		ServerScreens.await(() -> !s.server.isSharing(DEVICE, PHONE));
		assertEquals("0", ConfKeyValue.getShareMap());
	}

	@Test
	public void refusalRevertsTheStoredFlag() throws Exception
	{
		ConfKeyValue.setPhone(PHONE);
		s.server.refuse(106);
		BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class).setup().get();

		choose(map, R.id.share_lbs);
		// Waits on the flag, not on the Server: the Server refuses and never shares, so only the
		// app's revert can be awaited.
		ServerScreens.await(() -> "0".equals(ConfKeyValue.getShareMap()));
		assertFalse(s.server.isSharing(DEVICE, PHONE));
	}
}
