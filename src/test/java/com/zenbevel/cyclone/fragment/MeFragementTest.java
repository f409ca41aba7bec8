/*
 * Exercises the Me tab under Robolectric: the profile text, the screens its rows start, avatar
 * picking through PickImageActivity from the gallery or camera, and reading controller settings
 * over classic and BLE links. Each test gets a fresh stub Server whose address goes into the
 * RequestManager property; tearDown stops it and uninstalls any Controller. Screens open either in
 * demo mode through ServerScreens.main() or connected through Link. Helpers take the next started
 * intent from the main screen's shadow and build that screen to prove it starts. Avatar checks
 * wait until the server's head image changes, then compare the sizes of the stored file, the shown
 * bitmap and the upload.
 */
package com.zenbevel.cyclone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.Link;
import com.zenbevel.cyclone.activity.AboutActivity;
import com.zenbevel.cyclone.activity.LoginActivity;
import com.zenbevel.cyclone.activity.MainFragmentActivity;
import com.zenbevel.cyclone.activity.ServerScreens;
import com.zenbevel.cyclone.activity.NickNameActivity;
import com.zenbevel.cyclone.activity.PickImageActivity;
import com.zenbevel.cyclone.activity.SetInfoActivity;
import com.zenbevel.cyclone.activity.StandActivity;
import com.zenbevel.cyclone.application.ConfKeyValue;
import com.zenbevel.cyclone.stubs.Controller;
import com.zenbevel.cyclone.stubs.Server;
import com.zenbevel.cyclone.utils.MD5;
import com.zenbevel.cyclone.utils.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Objects;

/** The Me tab of the main screen: profile, avatar and rows. */
@RunWith(RobolectricTestRunner.class)
public class MeFragementTest
{
	private static final String PHONE = "13800000000";

	private Server server;
	private Controller controller;
	private ActivityController<MainFragmentActivity> mainScreen;
	private MainFragmentActivity main;
	private View me;
	private Intent pickIntent;

	@Before
	public void setUp() throws Exception
	{
		// Link's shared state is reset first so nothing from an earlier test carries over.
		Link.reset();
		// A phone's own storage, where the picker and the avatar files go.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = new Server(Files.createTempDirectory("server").toFile());
		// start() returns the address RequestManager reads from this property; tearDown clears it
		// again.
		System.setProperty(RequestManager.SERVER_PROPERTY, server.start());
	}

	@After
	public void tearDown() throws Exception
	{
		server.stop();
		System.clearProperty(RequestManager.SERVER_PROPERTY);
		// Only the controller-setting tests create a Controller; in demo tests it stays null.
		if (controller != null)
			controller.uninstall();
	}

	/** Opens the main screen in demo mode, as the device list's title does. */
	private void openDemo()
	{
		mainScreen = ServerScreens.main();
		main = mainScreen.get();
		openMeTab();
	}

	private void openMeTab()
	{
		main.findViewById(R.id.tabbutton_my).findViewById(R.id.tab_btn_container).performClick();
		Link.idle();
		// Looked up only after Link.idle(), so me refers to the fragment that the tab click shows.
		me = main.findViewById(R.id.me_fragment);
	}

	private String text(int id)
	{
		return ((TextView) me.findViewById(id)).getText().toString();
	}

	/** The main screen started that screen, and it starts. */
	private void assertStarts(Class<? extends Activity> screen)
	{
		// Each call takes the next intent off the shadow's queue, so starts must be checked in the
		// order they happen.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building and setting up the started screen with that intent fails the test if the screen
		// throws while starting.
		Robolectric.buildActivity(screen, intent).setup();
	}

	@Test
	public void profileShowsStoredUserAndOpensNicknameOrLogin()
	{
		openDemo();
		assertEquals(main.getString(R.string.longin), text(R.id.me_tv_nickname));
		me.findViewById(R.id.layout_user_info).performClick();
		assertStarts(LoginActivity.class);

		// Logged in (as LoginActivity stores it), back on the tab.
		ConfKeyValue.setNameNick("Rider");
		ConfKeyValue.setPhone(PHONE);
		// Pausing and resuming makes the tab show the nickname and phone just stored.
		mainScreen.pause().resume();
		assertEquals("Rider", text(R.id.me_tv_nickname));
		assertEquals(PHONE, text(R.id.me_tv_phone));
		me.findViewById(R.id.user_view).performClick();
		assertStarts(NickNameActivity.class);
	}

