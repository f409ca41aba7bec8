/*
 * Tests the device list against Controllers that the test installs as Bluetooth devices, in
 * classic mode "0" and BLE mode "1". Each test first resets Link and turns the shadow adapter on.
 * Every Controller a test builds is added to controllers, so tearDown uninstalls it whether the
 * test passed or not. Link does most of the driving: it opens the list, finds rows by address,
 * taps them, types passwords and waits for the main screen. The helpers here cover dialogs, the
 * pull-down gesture and advert timing.
 */
package com.zenbevel.cyclone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.Link;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.application.ConfKeyValue;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.struts.ItemDevice;
import com.zenbevel.cyclone.stubs.Controller;
import com.zenbevel.cyclone.utils.SecurityModuleTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevicesActivityTest
{
	/**
	 * Addresses the list accepts, unlike the foreign 00:11:22:33:44:55 used in
	 * listShowsBondedDevicesFirstAndOnlyTheMakersAddresses.
	 */
	private static final String EDR_MAC = "00:0E:0B:00:00:01";
	private static final String BLE_MAC = "00:0E:0E:00:00:02";
	/** A classic device that reports no name. */
	private static final String NAMELESS_MAC = "00:0E:0B:00:00:03";

	/**
	 * Every Controller a test creates goes here, installed or not, so tearDown can uninstall them
	 * all.
	 */
	private final List<Controller> controllers = new ArrayList<Controller>();

	@Before
	public void setUp()
	{
		// Link keeps screens in static fields (devices among them, see
		// passwordTypedAfterTheScreenTurnsIsVerified), so it is reset before each test.
		Link.reset();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void tearDown() throws InterruptedException
	{
		for (Controller controller : controllers)
			controller.uninstall();
	}

	private Controller edr()
	{
		Controller controller = Controller.classic("CYC-EDR", EDR_MAC);
		controllers.add(controller);
		return controller;
	}

	private Controller ble()
	{
		Controller controller = Controller.ble("CYC-BLE", BLE_MAC);
		controllers.add(controller);
		return controller;
	}

	/** Opens the list in mode with the stand-ins already installed. */
	private static DevicesActivity open(String mode)
	{
		// The mode is stored before the activity is built, so the list starts in it.
		AppConfig.setBluetoothMode(mode);
		return Robolectric.buildActivity(DevicesActivity.class).setup().get();
	}

	private static View awaitRow(DevicesActivity list, String mac)
	{
		// Link.row gives null until the row exists, so await keeps polling until the scan has
		// listed mac, then returns that row.
		return Link.await("row " + mac, () -> Link.row(list, mac));
	}

	private static String rowText(View row)
	{
		return ((TextView) row.findViewById(R.id.chat_msg)).getText().toString();
	}

	/** The showing dialog with the message, of this test's screens. */
	private static AlertDialog alert(String message)
	{
		// Searches every shown dialog, not just the latest, since the list can show several; only
		// a showing AlertDialog with exactly this message matches.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& message.equals(shadowOf((AlertDialog) dialog).getMessage().toString()))
				return (AlertDialog) dialog;
		// Fails with the missing message named, whereas Link.alert returns null when nothing
		// matches.
		throw new AssertionError("no dialog: " + message);
	}

	/** The stand-in stops advertising; what it sent before has arrived. */
	private static void hide(Controller controller) throws InterruptedException
	{
		controller.setDiscoverable(false);
		// The pause lets adverts already sent arrive and Link.idle runs what they queued, so a
		// later empty list means the list was cleared, not that an advert was late.
		Thread.sleep(100);
		Link.idle();
	}

	/** A finger drags the list down from its first row and lets go. */
	private static void pullDown(View list)
	{
		// All events share the down time t, and their event times step forward from it as in a
		// real gesture.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Moves from y 30 to 610 in 20-pixel steps, 30 moves in all, after the press at y 10.
		for (int y = 30; y <= 610; y += 20)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		// The finger lifts where the last move left it, which ends the drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
	}

	@Test
	public void scanFindsTheStandInByDiscoveryInClassicAndByLeScanInBle() throws InterruptedException
	{
		ble().install();
		edr().install();
		Controller nameless = Controller.classic(null, NAMELESS_MAC);
		controllers.add(nameless);
		nameless.install();
		// Built but not yet set up, so the mode stored below is in place before the activity
		// starts.
		ActivityController<DevicesActivity> classic = Robolectric.buildActivity(DevicesActivity.class);
		AppConfig.setBluetoothMode("0");
		awaitRow(classic.setup().get(), EDR_MAC);
		// A device that reports no name is still listed, under its address.
		awaitRow(classic.get(), NAMELESS_MAC);
		// Gives a BLE advert a full period to arrive before its absence is asserted.
		heardAll();
		assertNull(Link.row(classic.get(), BLE_MAC));
		// Destroyed before the BLE list opens, so only one list is running.
		classic.pause().stop().destroy();

		DevicesActivity le = open("1");
		awaitRow(le, BLE_MAC);
		assertNull(Link.row(le, EDR_MAC));
	}

	@Test
	public void listShowsBondedDevicesFirstAndOnlyTheMakersAddresses()
	{
		Controller bonded = ble();
		bonded.setBonded(true);
		// Bonded but not advertising, so it can appear only as a bonded device; finding it above
		// the discovered EDR row shows that bonded devices come first.
		bonded.setDiscoverable(false);
		bonded.install();
		Controller foreign = Controller.ble("OTHER", "00:11:22:33:44:55");
		controllers.add(foreign);
		foreign.setBonded(true);
		// Bonded and advertising, yet its address keeps it off the list.
		foreign.install();

		DevicesActivity list = Link.devices("0", edr());
		View first = Link.row(list, BLE_MAC);
		assertNotNull(first);
		// getTop gives each row's laid-out position; a smaller value is higher on screen.
		assertTrue(first.getTop() < Link.row(list, EDR_MAC).getTop());
		assertNull(Link.row(list, "00:11:22:33:44:55"));
	}

	@Test
	public void pullToRefreshAndRightBtnScanAgain() throws InterruptedException
	{
		Controller controller = ble();
		DevicesActivity list = Link.devices("1", controller);
		View view = list.findViewById(R.id.list);

		hide(controller);
		pullDown(view);
		Link.idle();
		// The Controller was hidden before the pull, so an empty list shows the refresh cleared
		// it; the row that comes back once the Controller is discoverable again shows a new scan
		// ran.
		assertNull("the list was cleared", Link.row(list, BLE_MAC));
		controller.setDiscoverable(true);
		awaitRow(list, BLE_MAC);

		hide(controller);
		// The right button must do the same: clear the list and scan again.
		list.findViewById(R.id.rightBtn).performClick();
		Link.idle();
		assertNull("the list was cleared", Link.row(list, BLE_MAC));
		controller.setDiscoverable(true);
		awaitRow(list, BLE_MAC);
	}

	/** Taps the mode button and confirms the switch away from the mode whose message is given. */
	private static void switchMode(DevicesActivity list, int message)
	{
		// The confirmation's message names the mode being left, which is how switchMode finds the
		// dialog.
		list.findViewById(R.id.leftBtn).performClick();
		Link.idle();
		alert(list.getString(message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Link.idle();
	}

	/** Adverts come every second: after 1.2 s the list has heard every running scan. */
	private static void heardAll() throws InterruptedException
	{
		// 1200 ms covers one full one-second advert period with 200 ms to spare; Link.idle then
		// runs what the adverts queued.
		Thread.sleep(1200);
		Link.idle();
	}

	@Test
	public void leftBtnSwitchesModesAndOnlyThatModesScanRuns() throws InterruptedException
	{
		Controller edr = edr(), ble = ble();
		edr.install();
		ble.install();
		DevicesActivity list = open("1");
		Button mode = (Button) list.findViewById(R.id.leftBtn);
		// The mode button shows the name of the current mode.
		assertEquals("BLE", mode.getText().toString());
		awaitRow(list, BLE_MAC);

		switchMode(list, R.string.device_title_ble);
		assertEquals("0", AppConfig.getBluetoothMode());
		assertEquals("EDR", mode.getText().toString());
		View row = awaitRow(list, EDR_MAC);
		// chat_btn, which opens the rename dialog, is visible on classic rows.
		assertEquals(View.VISIBLE, row.findViewById(R.id.chat_btn).getVisibility());
		// A scan result still on its way from before the switch is not listed.
		list.onLeScan(ble.getDevice(), -60, new byte[0]);
		heardAll();
		assertNull(Link.row(list, BLE_MAC));

		switchMode(list, R.string.device_title_edr);
		assertEquals("1", AppConfig.getBluetoothMode());
		awaitRow(list, BLE_MAC);
		// Likewise, a classic discovery broadcast received in BLE mode must not add the classic
		// device.
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, edr.getDevice()));
		heardAll();
		assertNull(Link.row(list, EDR_MAC));
	}

	@Test
	public void firstRunNoticeOpensDetailAndCanBeTurnedOff()
	{
		DevicesActivity list = open("1");
		// On a first run the list shows a notice dialog as soon as it opens.
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());

		((CheckBox) notice.findViewById(R.id.checktitle)).setChecked(true);
		notice.findViewById(R.id.detail).performClick();
		assertFalse(notice.isShowing());
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// Builds the started DetailActivity so its start runs too.
		Robolectric.buildActivity(DetailActivity.class, detail).setup();

		assertEquals("1", ConfKeyValue.getFirstDialog());
		// Counts every dialog shown so far; an unchanged count after reopening means no notice
		// this time.
		int shown = ShadowDialog.getShownDialogs().size();
		open("1");
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void tappingNotPairedPairsTheDeviceWithPin1234()
	{
		Controller controller = edr();
		DevicesActivity list = Link.devices("0", controller);
		TextView state = (TextView) Link.row(list, EDR_MAC).findViewById(R.id.chat_state);
		assertEquals(list.getString(R.string.string_nopair), state.getText().toString());

		// Tapping the state label starts pairing.
		state.performClick();
		Link.idle();

		assertEquals(BluetoothDevice.BOND_BONDED, controller.getDevice().getBondState());
		// The shadow device records the PIN the app set while pairing.
		assertEquals("1234", new String(shadowOf(controller.getDevice()).getPin()));
		TextView shown = (TextView) Link.row(list, EDR_MAC).findViewById(R.id.chat_state);
		assertEquals(list.getString(R.string.string_haspair), shown.getText().toString());
	}

	@Test
	public void renameInClassicModeShowsTheTypedNameForThatDevice()
	{
		DevicesActivity list = Link.devices("0", edr());
		Link.row(list, EDR_MAC).findViewById(R.id.chat_btn).performClick();
		Link.idle();
		AlertDialog dialog = Link.alert("Ok");
		((EditText) shadowOf(dialog).getView()).setText("My bike");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Link.idle();

		// A row's text is the name, a newline, then the address.
		assertEquals("My bike\n" + EDR_MAC, rowText(Link.row(list, EDR_MAC)));
		// Found again by the next scan, it keeps the name.
		assertEquals("My bike\n" + EDR_MAC, rowText(awaitRow(open("0"), EDR_MAC)));
	}

	@Test
	public void connectClassicOpensMainAndSavesTheLastLink()
	{
		Controller controller = edr();
		MainFragmentActivity main = Link.classic(controller);

		assertNotNull(main);
		assertTrue(controller.isConnected());
		// The last link is stored only after a connect succeeds;
		// failedClassicConnectStaysOnTheList checks that it stays null after a failure.
		ItemDevice last = AppConfig.getLastLinkDevice();
		assertEquals(EDR_MAC, last.getAddress());
		assertEquals("CYC-EDR", last.getName());
	}

	@Test
	public void failedClassicConnectStaysOnTheList() throws Exception
	{
		Controller controller = edr();
		DevicesActivity list = Link.devices("0", controller);
		// Listed first and switched off after, so the tap reaches a device that can no longer
		// connect.
		controller.switchOff();

		Link.tapRow(list, EDR_MAC);
		// Polls until the failure toast shows, since the failure is not reported on the tap
		// itself.
		Link.await("the failure toast", () ->
				list.getString(R.string.toast_link_fail).equals(ShadowToast.getTextOfLatestToast()) ? true : null);
		// No activity was started and the list is not finishing, so the user stays on it.
		assertNull(shadowOf(list).getNextStartedActivity());
		assertFalse(list.isFinishing());
		assertNull(AppConfig.getLastLinkDevice());
	}

	@Test
	public void connectBleWithWrongThenRightPasswordOpensMain() throws InterruptedException
	{
		Controller controller = ble();
		controller.setPassword("12345678");
		DevicesActivity list = Link.devices("1", controller);
		Link.tapRow(list, BLE_MAC);
		Link.typePassword(list, "87654321");
		// Fifty rounds of idle plus a 20 ms sleep, about one second, give the wrong password's
		// check time to finish before nothing-opened is asserted.
		for (int i = 0; i < 50; i++)
		{
			Link.idle();
			Thread.sleep(20);
		}
		// peek leaves the Intent queued, so awaitMain can still find a later main screen.
		assertNull("a wrong password does not open the main screen", shadowOf(list).peekNextStartedActivity());
		// mAuthenticated is a static flag on SecurityModuleTools; it is still false after the
		// wrong password.
		assertFalse(SecurityModuleTools.mAuthenticated);

		Link.tapRow(list, BLE_MAC);
		Link.typePassword(list, "12345678");
		assertNotNull(Link.awaitMain(list));
		assertTrue(SecurityModuleTools.mAuthenticated);
		assertEquals(BLE_MAC, AppConfig.getLastLinkDevice().getAddress());
	}

	@Test
	public void passwordTypedAfterTheScreenTurnsIsVerified()
	{
		Controller controller = ble();
		controller.setPassword("12345678");
		DevicesActivity list = Link.devices("1", controller);
		Link.tapRow(list, BLE_MAC);
		// Waits until the password dialog is showing before the rotation.
		Link.await("the password dialog", () -> Link.alert(list.getString(R.string.dialog_ok)));

		// A rotation recreates the list and its password dialog.
		ActivityController<DevicesActivity> screen = ReflectionHelpers.getStaticField(Link.class, "devices");
		// recreate destroys the activity and builds a new one; typing into the new screen shows
		// the password is still checked after the dialog is rebuilt.
		screen.recreate();
		Link.typePassword(screen.get(), "12345678");
		Link.await("the password check", () -> SecurityModuleTools.mAuthenticated ? true : null);
	}

	/** A bonded classic stand-in, saved as the last link. */
	private Controller bondedLastLink()
	{
		Controller controller = edr();
		controller.setBonded(true);
		controller.install();
		ItemDevice last = new ItemDevice();
		last.setName("CYC-EDR");
		last.setAddress(EDR_MAC);
		// Saved before the list opens, since the list makes its offer when it opens.
		AppConfig.putLastLinkDevice(last);
		return controller;
	}

	@Test
	public void bondedLastDeviceIsOfferedAndLinked()
	{
		Controller controller = bondedLastLink();
		DevicesActivity list = open("0");
		// Confirming the offer links to the device without a tap on its row.
		alert(list.getString(R.string.alert_msg_linkdevice_pre)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertNotNull(Link.awaitMain(list));
		assertTrue(controller.isConnected());
	}

	@Test
	public void lastDeviceIsNotOfferedOnReturnFromTheDashboard()
	{
		bondedLastLink();
		AppConfig.setBluetoothMode("0");

		// With KEY_SHOW_MYDEVICE false, as on a return from the dashboard, the list must not offer
		// the last device.
		Intent back = new Intent().putExtra("KEY_SHOW_MYDEVICE", false);
		DevicesActivity list = Robolectric.buildActivity(DevicesActivity.class, back).setup().get();
		// Waits for the row so the list has fully started before the missing offer is checked.
		awaitRow(list, EDR_MAC);
		assertNull(Link.alert(list.getString(R.string.alert_btn_linkdevice_pre)));
	}

	@Test
	public void titleOpensDemoModeWithoutDevice()
	{
		DevicesActivity list = open("1");
		// Tapping the title starts the main screen in demo mode without any device.
		list.findViewById(R.id.title_text).performClick();

		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		// Building the started main screen runs its start, which sets demo mode.
		Link.main(next);
		assertTrue(BaseActivity.isMode);
		assertTrue(list.isFinishing());
	}

	@Test
	public void twoBackPressesWithinTwoSecondsExit()
	{
		DevicesActivity list = open("1");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		list.dispatchKeyEvent(back);
		assertEquals(list.getString(R.string.toast_exit_sure), ShadowToast.getTextOfLatestToast());
		// 2.1 s of looper time, just past two seconds, separates the presses, so the second only
		// repeats the first press's toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		list.dispatchKeyEvent(back);
		assertFalse("presses 2.1 s apart do not exit", list.isFinishing());

		// The press at 886 opened a new window, so this one, with no time between them, exits;
		// Link.exitStatus runs it and returns the status the app exits with, 10 here.
		assertEquals(10, Link.exitStatus(() -> list.dispatchKeyEvent(back)));
		assertTrue(list.isFinishing());
		// The app also kills its own process, which ShadowProcess records.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
