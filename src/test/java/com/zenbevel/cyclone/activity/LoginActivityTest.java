/*
 * Fills in the business card form with a nickname and phone and checks what the server and
 * ConfKeyValue hold afterwards. One path comes from the settings' data sync row and goes on to the
 * backup screen. The others come from the Me tab's user row: an empty phone, a server refusal and
 * a server that cannot be reached.
 */
package com.zenbevel.cyclone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.EditText;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.application.ConfKeyValue;
import com.zenbevel.cyclone.utils.StringUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

/** The business card: nickname and phone sent as command 101, then stored. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
	@Rule
	public final ServerScreens s = new ServerScreens();

	/**
	 * Sets both fields, then taps the login button that sends the card.
	 */
	private static void fill(LoginActivity login, String nickname, String phone)
	{
		((EditText) login.findViewById(R.id.nick_name)).setText(nickname);
		((EditText) login.findViewById(R.id.phone)).setText(phone);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void businessCardAskedForByBackupIsStoredThenOpensBackup() throws Exception
	{
		// A user the server knows, with a head image.
		s.server.putUser("13800000000", "old", StringUtil.bitmaptoString(
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		SetInfoActivity settings = ServerScreens.settings();
		settings.findViewById(R.id.set_layout_data_synchronization).performClick();
		LoginActivity login = ServerScreens.start(settings, LoginActivity.class);

		fill(login, "阿明", "13800000000");
		// The card is sent asynchronously, so this waits until the login screen finishes.
		ServerScreens.await(login::isFinishing);

		assertEquals("阿明", s.server.getNickname("13800000000"));
		assertEquals("阿明", ConfKeyValue.getNameNick());
		assertEquals("13800000000", ConfKeyValue.getPhone());
		assertTrue(new File(ConfKeyValue.getHead()).length() > 0);
		// type 1010: on to the backup, with the settings the backup screen uploads.
		BackupActivity backup = ServerScreens.start(login, BackupActivity.class);
		// The set list the login screen received is passed on to the backup screen unchanged.
		String list = login.getIntent().getStringExtra("TAG_SET_LIST");
		assertNotNull(list);
		assertEquals(list, backup.getIntent().getStringExtra("TAG_SET_LIST"));
	}

	@Test
	public void emptyPhoneToastsAndSendsNothing() throws Exception
	{
		MainFragmentActivity main = ServerScreens.meTab().get();
		main.findViewById(R.id.layout_user_info).performClick();
		LoginActivity login = ServerScreens.start(main, LoginActivity.class);

		fill(login, "Ann", "");
		ServerScreens.settle();

		assertEquals("请输入号码", ShadowToast.getTextOfLatestToast());
		// The last command is still 0, so no request reached the server.
		assertEquals(0, s.server.getLastCommand());
		assertFalse(login.isFinishing());
	}

	@Test
	public void cardIsNotStoredWhenTheServerRefusesOrIsUnreachable() throws Exception
	{
		// The server rejects command 101, so the card fails and the failure toast shows.
		s.server.refuse(101);
		MainFragmentActivity main = ServerScreens.meTab().get();
		main.findViewById(R.id.layout_user_info).performClick();
		LoginActivity login = ServerScreens.start(main, LoginActivity.class);

		fill(login, "Ann", "13800000000");
		ServerScreens.await(() -> "设置明片失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ConfKeyValue.getPhone());

		// No server listening: nothing comes back, nothing is stored.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("cyclone.server", "http://127.0.0.1:" + closed.getLocalPort());
		// Taps again with the same form contents, now against the closed port.
		login.findViewById(R.id.login_btn).performClick();
		ServerScreens.settle();
		assertNull(ConfKeyValue.getPhone());
		assertFalse(login.isFinishing());
	}
}
