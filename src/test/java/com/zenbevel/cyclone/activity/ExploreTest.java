package com.zenbevel.cyclone.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.application.ConfKeyValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest
{
	private ServerScreens s;

	@Before
	public void setUp() throws Exception { s = new ServerScreens(); }

	@After
	public void tearDown() { s.stop(); }

	@Test
	public void explore() throws Exception
	{
		SetInfoActivity settings = ServerScreens.settings();
		System.out.println("phone=" + ConfKeyValue.getPhone());
		settings.findViewById(R.id.set_layout_data_synchronization).performClick();
		LoginActivity login = ServerScreens.start(settings, LoginActivity.class);
		((android.widget.EditText) login.findViewById(R.id.nick_name)).setText("Ann");
		((android.widget.EditText) login.findViewById(R.id.phone)).setText("13800000000");
		login.findViewById(R.id.login_btn).performClick();
		ServerScreens.await(() -> login.isFinishing());
		System.out.println("nick=" + ConfKeyValue.getNameNick() + " server=" + s.server.getNickname("13800000000"));
		BackupActivity backup = ServerScreens.start(login, BackupActivity.class);
		backup.findViewById(R.id.up_data).performClick();
		ServerScreens.await(() -> ShadowToast.getLatestToast() != null);
		System.out.println("toast=" + ShadowToast.getTextOfLatestToast() + " " + s.server.getBackups("00:01:01:01:01:01", "13800000000"));
	}
}