	/** A JPEG of that size, as the gallery or the camera hands it over. */
	private static InputStream picture(int width, int height)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only the dimensions are checked later, so an empty bitmap of that size is enough.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	private static String size(Bitmap bitmap)
	{
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	private PopupWindow tapAvatar()
	{
		me.findViewById(R.id.iv_headimage).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/** Taps the avatar, then a button of its popup: the picker that this starts. */
	private PickImageActivity choose(int button)
	{
		PopupWindow popup = tapAvatar();
		popup.getContentView().findViewById(button).performClick();
		assertFalse(popup.isShowing());
		// Kept because handBack must pass this same intent to receiveResult to match the pending
		// request.
		pickIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(PickImageActivity.class, pickIntent).setup().get();
	}

	/** The picker has finished: its result goes back to the main screen. */
	private void handBack(PickImageActivity pick)
	{
		assertTrue(pick.isFinishing());
		// Delivers the picker's result code and data to the main screen as its activity result.
		shadowOf(main).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}

	private ImageView avatar()
	{
		return (ImageView) me.findViewById(R.id.iv_headimage);
	}

	/**
	 * Hands the picker's result back and waits for the upload; the avatar is stored scaled to
	 * stored and named by MD5, shown (at the view's 64 px) and on the server.
	 */
	private void checkAvatar(PickImageActivity pick, String stored, String shown) throws Exception
	{
		String before = server.getHeadImage(PHONE);
		handBack(pick);
		// Polls every 20 ms up to 250 times, about 5 seconds, until the server's head image for
		// PHONE changes, idling the link each round.
		for (int i = 0; i < 250 && Objects.equals(before, server.getHeadImage(PHONE)); i++)
		{
			Thread.sleep(20);
			Link.idle();
		}
		File head = new File(ConfKeyValue.getHead());
		// The stored file's name must be the MD5 of its own bytes followed by .jpg.
		assertEquals(MD5.getMD5(Files.readAllBytes(head.toPath())) + ".jpg", head.getName());
		assertEquals(stored, size(BitmapFactory.decodeFile(head.getPath())));
		assertEquals(shown, size(((BitmapDrawable) avatar().getDrawable()).getBitmap()));
		assertEquals(110, server.getLastCommand());
		// The server holds the image as Base64; decoding it must give a JPEG of the stored size.
		byte[] uploaded = Base64.decode(server.getHeadImage(PHONE), Base64.DEFAULT);
		assertEquals(stored, size(BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length)));
	}

	@Test
	public void avatarFromAlbumOrCameraIsShownStoredAndUploaded() throws Exception
	{
		openDemo();
		me.findViewById(R.id.iv_headimage).performClick();
		// With no phone stored, tapping the avatar starts login instead of showing the popup.
		assertStarts(LoginActivity.class);

		ConfKeyValue.setNameNick("Rider");
		ConfKeyValue.setPhone(PHONE);
		// Registers PHONE on the server with the nickname Rider, so the uploaded head image can be
		// read back by phone.
		server.putUser(PHONE, "Rider", null);
		// Reopened so the tab picks up the phone now stored.
		openDemo();

		PickImageActivity pick = choose(R.id.self_profile_image_select_from_local);
		Intent gallery = shadowOf(pick).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Makes the picked content URI readable through the picker's shadow resolver.
		shadowOf(pick.getContentResolver()).registerInputStream(picked, picture(800, 600));
		shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// An 800x600 picture is stored at 320x240 (scaled by 0.4 so the longer side is 320) and
		// shown at 64x48 (longer side 64).
		checkAvatar(pick, "320x240", "64x48");

		pick = choose(R.id.self_profile_image_select_from_camera);
		ShadowActivity.PermissionsRequest asked = shadowOf(pick).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		int[] granted = new int[asked.requestedPermissions.length];
		// Grants in the shadow application, then reports a zero-filled result array; each entry
		// equals PackageManager.PERMISSION_GRANTED, which is 0.
		pick.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
		Intent camera = shadowOf(pick).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picker names the output URI for the camera, and the shot is registered at that URI.
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(pick.getContentResolver()).registerInputStream(shot, picture(600, 900));
		// No data intent, since the camera writes to the EXTRA_OUTPUT URI instead of returning the
		// image.
		shadowOf(pick).receiveResult(camera, Activity.RESULT_OK, null);
		// 600x900 becomes 213x320 when stored (600·320/900 = 213.3, fraction dropped) and 42x64 on
		// screen (600·64/900 = 42.7, fraction dropped).
		checkAvatar(pick, "213x320", "42x64");

		// The stored avatar shows on the next start.
		openDemo();
		// The fresh main screen loads the avatar from the stored file.
		assertEquals("42x64", size(((BitmapDrawable) avatar().getDrawable()).getBitmap()));
	}

	@Test
	public void cancelledOrWithoutStorageTheAvatarStays()
	{
		ConfKeyValue.setNameNick("Rider");
		ConfKeyValue.setPhone(PHONE);
		openDemo();
		// Kept for assertSame at the end, which proves no step replaced the drawable.
		Drawable before = avatar().getDrawable();

		// Cancel closes the popup.
		PopupWindow popup = tapAvatar();
		popup.getContentView().findViewById(R.id.self_profile_image_select_cancel).performClick();
		assertFalse(popup.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The user backs out of the gallery.
		PickImageActivity pick = choose(R.id.self_profile_image_select_from_local);
		Intent gallery = shadowOf(pick).getNextStartedActivityForResult().intent;
		shadowOf(pick).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		// The picker finishes even after a cancelled gallery and hands the cancellation back.
		handBack(pick);

		// No writable storage: the picker says so and gives up before the gallery opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		pick = choose(R.id.self_profile_image_select_from_local);
		// Read right after choose, since the picker reports missing storage while it is being set
		// up.
		assertEquals(main.getString(R.string.sdcard_not_exist_error), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
		handBack(pick);

		Link.idle();
		assertSame(before, avatar().getDrawable());
		// None of the three cases stored a head path, and the server saw no command (0).
		assertNull(ConfKeyValue.getHead());
		assertEquals(0, server.getLastCommand());
	}

	@Test
	public void controlSettingReadsTheControllerSettingsThenOpensSetInfo()
	{
		controller = Controller.classic("CYC", "00:0E:0B:00:00:01");
		// Returns a main screen already connected to the classic controller.
		main = Link.classic(controller);
		openMeTab();
		me.findViewById(R.id.me_layout_control_setting).performClick();
		// Waits, under the given label, until the main screen has started its next screen.
		Intent intent = Link.await("SetInfoActivity", () -> shadowOf(main).getNextStartedActivity());
		assertEquals(SetInfoActivity.class.getName(), intent.getComponent().getClassName());
		// The settings read from the controller travel in the TAG_SET_LIST extra.
		assertNotNull(intent.getStringExtra("TAG_SET_LIST"));
		Robolectric.buildActivity(SetInfoActivity.class, intent).setup();
	}

	@Test
	public void controlSettingOverBleReadsTheSettingsEveryTime()
	{
		controller = Controller.ble("CYC", "00:0E:0E:00:00:02");
		main = Link.ble(controller, null);
		openMeTab();
		// The read is retried up to three times; that count starts again with each tap.
		for (int tap = 0; tap < 4; tap++)
		{
			me.findViewById(R.id.me_layout_control_setting).performClick();
			// Every one of the four taps must reach SetInfoActivity on its own.
			Intent intent = Link.await("SetInfoActivity", () -> shadowOf(main).getNextStartedActivity());
			assertEquals(SetInfoActivity.class.getName(), intent.getComponent().getClassName());
		}
	}

	@Test
	public void rowsOpenCalibrationAndAboutOrSayNotOpenYet()
	{
		openDemo();
		me.findViewById(R.id.me_layout_car_calibration).performClick();
		assertStarts(StandActivity.class);
		me.findViewById(R.id.me_layout_aboutapp).performClick();
		assertStarts(AboutActivity.class);
		for (int row : new int[] { R.id.me_layout_score, R.id.me_layout_search, R.id.me_layout_online })
		{
			// Cleared for each row so the toast checked is the one this tap shows.
			ShadowToast.reset();
			me.findViewById(row).performClick();
			assertEquals(main.getString(R.string.toast_not_open), ShadowToast.getTextOfLatestToast());
		}
	}
}
