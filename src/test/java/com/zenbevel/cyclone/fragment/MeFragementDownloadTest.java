/*
 * Drives the Me tab's document download against the test server and checks both the ending toast
 * and the saved file. download() taps the row, confirms the dialog and waits for a toast. The
 * failure test runs twice: once with the server's document deleted, then against a local socket
 * that cuts the reply short.
 */
package com.zenbevel.cyclone.fragment;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.os.Environment;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.activity.MainFragmentActivity;
import com.zenbevel.cyclone.activity.ServerScreens;
import com.zenbevel.cyclone.stubs.Server;
import com.zenbevel.cyclone.utils.RequestManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
		// Cleared after the row tap but before confirming, so the toast awaited next can only come
		// from the download.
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
		// The success toast is the save string, a space, then the full path of the saved file.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pwd_btn_save) + " " + saved, download());
		assertEquals(text(new File(s.dir, Server.DOCUMENT)), text(saved));
	}

	@Test
	public void missingOrBrokenOffDocumentToastsFailure() throws Exception
	{
		new File(s.dir, Server.DOCUMENT).delete();
		String failed = RuntimeEnvironment.getApplication().getString(R.string.toast_ledsetting_fail);
		assertEquals(failed, download());

		// The connection drops partway through the document: a chunk arrives, then the end.
		try (ServerSocket drops = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			new Thread(() ->
			{
				try (Socket socket = drops.accept())
				{
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					// Reads and drops request lines up to the blank line that ends the HTTP
					// headers, so the reply goes out only after the whole request is in.
					for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine())
						;
					// The chunk size a is hex for 10, the length of the body text; no zero-length
					// closing chunk follows before the socket closes, so the body arrives
					// truncated.
					socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
							+ "a\r\nCyclone co\r\n").getBytes(StandardCharsets.US_ASCII));
				}
				catch (IOException e)
				{
					throw new UncheckedIOException(e);
				}
			}).start();
			// Points requests at the local socket, so the second download gets the truncated
			// reply.
			System.setProperty(RequestManager.SERVER_PROPERTY, "http://127.0.0.1:" + drops.getLocalPort());
			assertEquals(failed, download());
		}
	}
}
