/*
 * Drives the LED features over a BLE link and checks every change as the nine LED bytes the
 * controller ends up holding. setUp seeds the light and waits for the dashboard's version reply,
 * then calls dashboard so the light state has been read before any test runs. The helpers follow
 * the user's path: tapLight confirms the dialog and returns the started intent, build lets the
 * delayed picker settle, and slot, pickHalfwayUp and tapTitle act on that screen. The tests then
 * compare bytes with assertLed, which encodes the expected colour the same way led seeds it.
 */
package com.zenbevel.cyclone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellatec.cyclone.R;
import com.zenbevel.cyclone.Link;
import com.zenbevel.cyclone.stubs.Controller;
import com.zenbevel.cyclone.utils.BluetoothLeClass;
import com.zenbevel.cyclone.utils.SecurityModuleTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * The LED jobs on a BLE link to the controller's stand-in: the dashboard's light button, the LED
 * screen (on/off, picker, ring, brightness, palette), the flash types and the settings' hidden
 * switch. The stand-in's light starts on: ff8040 with flash type 2.
 */
@RunWith(RobolectricTestRunner.class)
public class LEDSettingActivityTest
{
	private static final String ADDRESS = "00:0E:0B:00:00:09";

	private Controller controller;
	private MainFragmentActivity main;

