/*
 * Keeps one GATT client for the whole app. newInstance builds the singleton, initialize fetches
 * the adapter and connect opens the link; the callback then starts service discovery and passes
 * every read, write, notification and descriptor event to the SecurityModule before the screen's
 * listener. The static senders reach the link through the singleton, look up a characteristic of
 * BLEUtils.SERVICE_UUID and read or write it, and do nothing while there is no link.
 * SecurityModuleTools' static flags are the shared state, kept in step by the callback and by
 * close.
 */
package com.zenbevel.cyclone.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;

import com.zalrirel.android.ble.module.security.SecurityModule;
import com.zenbevel.cyclone.activity.LEDFlashTypeActivity;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.base.CommandsBLE;

/**
 * The app's one BLE link. Every GATT event goes to the SecurityModule, and the data events also
 * to the screen's listener. The static senders write to the controller's app service (BLEUtils).
 */
@SuppressLint("MissingPermission")
public class BluetoothLeClass
{
	/** The controller's address; the bond receiver in BaseActivity compares with it. */
	public static String mBluetoothDeviceAddress;

	/**
	 * Created lazily by newInstance and never reset, so the static senders always go through this
	 * one object.
	 */
	private static BluetoothLeClass instance;

	private final Context mContext;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Null until connect and again after close; each connect replaces it.
	 */
	private BluetoothGatt mBluetoothGatt;
	private final SecurityModule mSecurity;
	/**
	 * One listener of each kind: setting a new one replaces the old, and with null the events
	 * reach only the SecurityModule.
	 */
	private OnServiceDiscoverListener mOnServiceDiscoverListener;
	private OnDataAvailableListener mOnDataAvailableListener;

	public interface OnServiceDiscoverListener
	{
		void onServiceDiscover(BluetoothGatt gatt);
	}

	public interface OnDataAvailableListener
	{
		void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

		void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

		void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
	}

	private BluetoothLeClass(Context context)
	{
		// The application context, so the singleton doesn't keep a finished screen alive.
		mContext = context.getApplicationContext();
		mSecurity = new SecurityModule(Looper.getMainLooper(), false);
	}

	public static synchronized BluetoothLeClass newInstance(Context context)
	{
		// Only the first caller's context is kept; the context passed on later calls is ignored.
		if (instance == null)
			instance = new BluetoothLeClass(context);
		return instance;
	}

	public SecurityModule getSecurity()
	{
		return mSecurity;
	}

	public BluetoothGatt getBluetoothGatt()
	{
		return mBluetoothGatt;
	}

	public void setOnServiceDiscoverListener(OnServiceDiscoverListener l)
	{
		mOnServiceDiscoverListener = l;
	}

	public void setOnDataAvailableListener(OnDataAvailableListener l)
	{
		mOnDataAvailableListener = l;
	}

	/** False when the phone has no Bluetooth adapter. */
	public boolean initialize()
	{
		// getSystemService can return null, so manager is checked before getAdapter is called.
		BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager == null ? null : manager.getAdapter();
		return mBluetoothAdapter != null;
	}

	/** Opens the GATT link; the callback discovers the services once it is up. */
	public boolean connect(String address)
	{
		// Fails until initialize has found an adapter.
		if (mBluetoothAdapter == null || address == null)
			return false;
		// Closes any earlier client first, so only one GATT client is open at a time and only the
		// newest one delivers events to mGattCallback.
		if (mBluetoothGatt != null)
			mBluetoothGatt.close();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// autoConnect false asks for a direct connection now; a non-null result only means the
		// attempt started, and onConnectionStateChange reports how it ends.
		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
		mBluetoothDeviceAddress = address;
		return mBluetoothGatt != null;
	}

	public void disconnect()
	{
		// Drops the link but keeps the client, so the STATE_DISCONNECTED callback still arrives;
		// close is what releases the client.
		if (mBluetoothGatt != null)
			mBluetoothGatt.disconnect();
	}

