package com.zenbevel.cyclone.fragment;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.os.Environment;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.activity.MainFragmentActivity;
import com.zenbevel.cyclone.activity.ServerScreens;
import com.zenbevel.cyclone.stubs.Server;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The Me tab's document download, saved under external storage. */
@RunWith(RobolectricTestRunner.class)
public class MeFragementDownloadTest
{
	@Rule
	public final ServerScreens s = new ServerScreens();

	/** Taps the download row, confirms, and returns the toast that ends it. */
	private static String download() throws Exception
	{
		MainFragmentActivity main = ServerScreens.meTab().get();
		main.findViewById(R.id.me_layout_car_download).performClick();
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerScreens.await(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void documentIsSavedWithDoneToast() throws Exception
	{
		File saved = new File(Environment.getExternalStorageDirectory(), "Cyclone/2016042110360135.doc");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pwd_btn_save) + " " + saved, download());
		assertEquals(text(new File(s.dir, Server.DOCUMENT)), text(saved));
	}

	@Test
	public void missingDocumentToastsFailure() throws Exception
	{
		new File(s.dir, Server.DOCUMENT).delete();

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_ledsetting_fail), download());
	}
}