	@Before
	public void setUp()
	{
		// The static flag is reset before each test so that a value left by an earlier test cannot
		// carry over.
		LEDSettingActivity.isOpenLED = false;
		controller = Controller.ble("CYC", ADDRESS);
		controller.setLed(led(0xff, 0x80, 0x40, 2));
		main = Link.ble(controller, null);
		// The dashboard asks for the version 1 s after it opens, until the reply comes.
		TextView version = (TextView) main.findViewById(R.id.text_version_view);
		// Each poll advances the main looper 50 ms, so the delayed version request and its reply
		// get to run before the text is checked.
		Link.await("the version", () ->
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return version.getText().toString().contains("CYC") ? version : null;
		});
		// Reads the light once, so each test starts with the light button showing the seeded
		// colour.
		dashboard();
	}

	@After
	public void tearDown() throws InterruptedException
	{
		controller.uninstall();
	}

	@Test
	public void lightButtonFollowsTheLedAndOpensTheLedScreenWithItsColour()
	{
		ImageView light = (ImageView) main.findViewById(R.id.light_img);
		assertEquals(View.VISIBLE, light.getVisibility());
		assertEquals(R.drawable.light_press2, shadowOf(light.getDrawable()).getCreatedFromResId());

		Intent intent = tapLight();
		assertEquals(LEDSettingActivity.class.getName(), intent.getComponent().getClassName());
		// The extra is six hex digits for the colour, a colon, then the flash type: here ff8040
		// with type 2.
		assertEquals("ff8040:2", intent.getStringExtra("curcolor"));
		LEDSettingActivity screen = build(intent);
		assertEquals(screen.getString(R.string.setting_led_title_on), ((Button) screen.findViewById(R.id.rightBtn)).getText());
		assertEquals(R.drawable.flashon, background(screen, R.id.flashtype));

		// All nine bytes zero read as the light being off, and the button then shows light_press.
		controller.setLed(new byte[9]);
		dashboard();
		assertEquals(R.drawable.light_press, shadowOf(light.getDrawable()).getCreatedFromResId());

		// Another colour, dimmed: no channel held to the ff8040 the screen stored before.
		controller.setLed(led(0x40, 0x80, 0xff, 2));
		dashboard();
		((SeekBar) build(tapLight()).findViewById(R.id.seek_brightness)).setProgress(5);
		assertLed(0x20, 0x40, 0x7f, 2);
	}

	@Test
	public void lightOffSendsTheDarkStateAndOnBringsTheColourBack()
	{
		LEDSettingActivity screen = openLedScreen();
		// Slot 2 holds ff4200, so this change proves the tap is sent at once.
		slot(screen, 2).performClick();
		assertLed(0xff, 0x42, 0x00, 2);

		screen.findViewById(R.id.rightBtn).performClick();
		// Off sends zero for the flash type as well as for every colour.
		assertLed(0, 0, 0, 0);
		assertEquals(screen.getString(R.string.setting_led_title_off), ((Button) screen.findViewById(R.id.rightBtn)).getText());
		dashboard();
		ImageView light = (ImageView) main.findViewById(R.id.light_img);
		assertEquals(R.drawable.light_press, shadowOf(light.getDrawable()).getCreatedFromResId());

		// The second tap on the same button sends the colour that was showing before the light
		// went off.
		screen.findViewById(R.id.rightBtn).performClick();
		assertLed(0xff, 0x42, 0x00, 2);
	}

	@Test
	public void pickerAndRingColoursReachTheControllerScaledByBrightness()
	{
		LEDSettingActivity screen = openLedScreen();
		slot(screen, 2).performClick();
		assertLed(0xff, 0x42, 0x00, 2);

		pickHalfwayUp(screen);
		assertLed(0xff, 0x80, 0x80, 2);

		((SeekBar) screen.findViewById(R.id.seek_brightness)).setProgress(5);
		// ff8080 at progress 5 becomes 7f4040, each channel halved and rounded down.
		assertLed(0x7f, 0x40, 0x40, 2);

		// The dashboard reads the light back and hands the LED screen the same colour.
		dashboard();
		assertEquals("7f4040:2", tapLight().getStringExtra("curcolor"));
	}

	@Test
	public void longPressStoresTheColourInASlotAndRestoreBringsBackThePalette()
	{
		LEDSettingActivity screen = openLedScreen();
		pickHalfwayUp(screen);
		// The long press stores the picked ff8080 in slot 3, and the tap on slot 1 confirms the
		// other slots keep their colours.
		slot(screen, 3).performLongClick();
		slot(screen, 1).performClick();
		assertLed(0xff, 0x00, 0x00, 2);
		slot(screen, 3).performClick();
		assertLed(0xff, 0x80, 0x80, 2);

		screen.findViewById(R.id.restorebtn).performClick();
		// Confirming the restore dialog returns the palette to its defaults, so slot 3 gives
		// ffff00 again.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		slot(screen, 3).performClick();
		assertLed(0xff, 0xff, 0x00, 2);
	}

	@Test
	public void eachFlashTypeIsSentAtOnceAndTheChoiceComesBack()
	{
		LEDSettingActivity screen = openLedScreen();
		screen.findViewById(R.id.flashtype).performClick();
		IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		LEDFlashTypeActivity types = Robolectric.buildActivity(LEDFlashTypeActivity.class, request.intent).setup().get();
		// The current flash type 2 shows as radio_3, and the taps below send 8 for radio_9 and 1
		// for radio_2, so radio n stands for type n−1.
		assertTrue(((RadioButton) types.findViewById(R.id.radio_3)).isChecked());

		types.findViewById(R.id.radio_9).performClick();
		assertLed(0xff, 0x80, 0x40, 8);
		types.findViewById(R.id.radio_2).performClick();
		assertLed(0xff, 0x80, 0x40, 1);

		types.findViewById(R.id.leftBtn).performClick();
		assertTrue(types.isFinishing());
		// Robolectric does not carry a result between activities built separately, so the type
		// screen's result is handed to the LED screen here.
		shadowOf(screen).receiveResult(request.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals(R.drawable.flashon, background(screen, R.id.flashtype));
		// The next colour goes with the chosen type.
		slot(screen, 1).performClick();
		assertLed(0xff, 0x00, 0x00, 1);
	}

	@Test
	public void withTheLinkDroppedATapToasts()
	{
		LEDSettingActivity screen = openLedScreen();
		// A disconnection notified on the GATT's shadow runs the app's disconnect path, which
		// clears mConnected.
		ShadowBluetoothGatt gatt = Shadow.extract(BluetoothLeClass.newInstance(screen).getBluetoothGatt());
		gatt.notifyDisconnection(ADDRESS);
		assertFalse(SecurityModuleTools.mConnected);

		slot(screen, 2).performClick();
		Link.idle();
		assertEquals("not connected", ShadowToast.getTextOfLatestToast());
		// The bytes still hold the seeded colour, so nothing was sent.
		assertLed(0xff, 0x80, 0x40, 2);
	}

	@Test
	public void hiddenSwitchInSettingsHidesAndShowsTheLightButton()
	{
		SetInfoActivity settings = settings();
		ImageView light = (ImageView) main.findViewById(R.id.light_img);

		// Ten taps show no popup. The next tap, the eleventh, shows it, and its close button fills
		// all nine bytes with 0xfd.
		assertNull(tapTitle(settings, 10));
		tapTitle(settings, 1).getContentView().findViewById(R.id.closeled).performClick();
		assertArrayEquals(filled(0xfd), controller.getLed());
		dashboard();
		assertEquals(View.GONE, light.getVisibility());

		// Shown again, the light reads its last colour: off, as the switch left it.
		tapTitle(settings, 11).getContentView().findViewById(R.id.openled).performClick();
		assertArrayEquals(new byte[9], controller.getLed());
		dashboard();
		assertEquals(View.VISIBLE, light.getVisibility());
		assertEquals(R.drawable.light_press, shadowOf(light.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void brightnessNeverGoesDarkAndWithTheLightOffNothingIsSent()
	{
		LEDSettingActivity screen = openLedScreen();
		SeekBar brightness = (SeekBar) screen.findViewById(R.id.seek_brightness);
		brightness.setProgress(0);
		// Progress 0 is pushed back to 1. The expected bytes fit channel × progress / 10, rounded
		// down: 0xff gives 0x19, 0x80 gives 0x0c and 0x40 gives 0x06.
		assertEquals(1, brightness.getProgress());
		assertLed(0x19, 0x0c, 0x06, 2);

		screen.findViewById(R.id.rightBtn).performClick();
		assertLed(0, 0, 0, 0);
		slot(screen, 2).performClick();
		pickHalfwayUp(screen);
		brightness.setProgress(5);
		// With the light off, the slot, the picker and the brightness each leave the bytes at
		// zero.
		assertLed(0, 0, 0, 0);
	}

	// ---- the screens as the user goes through them

	/** The dashboard tab shows again: it asks for the light's state 500 ms later. */
	private void dashboard()
	{
		main.findViewById(R.id.tabbutton_condition).findViewById(R.id.tab_btn_container).performClick();
		// Advancing 600 ms covers the 500 ms delay before the light's state is requested.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Taps the light button and confirms the explanation; returns the screen it starts. */
	private Intent tapLight()
	{
		main.findViewById(R.id.light_img).performClick();
		// The light button first shows an explanation, and the screen starts only after its
		// positive button is pressed.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		return shadowOf(main).getNextStartedActivity();
	}

	private LEDSettingActivity openLedScreen()
	{
		return build(tapLight());
	}

	private static LEDSettingActivity build(Intent intent)
	{
		LEDSettingActivity screen = Robolectric.buildActivity(LEDSettingActivity.class, intent).setup().get();
		// The picker takes its place 200 ms after the start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return screen;
	}

	/** The settings screen, from the Me tab's controller settings once the controller answered. */
	private SetInfoActivity settings()
	{
		main.findViewById(R.id.tabbutton_my).findViewById(R.id.tab_btn_container).performClick();
		Link.idle();
		main.findViewById(R.id.me_layout_control_setting).performClick();
		// Main starts the settings screen only after the controller has answered, so this polls
		// until an activity has been started.
		Intent intent = Link.await("the settings screen", () -> shadowOf(main).getNextStartedActivity());
		assertEquals(SetInfoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SetInfoActivity.class, intent).setup().get();
	}

	/** Taps the settings title; returns the popup showing then, or null. */
	private static PopupWindow tapTitle(SetInfoActivity settings, int times)
	{
		for (int i = 0; i < times; i++)
			settings.findViewById(R.id.title_text).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The latest popup can be an earlier one already dismissed, so only a popup still showing
		// is returned.
		return popup != null && popup.isShowing() ? popup : null;
	}

	private static void ok(AlertDialog dialog)
	{
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted, such as starting the next screen.
		Link.idle();
	}

	/** A ring slot: 1..8 round the ring (child 0 is the centre). */
	private static View slot(LEDSettingActivity screen, int n)
	{
		return ((ViewGroup) screen.findViewById(R.id.id_menulayout)).getChildAt(n);
	}

	/** Touches the wheel halfway from its centre up to its top: red at half saturation, ff8080. */
	private static void pickHalfwayUp(LEDSettingActivity screen)
	{
		View picker = screen.findViewById(R.id.piccolor);
		// The usable radius is half the shorter side less 8 dp. The touch point sits on the
		// vertical centre line, half that radius above the centre.
		float radius = Math.min(picker.getWidth(), picker.getHeight()) / 2f
				- 8 * screen.getResources().getDisplayMetrics().density;
		float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f - radius / 2;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a single tap on the picker.
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static int background(LEDSettingActivity screen, int id)
	{
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	// ---- the stand-in's LED bytes

	private void assertLed(int r, int g, int b, int flash)
	{
		assertArrayEquals(led(r, g, b, flash), controller.getLed());
	}

	private static byte[] led(int r, int g, int b, int flash)
	{
		// Each colour byte is written twice, followed by two zero bytes and the flash type:
		// led(0xff, 0x80, 0x40, 2) is ff ff 80 80 40 40 00 00 02.
		return new byte[] { (byte) r, (byte) r, (byte) g, (byte) g, (byte) b, (byte) b, 0, 0, (byte) flash };
	}

	private static byte[] filled(int value)
	{
		byte[] led = new byte[9];
		Arrays.fill(led, (byte) value);
		return led;
	}
}