	public void close()
	{
		if (mBluetoothGatt != null)
		{
			mBluetoothGatt.close();
			// Cleared so that characteristic() returns null and the static senders do nothing
			// until the next connect.
			mBluetoothGatt = null;
		}
		// The flags are cleared here as well as in the callback, because close doesn't wait for a
		// disconnect event; afterDeviceDisconnect is not called on this path.
		SecurityModuleTools.mConnected = false;
		SecurityModuleTools.mAuthenticated = false;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			// Only newState is checked, not status, so a connection reported with an error status
			// still starts discovery.
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				SecurityModuleTools.mConnected = true;
				// The app service can't be looked up until this finishes; the result comes to
				// onServicesDiscovered.
				gatt.discoverServices();
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				// Both flags drop together, so after a reconnect the password has to pass again
				// before mAuthenticated is set.
				SecurityModuleTools.mConnected = false;
				SecurityModuleTools.mAuthenticated = false;
				mSecurity.afterDeviceDisconnect();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			// A failed discovery reaches no listener, so a screen waiting for it gets no call at
			// all.
			if (status == BluetoothGatt.GATT_SUCCESS && mOnServiceDiscoverListener != null)
				mOnServiceDiscoverListener.onServiceDiscover(gatt);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{
			// The security module always sees each event first, and the screen's listener second.
			mSecurity.onCharacteristicRead(gatt, characteristic, status);
			if (mOnDataAvailableListener != null)
				mOnDataAvailableListener.onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
			mSecurity.onCharacteristicChanged(gatt, characteristic);
			if (mOnDataAvailableListener != null)
				mOnDataAvailableListener.onCharacteristicChanged(gatt, characteristic);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{
			// The listener's method takes no status, so only the security module learns whether
			// the write succeeded.
			mSecurity.onCharacteristicWrite(gatt, characteristic, status);
			if (mOnDataAvailableListener != null)
				mOnDataAvailableListener.onCharacteristicWrite(gatt, characteristic);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
		{
			// Descriptor events go only to the security module, and that includes the notification
			// descriptor written by setNotificationInfo.
			mSecurity.onDescriptorRead(gatt, descriptor, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
		{
			mSecurity.onDescriptorWrite(gatt, descriptor, status);
		}
	};

	/** The app service's characteristic, or null with no link or no such service. */
	private static BluetoothGattCharacteristic characteristic(java.util.UUID uuid)
	{
		// Each null step gives null instead of an exception: no singleton, no client, or no app
		// service.
		BluetoothGatt gatt = instance == null ? null : instance.mBluetoothGatt;
		BluetoothGattService service = gatt == null ? null : gatt.getService(BLEUtils.SERVICE_UUID);
		return service == null ? null : service.getCharacteristic(uuid);
	}

	private static boolean write(java.util.UUID uuid, byte[] value)
	{
		BluetoothGattCharacteristic c = characteristic(uuid);
		if (c == null)
			return false;
		c.setValue(value);
		// instance and its client can't be null here, because characteristic returned non-null.
		// False means the stack didn't take the write, and the public senders discard that result.
		return instance.mBluetoothGatt.writeCharacteristic(c);
	}

	/** Turns on the data characteristic's notifications, through which every reply comes. */
	public static void setNotificationInfo()
	{
		BluetoothGattCharacteristic c = characteristic(BLEUtils.CHAR_CIRLEINFO_UUID);
		if (c == null)
			return;
		// This is only the local switch; it lets onCharacteristicChanged receive this
		// characteristic's notifications.
		instance.mBluetoothGatt.setCharacteristicNotification(c, true);
		// If the descriptor is missing, notifications stay switched on locally but the device is
		// never asked to send any.
		BluetoothGattDescriptor d = c.getDescriptor(BLEUtils.CHAR_NOTIFICATION_UUID);
		if (d != null)
		{
			// Writing ENABLE_NOTIFICATION_VALUE asks the device itself to send notifications; the
			// local switch alone brings nothing. The write's result goes to onDescriptorWrite.
			d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			instance.mBluetoothGatt.writeDescriptor(d);
		}
	}

	/** Asks for the C1 version frame. */
	public static void getVersionInfo()
	{
		write(BLEUtils.CHAR_CIRLEINFO_UUID, CommandsBLE.createObtainVersionCommand());
	}

	/** Asks for the C2 settings frame. */
	public static void readSettingData()
	{
		write(BLEUtils.CHAR_CIRLEINFO_UUID, CommandsBLE.createDataSearchCommand());
	}

	/** Sends settings: 14 application bytes are framed first; an 18-byte frame goes as it is. */
	public static void setSettingData(byte[] data)
	{
		// The length alone decides whether the data is framed; data must not be null.
		write(BLEUtils.CHAR_CIRLEINFO_UUID, data.length == 18 ? data : CommandsBLE.getBlueDataFromAppData(data));
	}

	/** Reads the 9-byte LED state; the answer reaches onCharacteristicRead. */
	public static void getLedStatus()
	{
		BluetoothGattCharacteristic c = characteristic(BLEUtils.CHAR_LEDCOLOR__UUID);
		if (c != null)
			instance.mBluetoothGatt.readCharacteristic(c);
	}

	/** The LED frame of LEDFlashTypeActivity.getColorByte: R R G G B B 0 0 flash, colours 0 when off. */
	public static void setLedToYellow(String rrggbb, byte flash, boolean on)
	{
		write(BLEUtils.CHAR_LEDCOLOR__UUID, LEDFlashTypeActivity.getColorByte(rrggbb, flash, on));
	}

	/**
	 * The light's show/hide state: all nine bytes carry the colour's bytes in turn ("fdfdfd" hides
	 * the light, "fefefe" shows it); status 1 is shown, 0 hidden.
	 */
	public static void sendLEDStatus(String rrggbb, int status)
	{
		// Byte i repeats rgb[i % 3], so "ff8000" gives ff 80 00 ff 80 00 ff 80 00.
		byte[] rgb = rgb(rrggbb);
		byte[] value = new byte[9];
		for (int i = 0; i < value.length; i++)
			value[i] = rgb[i % 3];
		write(BLEUtils.CHAR_LEDCOLOR__UUID, value);
	}

	/**
	 * Needs at least six hex characters: a shorter string throws StringIndexOutOfBoundsException
	 * and a non-hex pair throws NumberFormatException. Each pair is parsed as 0 to 255 and then
	 * cast, so "ff" becomes the byte -1; anything after the sixth character is ignored.
	 */
	private static byte[] rgb(String rrggbb)
	{
		byte[] rgb = new byte[3];
		for (int i = 0; i < 3; i++)
			rgb[i] = (byte) Integer.parseInt(rrggbb.substring(i * 2, i * 2 + 2), 16);
		return rgb;
	}

	public static void printHexString(byte[] b)
	{
		BaseActivity.printHexString(b);
	}
}
