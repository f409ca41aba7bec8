/*
 * Renames the signed in user from the Me tab's user row and checks the server's record, the stored
 * nickname and the Me tab's label. rename opens the nickname screen, types the name and saves it.
 * The tests then wait on the server, either for the screen to finish or for command 110 to arrive.
 */
package com.zenbevel.cyclone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.application.ConfKeyValue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The nickname, changed from the Me tab with command 110. */
@RunWith(RobolectricTestRunner.class)
public class NickNameActivityTest
{
	@Rule
	public final ServerScreens s = new ServerScreens();

	@Before
	public void setUp() throws Exception
	{
		// Signed in, the user row opens the nickname screen; in LoginActivityTest, without signIn,
		// the same row opens the card form.
		ServerScreens.signIn();
	}

	/** From the Me tab's user row, types the nickname and saves it. */
	private static NickNameActivity rename(MainFragmentActivity main, String nickname)
	{
		main.findViewById(R.id.layout_user_info).performClick();
		NickNameActivity screen = ServerScreens.start(main, NickNameActivity.class);
		((EditText) screen.findViewById(R.id.nick_name)).setText(nickname);
		screen.findViewById(R.id.nickname_btn).performClick();
		return screen;
	}

	@Test
	public void newNicknameIsSavedAndShownOnMeTab() throws Exception
	{
		s.server.putUser("13800000000", "Ann", null);
		ActivityController<MainFragmentActivity> main = ServerScreens.meTab();
		// Pausing here and resuming after the rename makes the Me tab show the new name on resume.
		main.pause();
		NickNameActivity screen = rename(main.get(), "Bob");
		ServerScreens.await(screen::isFinishing);
		main.resume();

		assertEquals("Bob", s.server.getNickname("13800000000"));
		assertEquals("Bob", ((TextView) main.get().findViewById(R.id.me_tv_nickname)).getText().toString());
	}

	@Test
	public void refusedNicknameStaysOnScreenUnsaved() throws Exception
	{
		// The server doesn't know this phone: CMD_ERROR_REGISTRATION.
		NickNameActivity screen = rename(ServerScreens.meTab().get(), "Bob");
		// Waits until command 110 has reached the server, then settles so its reply is handled
		// before anything is checked.
		ServerScreens.await(() -> s.server.getLastCommand() == 110);
		ServerScreens.settle();

		assertFalse(screen.isFinishing());
		// The stored nickname keeps its earlier value.
		assertEquals("Ann", ConfKeyValue.getNameNick());
	}
}
