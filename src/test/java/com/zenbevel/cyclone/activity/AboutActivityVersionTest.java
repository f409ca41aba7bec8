/*
 * Checks the version check against the Server that the ServerScreens rule holds. Each test sets
 * the newest version the Server reports, opens About from the Me tab and taps a version row. A
 * newer version must bring up a dialog with its log, and its OK must queue one DownloadManager
 * request for the Server address plus the APK path. The current version must leave both the
 * dialogs and the downloads unchanged.
 */
package com.zenbevel.cyclone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import com.sellatec.cyclone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** The version check (command 109) from About, and the download of a newer version. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityVersionTest
{
	/**
	 * Path the Server reports for the newest APK; the download must be requested at cyclone.server
	 * followed by this path.
	 */
	private static final String APK = "/upload/apk/cyclone-2.apk";

	@Rule
	public final ServerScreens s = new ServerScreens();

	/** Me tab → About. */
	private static AboutActivity about()
	{
		MainFragmentActivity main = ServerScreens.meTab().get();
		main.findViewById(R.id.me_layout_aboutapp).performClick();
		return ServerScreens.start(main, AboutActivity.class);
	}

	private static ShadowDownloadManager downloads(AboutActivity about)
	{
		return shadowOf((DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	@Test
	public void newerVersionShowsItsLogAndOkDownloadsIt() throws Exception
	{
		// Version 2 is above the 1.0 that About shows, so an update dialog is expected.
		s.server.setNewestVersion(2, "Faster link", APK);
		AboutActivity about = about();
		about.findViewById(R.id.upgrade_view).performClick();
		// The reply arrives after the click returns, so the test waits for a dialog instead of
		// checking at once.
		ServerScreens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Faster link",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work queued by OK before the DownloadManager shadow is read.
		ServerScreens.idle();
		assertEquals(1, downloads(about).getRequestCount());
		// The request is read back through a query to compare its URI with the expected full
		// address.
		Cursor request = ((DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE))
				.query(new DownloadManager.Query());
		request.moveToFirst();
		assertEquals(System.getProperty("cyclone.server") + APK,
				request.getString(request.getColumnIndex(DownloadManager.COLUMN_URI)));
	}

	@Test
	public void noNewerVersionOffersNothing() throws Exception
	{
		// Version 1 matches the one installed, so nothing should be offered.
		s.server.setNewestVersion(1, "Same", APK);
		AboutActivity about = about();
		// The latest dialog before the tap, possibly null; assertSame below then proves that no
		// new dialog appeared.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		about.findViewById(R.id.about_value_versionupd).performClick();
		// Waiting until the Server saw command 109 proves the check was sent; settle then lets the
		// reply be handled, since the checks for nothing happening would pass too early otherwise.
		ServerScreens.await(() -> s.server.getLastCommand() == 109);
		ServerScreens.settle();

		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, downloads(about).getRequestCount());
	}
}
