/*
 * Screen for choosing an LED flash pattern from nine radio buttons. Intent extras give a starting
 * colour, the colour to send, and a fallback pattern index. Each selection stores the choice
 * through ConfKeyValue and sends the colour with that pattern through BluetoothLeClass straight
 * away. Leaving by the title's left button or the back key returns the chosen index as the
 * activity result. getColorByte builds a nine-byte colour-and-flash payload.
 */
package com.zenbevel.cyclone.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenbevel.cyclone.application.ConfKeyValue;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.utils.BluetoothLeClass;
import com.zenbevel.cyclone.utils.StringUtil;
import com.sellatec.cyclone.R;

import java.util.UUID;

@TargetApi(18)
public class LEDFlashTypeActivity extends BaseActivity{
	private RadioGroup radiogroup;
	private CheckBox open;
	/**
	 * Zero-based pattern index as a string, "0" to "8". The radio listener sets it, and it is
	 * returned unchanged as the "data" extra.
	 */
	private String currentIndex="0";//当前item
	private String currentColor="";
	private static UUID SERVICE_UUID = UUID.fromString("0F557A00-A37D-E411-BEDB-50ED7800A5A5");
	private static UUID CHAR_UUID = UUID.fromString("0F557A02-A37D-E411-BEDB-50ED7800A5A5");
	private int colortype=0;
	private String initColor="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.layoutId=R.layout.activity_ledtype;
		super.onCreate(savedInstanceState);
		this.initColor=this.getIntent().getStringExtra("currentColor");
		this.currentColor=this.getIntent().getStringExtra("progressColor");
		this.colortype=this.getIntent().getIntExtra("colortype", 0);
		// A missing progressColor becomes "000000". That value also stops the listener from saving
		// the last LED setting.
		if(StringUtil.isEmpty(this.currentColor)){
			this.currentColor="000000";
		}
		// initView runs after the extras are read because checking a radio button there fires the
		// listener, which reads currentColor and initColor.
		initView();
	}
	@Override
	protected void initTitle() {
		super.initTitle();
		TextView v = (TextView)findViewById(R.id.title_text);
		v.setText(getResources().getString(R.string.ledtype_label));
		Button mleftbtn=(Button)this.findViewById(R.id.leftBtn);
		mleftbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent re= new Intent();
				// Only indexes 0 to 3 are sent as the integer "type", and indexes 4 to 8 report
				// type 0. "data" always carries the raw index string: index "6" gives type 0 and
				// data "6".
				if ("0".equals(currentIndex)
						|| "1".equals(currentIndex)
						|| "2".equals(currentIndex)
						|| "3".equals(currentIndex)) {
					re.putExtra("type", Integer
							.parseInt(currentIndex));
				}else{
					re.putExtra("type", 0);
				}
				re.putExtra("data",currentIndex);
				LEDFlashTypeActivity.this.setResult(RESULT_OK, re);
				LEDFlashTypeActivity.this.finish();
			}});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Same result as the title's left button. Other keys skip this block, and the method
			// returns false either way.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent re= new Intent();
				if ("0".equals(currentIndex)
						|| "1".equals(currentIndex)
						|| "2".equals(currentIndex)
						|| "3".equals(currentIndex)) {
					re.putExtra("type", Integer
							.parseInt(currentIndex));
				}else{
					re.putExtra("type", 0);
				}
				re.putExtra("data",currentIndex);
				LEDFlashTypeActivity.this.setResult(RESULT_OK, re);
				LEDFlashTypeActivity.this.finish();
			}
		return false;
	}

	/*
	 * 初始化ui控件
	 */
	private void initView() {
		radiogroup = (RadioGroup) this.findViewById(R.id.radiogroup);
		open = (CheckBox) this.findViewById(R.id.check_open);
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_1:
					currentIndex="0";
					break;
				case R.id.radio_2:
					currentIndex="1";
					break;
				case R.id.radio_3:
					currentIndex="2";
					break;
				case R.id.radio_4:
					currentIndex="3";
					break;
				case R.id.radio_5:
					currentIndex="4" ;
					break;
				case R.id.radio_6:
					currentIndex="5" ;
					break;
				case R.id.radio_7:
					currentIndex="6" ;
					break;
				case R.id.radio_8:
					currentIndex="7" ;
					break;
				case R.id.radio_9:
					currentIndex="8" ;
					break;
				default:
					break;
				}
				// The value stored is the checked view's resource id, not the pattern index.
				// initView later passes it straight back to radiogroup.check.
				ConfKeyValue.setFlash(String.valueOf(checkedId));
				ConfKeyValue.setLedType(currentIndex);
				String on = "1";
				// Saved form is initColor, pattern index and "1" joined by colons. For example,
				// initColor "FF0000" with index 2 gives "FF0000:2:1".
				String ledstr = initColor+":"+ (byte) (Integer.parseInt(currentIndex))+":"+on;
				if(!"000000".equals(currentColor))
				ConfKeyValue.setLastLedSet(ledstr);
				// Sends the progress colour, not initColor, with the pattern and an on flag. This
				// runs on every selection, including the one made during initView.
				BluetoothLeClass.setLedToYellow(currentColor, (byte) (Integer.parseInt(currentIndex)), true);
			}
		});
		// A saved flash id takes priority over the colortype extra. Otherwise colortype 0 to 8
		// checks radio_1 to radio_9, and any other value checks radio_1.
		String flashValue=ConfKeyValue.getFlash();
		if(!StringUtil.isEmpty(flashValue)){
			radiogroup.check(Integer.parseInt(flashValue));
		}else{
			 switch (colortype) {
				case 0:
					radiogroup.check(R.id.radio_1);
					break;
				case 1:
					radiogroup.check(R.id.radio_2);
					break;
				case 2:
					radiogroup.check(R.id.radio_3);
					break;
				case 3:
					radiogroup.check(R.id.radio_4);
					break;
				case 4:
					radiogroup.check(R.id.radio_5);
					break;
				case 5:
					radiogroup.check(R.id.radio_6);
					break;
				case 6:
					radiogroup.check(R.id.radio_7);
					break;
				case 7:
					radiogroup.check(R.id.radio_8);
					break;
				case 8:
					radiogroup.check(R.id.radio_9);
					break;
				default:
					radiogroup.check(R.id.radio_1);
					break;
				}
		}

	}
	/**
	 * 生成发给硬件的颜色数据
	 * 
	 * @param rrggbb
	 *            ：颜色
	 * @param flash
	 *            ：闪法
	 * @param on
	 *            ：打开或关闭
	 */
	public static byte[] getColorByte(String rrggbb, byte flash, boolean on) {
		// rrggbb gets a "#" prefix before Color.parseColor, so it is expected to be six hex
		// digits. Each channel byte is written twice, then two zero bytes and the flash byte
		// follow: "1A2B3C" with flash 2 gives 1A 1A 2B 2B 3C 3C 00 00 02.
		int colorint;
		byte[] value = new byte[9];
		colorint = Color.parseColor("#" + rrggbb);
		byte red =(byte) ((colorint & 0x00FF0000) >> 16);
	    byte green = (byte) ((colorint & 0x0000FF00) >> 8);
	    byte blue = (byte) ((colorint & 0x000000FF));
	    if(red<0){
	    	red+=256;
	    }
	    if(green<0){
	    	green+=256;
	    }
	    if(blue<0){
	    	blue+=256;
	    }
		byte[] tmpColor = new byte[] { red, red, green,
				green, blue, blue };
		
		// When off, only the six colour bytes are zeroed; the flash byte at index 8 is still sent.
		if (!on) {
			for (int i = 0; i < tmpColor.length; i++) {
				tmpColor[i] = 0x00;
			}
		}
		System.arraycopy(tmpColor, 0, value, 0, 6);
		value[6] = 0x00;
		value[7] = 0x00;
		value[8] = flash;
		printHexString(value);
		return value;
	}

	
	
}
