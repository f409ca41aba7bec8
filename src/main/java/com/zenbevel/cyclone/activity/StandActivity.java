/*
 * Runs the calibration as a two-tap exchange. Start and End each set nWait and ask for a count.
 * The next distance counter from either link, a BLE notification or a classic live-data frame,
 * lands in onCount on the UI thread. onCount stores the start count, or at the end works out KEY
 * from the difference and saves it, then clears nWait so later frames are ignored. The BLE
 * listener is registered only when a BLE link is up at creation.
 */
package com.zenbevel.cyclone.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.application.MyApplication;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.base.Commands;
import com.zenbevel.cyclone.base.CommandsBLE;
import com.zenbevel.cyclone.struts.CommandType;
import com.zenbevel.cyclone.utils.BluetoothLeClass;
import com.sellatec.cyclone.R;

/**
 * 车辆标定: sets KEY (AppConfig.getStandValue()), the divisor of speed and distance in every live
 * frame. Shows the current value, restores the default, and calibrates: the controller's distance
 * counter (live frame bytes 6..8) is taken at the start and at the end of a ride over the distance
 * stand_value_explain states, and KEY becomes the value for which the dashboard's
 * distance / (KEY * 1000.0) gives that distance.
 */
public class StandActivity extends BaseActivity implements View.OnClickListener {

	/** The length of the calibration ride in km, as stand_value_explain states it. */
	private static final double STAND_DISTANCE_KM = 1.0;

	private Button vBtnStand;
	private View vDetail;
	private TextView vTextStart;
	private TextView vTextEnd;
	private TextView vTextResult;

	// The count the next live frame gives: 1 the start count, 2 the end count, 0 none.
	private int nWait = 0;
	/**
	 * -1 means no start count has been taken yet, and onCount rejects that as a failed
	 * calibration.
	 */
	private int nStartCount = -1;

	/**
	 * Only change notifications are handled; read and write callbacks do nothing.
	 */
	BluetoothLeClass.OnDataAvailableListener onDataListener = new BluetoothLeClass.OnDataAvailableListener() {

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
										 BluetoothGattCharacteristic characteristic, int status) {

		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
											BluetoothGattCharacteristic characteristic) {
			byte[] c = CommandsBLE.getAppDataFromBlueData(characteristic.getValue());
			// Only live frames (0xC0) carry the distance counter.
			if (c[0] == (byte) 0xC0) {
				// Bytes 6..8 form a big-endian 24-bit counter, so 0x00 0x12 0x34 gives 4660; the
				// masks stop negative bytes from sign-extending.
				final int nCount = ((c[6] & 0xFF) << 16) + ((c[7] & 0xFF) << 8) + (c[8] & 0xFF);
				// GATT callbacks do not run on the UI thread, so the view updates in onCount are
				// posted to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onCount(nCount);
					}
				});
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
										  BluetoothGattCharacteristic characteristic) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.activity_stand;
		super.onCreate(savedInstanceState);

		vBtnStand = (Button) findViewById(R.id.stand_btn_stand);
		vDetail = findViewById(R.id.stand_detail_layout);
		vTextStart = (TextView) findViewById(R.id.stand_value_start);
		vTextEnd = (TextView) findViewById(R.id.stand_value_end);
		vTextResult = (TextView) findViewById(R.id.stand_value_result);
		((TextView) findViewById(R.id.stand_value_default)).setText(String
				.valueOf(AppConfig.DEFAULT_STAND_VALUE));

		vBtnStand.setOnClickListener(this);
		findViewById(R.id.stand_btn_default).setOnClickListener(this);
		findViewById(R.id.stand_btn_start).setOnClickListener(this);
		findViewById(R.id.stand_btn_end).setOnClickListener(this);
		showStandValue();

		if (MyApplication.isBLEConnection) {
			// Without a BLE link at creation, counts arrive only through receiverBLEDataSearch
			// from the classic link.
			BluetoothLeClass.newInstance(this).setOnDataAvailableListener(onDataListener);
		}
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		((TextView) findViewById(R.id.title_text)).setText(R.string.title_stand);
	}

	private void showStandValue() {
		vBtnStand.setText(String.valueOf(AppConfig.getStandValue()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.stand_btn_stand:
				// Each tap flips the calibration panel between shown and gone.
				vDetail.setVisibility(vDetail.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
				break;
			case R.id.stand_btn_default:
				new AlertDialog.Builder(this)
						.setTitle(R.string.alert_dlg_set_stand)
						.setMessage(R.string.string_stand_dlg_default)
						.setPositiveButton(R.string.alert_btn_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Only the OK button resets KEY; cancel has a null
										// listener and just closes the dialog.
										AppConfig.setStandValue(AppConfig.DEFAULT_STAND_VALUE);
										showStandValue();
									}
								})
						.setNegativeButton(R.string.alert_btn_cancel, null).show();
				break;
			case R.id.stand_btn_start:
				// A second Start before End replaces the start count with the next frame's count.
				nWait = 1;
				vTextStart.setText(R.string.string_stand_data_geting);
				requestCount();
				break;
			case R.id.stand_btn_end:
				// End before any Start leaves nStartCount at -1, so onCount reports an error.
				nWait = 2;
				vTextEnd.setText(R.string.string_stand_data_geting);
				requestCount();
				break;
		}
	}

	/**
	 * On the classic link a live frame is asked for; over BLE the controller sends them anyway.
	 */
	private void requestCount() {
		if (!MyApplication.isBLEConnection) {
			blueToothLink.sendMessageHandle(CommandType.Command_Mode_Search,
					Commands.createDataSearchCommand());
		}
	}

	/**
	 * 经典蓝牙的实时数据
	 */
	@Override
	public String receiverBLEDataSearch(int[] data) {
		// Only 16-value frames are used, and values 6..8 are read as a 24-bit count: 0, 18, 52
		// gives 4660.
		if (data.length == 16) {
			onCount(data[6] * 65536 + data[7] * 256 + data[8]);
		}
		return "";
	}

	/**
	 * Takes the distance counter of a live frame as the start or end count. With the end count
	 * the new KEY is stored, unless the counts make no sense.
	 */
	private void onCount(int nCount) {
		// Frames that arrive while nWait is 0 fall through and change nothing.
		if (nWait == 1) {
			nStartCount = nCount;
			vTextStart.setText(String.valueOf(nCount));
		} else if (nWait == 2) {
			vTextEnd.setText(String.valueOf(nCount));
			// With STAND_DISTANCE_KM at 1, a start of 10000 and an end of 140000 give round(130000
			// / 1000.0) = 130.
			int nKey = (int) Math.round((nCount - nStartCount) / (1000.0 * STAND_DISTANCE_KM));
			// The end count must be above a real start count and KEY must fall within 1..255;
			// otherwise the stored KEY stays as it was.
			if (nStartCount < 0 || nCount <= nStartCount || nKey < 1 || nKey > 255) {
				vTextResult.setText("");
				Toast.makeText(this, R.string.toast_set_stand_error, Toast.LENGTH_SHORT).show();
			} else {
				AppConfig.setStandValue(nKey);
				vTextResult.setText(String.valueOf(nKey));
				showStandValue();
			}
		}
		// Cleared after every frame, so only the first frame after a tap counts.
		nWait = 0;
	}
}
