/*
 * Lets the user choose an LED colour, a brightness and a flash mode, and sends each choice over
 * Bluetooth LE through BluetoothLeClass. The list data holds the circular menu's colour slots.
 * Slot 0 holds the active colour, and the whole list is saved to ConfKeyValue as a comma-joined
 * string. Each slot's colour-picker position is stored under its index as "x,y". Picker, menu and
 * on/off handlers rewrite slot 0 and currentColor, and changeColor(int, boolean) then scales that
 * colour by the brightness bar before sending it. The on/off state lives in ConfKeyValue and the
 * static isOpenLED, and most handlers return early while it is off.
 */
package com.zenbevel.cyclone.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbevel.cyclone.application.ConfKeyValue;
import com.zenbevel.cyclone.base.BaseActivity;
import com.zenbevel.cyclone.impl.IAdapterListener;
import com.zenbevel.cyclone.utils.BluetoothLeClass;
import com.zenbevel.cyclone.utils.SecurityModuleTools;
import com.zenbevel.cyclone.utils.StringUtil;
import com.zenbevel.cyclone.utils.ToastUtil;
import com.zenbevel.cyclone.widget.CircleView;
import com.zenbevel.cyclone.widget.ColorPicker;
import com.zenbevel.cyclone.widget.EcCircleMenuLayout;
import com.sellatec.cyclone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LEDSettingActivity extends BaseActivity implements
		IAdapterListener,EcCircleMenuLayout.OnMenuItemClickListener {
	/**
	 * Request code that onActivityResult matches against the flash-type screen's result.
	 */
	private static final int REQUEST_FLASH_TYPE=1001;
    private static UUID SERVICE_UUID=UUID.fromString("0F557A00-A37D-E411-BEDB-50ED7800A5A5");
    private static UUID CHAR_UUID=UUID.fromString("0F557A02-A37D-E411-BEDB-50ED7800A5A5");
	private LinearLayout linearlayout;
	private CircleView mcircle;
	private TextView brightnessText;
	private SeekBar brightnessSeek;
	private ColorPicker colorpicker;
	private String curColor;
	private Button rightBtn;
	private ImageView flashtypeImage;
	private ImageView restorebtn;
	private EcCircleMenuLayout circlelayout;
	/**
	 * Colour slots as hex strings without '#'. Index 0 is the active colour, and the picker
	 * position of index n is saved under key "n". Entries are passed to Color.parseColor("#"+...),
	 * so a malformed saved entry throws IllegalArgumentException.
	 */
	private List<String> data=new ArrayList<String>();
	private RelativeLayout circlecenter;
	/**
	 * Base colour at full brightness. The brightness listener does nothing while this is empty.
	 */
	private String currentColor="";
	/**
	 * Colour after brightness scaling; it is handed to the flash-type screen.
	 */
	private String progressColor="";
	
	/**
	 * Holds the bar's position only when the view is built and is not updated afterwards.
	 */
	private int currentProgress=0;
	private int currentIndex=-1;
	/**
	 * Flash mode sent with every colour. It comes from the launching intent, the last saved
	 * setting or the flash-type screen's result, and it is cast to byte when sent.
	 */
	private int flashType=0;
	/**
	 * Static, so every instance of this screen shares it. It mirrors ConfKeyValue's open flag,
	 * where "1" means on.
	 */
	public static boolean isOpenLED=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layoutId = R.layout.activity_ledsetting;
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * True once slot 0 has been filled for the on state. The on/off button restores the last
	 * setting only while this is false.
	 */
	private boolean isDefaultColor=false;
	/**
	 * Last chosen brightness. The picker treats 0 as unset and uses 10, which leaves the colour
	 * unscaled.
	 */
	private int curProgress=0;

	/**
	 * Runs 200 ms after initView and right after each menu tap. With the LED on, it moves the
	 * picker marker to slot 0's saved position, falling back to "279,240". With the LED off, it
	 * puts black in slot 0 and resets the marker, but does not save the list.
	 */
	private Handler mhand=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String open = ConfKeyValue.getIsOpenLED();
			if ("1".equals(open)) {
				String loc = ConfKeyValue.queryAppSet("0");
				if (StringUtil.isEmpty(loc)) {
					loc="279,240";
				}
				String[] l = loc.split(",");
				colorpicker.setDefaultColor(Float.valueOf(l[0]), Float.valueOf(l[1]));
			}
			else{
				data.remove(0);
				data.add(0, "000000");
				ConfKeyValue.saveAppSet("0", "279,240");
				colorpicker.setDefaultColor(Float.valueOf("279"), Float.valueOf("240"));
				int c=Color.parseColor("#"+"000000");
				mcircle.setColor(c);
			}
		};
	};
	
	/**
	 * Binds the views, loads the slots through initData, and restores the on or off state before
	 * attaching the picker listener. The "curcolor" extra is read as "hex:flashType". When the LED
	 * is on and the extra is present, its colour becomes slot 0 and the list is saved.
	 */
	private void initView() {

		linearlayout=(LinearLayout)findViewById(R.id.linlayout);
		brightnessText=(TextView)findViewById(R.id.text_brightness);
		brightnessSeek=(SeekBar)findViewById(R.id.seek_brightness);
		colorpicker=(ColorPicker)findViewById(R.id.piccolor);
		circlelayout=(EcCircleMenuLayout)findViewById(R.id.id_menulayout);
		
		circlecenter=(RelativeLayout)findViewById(R.id.ec_circle_menu_item_center);
		mcircle=(CircleView)findViewById(R.id.circleview);		
		rightBtn=(Button)findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(onClick);
		rightBtn.setText(R.string.setting_led_title_on);
		flashtypeImage=(ImageView)findViewById(R.id.flashtype);
		restorebtn=(ImageView)findViewById(R.id.restorebtn);
		initData();
		circlelayout.setMenuItemIconsAndTexts(data);
		circlelayout.setOnMenuItemClickListener(this);
		flashtypeImage.setOnClickListener(onClick);
		restorebtn.setOnClickListener(onClick);
		curColor=getIntent().getStringExtra("curcolor");
		
		brightnessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (!isOpenLED) {
                   return;
				}
				if (StringUtil.isEmpty(currentColor)) {
					return;
				}
				System.out.println("L: "+progress);
				// Zero would scale every channel to 0, so the bar is pushed back to 1. That
				// setProgress call re-enters this listener with 1.
				if (progress==0) {
					progress=1;
					brightnessSeek.setProgress(progress);
				}
				brightnessText.setText(String.valueOf(progress));
				curProgress=progress;
				// Saved so that turning the LED back on can reuse this brightness through
				// getColorProgress.
				ConfKeyValue.setColorProgress(String.valueOf(progress));
				changeColor(progress,true);
				System.out.println("K: "+currentProgress);
			}
		});
		// Read before any setProgress call, so this is the layout's starting value.
		currentProgress=brightnessSeek.getProgress();
		brightnessText.setText(String.valueOf(currentProgress));
		
		String open = ConfKeyValue.getIsOpenLED();
		if ("1".equals(open)) {
			isDefaultColor=true;
			rightBtn.setText(R.string.setting_led_title_on);
			isOpenLED=true;
			String type = ConfKeyValue.getLedType();
			// An empty value or "0" means no flash.
			if ("0".equals(type) || StringUtil.isEmpty(type)) {
				flashtypeImage.setBackgroundResource(R.drawable.flashoff);
			}
			else{
				flashtypeImage.setBackgroundResource(R.drawable.flashon);
			}
			if (!StringUtil.isEmpty(curColor)) {
				String[] colordata = curColor.split(":");
				// setProgress fires onProgressChanged when the value changes. isOpenLED is already
				// true here, so a brightness command may be sent.
				brightnessSeek.setProgress(10);
				data.remove(0);
				data.add(0, colordata[0]);
				ConfKeyValue.saveAppSet("0","279,240");
				// Joins the slots with commas and no trailing comma; for example, [ff0000, 00ff00]
				// gives "ff0000,00ff00". The same loop appears wherever the list is saved.
				StringBuffer sb=new StringBuffer();
				for (int i = 0; i < data.size(); i++) {
					String co = data.get(i);
					if (i == data.size()-1) {
						sb.append(co);
					}
					else{
						sb.append(co).append(",");
					}
				}
				// The extra needs a numeric second field after ':', or this line throws.
				flashType=Integer.parseInt(colordata[1]);
				if (flashType>0 ) {
					flashtypeImage.setBackgroundResource(R.drawable.flashon);
				}
				ConfKeyValue.setDefaultColor(sb.toString());
				LEDSettingActivity.this.currentColor = colordata[0];
				LEDSettingActivity.this.progressColor = colordata[0];
				// The brightness caps follow the new slot 0, as initData set them from the old one.
				int c=Color.parseColor("#"+colordata[0]);
				maxRed=Color.red(c);
				maxBlue=Color.blue(c);
				maxGreen=Color.green(c);
			}
		}
		else{
			isDefaultColor=false;
			isOpenLED=false;
			ConfKeyValue.setFlash("");
			flashtypeImage.setBackgroundResource(R.drawable.flashoff);
			rightBtn.setText(R.string.setting_led_title_off);
		}
		
		colorpicker.setOnColorChangedListennerD(new ColorPicker.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color, String hexStrColor, float x,
					float y) {
				// Picker changes are ignored while off, when the colour already sits in a slot,
				// and when it is "212421" or not six characters long.
				if (!isOpenLED) {
					return;
				}
				if (!data.contains(hexStrColor)) {
					if (!hexStrColor.equals("212421")&& hexStrColor.length()==6) {
						data.remove(0);
						data.add(0, hexStrColor);					
						// The marker position becomes slot 0's, so the handler and later slot
						// copies restore it.
						ConfKeyValue.saveAppSet("0", x+","+y);
						mcircle.setColor(color);
						System.out.println(x +" , "+y);
						StringBuffer sb=new StringBuffer();
						for (int i = 0; i < data.size(); i++) {
							String co = data.get(i);
							if (i == data.size()-1) {
								sb.append(co);
							}
							else{
								sb.append(co).append(",");
							}
						}
						ConfKeyValue.setDefaultColor(sb.toString());
						System.out.println("Color: "+x+" "+y);
						currentColor=hexStrColor;
						// For example, picking ff4200 before touching the bar uses 10, so
						// changeColor sends ff4200 unscaled.
						if (curProgress==0){
							curProgress=10;
						}
						// The caps must follow the new colour before changeColor runs, because it
						// limits each channel to them.
						int c=Color.parseColor("#"+currentColor);
						maxRed=Color.red(c);
						maxBlue=Color.blue(c);
						maxGreen=Color.green(c);
						ConfKeyValue.setColorProgress(String.valueOf(curProgress));
						changeColor(curProgress,true);
					}
					else{
                      return;
					}
				}
			}
		});
		colorpicker.setFocusable(false);
		// After 200 ms the handler places the picker marker, or blacks out slot 0 when the LED is
		// off.
		mhand.sendEmptyMessageDelayed(0, 200);
	}

	
	@Override
	public void onAlertOk(int nFlag) {
		super.onAlertOk(nFlag);
		switch (nFlag) {
		case 17:
			ConfKeyValue.setDefaultColor("");
			initData();
			ConfKeyValue.saveAppSet("0", "279,240");
			colorpicker.setDefaultColor(Float.valueOf("279"), Float.valueOf("240"));
			if (circlelayout!=null) {
				circlelayout.setFreshView(data);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAlertCancel(int nFlag) {
		super.onAlertCancel(nFlag);
	}
	
	/**
	 * Per-channel ceilings taken from the base colour. changeColor(int, boolean) never sends a
	 * channel above them, so a brightness above 10 cannot exceed the base colour.
	 */
	private int maxRed=0;
	private int maxGreen=0;
	private int maxBlue=0;
	
	View.OnClickListener onClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId()) {
			// open is read before toggling, so the restore block below runs only when switching
			// from off to on.
			case R.id.rightBtn:
			{
			    String open = ConfKeyValue.getIsOpenLED();
				if ("1".equals(open)) {
					rightBtn.setText(R.string.setting_led_title_off);
					currentIndex=-1;
					// Turning off sends black with flash 0 and on=false through closeLED, and
					// stores black in slot 0 of the saved list.
					ConfKeyValue.setIsOpenLed("0");
					ConfKeyValue.setFlash("");
					closeLED();
					isOpenLED=false;
					flashtypeImage.setBackgroundResource(R.drawable.flashoff);
					isDefaultColor=false;
					data.remove(0);
					data.add(0, "000000");
					ConfKeyValue.saveAppSet("0", "279,240");
					colorpicker.setDefaultColor(Float.valueOf("279"), Float.valueOf("240"));
					int c=Color.parseColor("#"+"000000");
					mcircle.setColor(c);
					StringBuffer sb=new StringBuffer();
					for (int i = 0; i < data.size(); i++) {
						String co = data.get(i);
						if (i == data.size()-1) {
							sb.append(co);
						}
						else{
							sb.append(co).append(",");
						}
					}
					ConfKeyValue.setDefaultColor(sb.toString());
				}
				else{
					rightBtn.setText(R.string.setting_led_title_on);
					ConfKeyValue.setIsOpenLed("1");
					isOpenLED=true;
				}
				// Restores the last setting, saved as "hex:flash:on", and replaces black with
				// white. Only a three-part value sets the flash mode, colour, caps and brightness
				// (the saved brightness, or 10). Any other value changes slot 0 but sends nothing.
				// With no last setting, full white is sent.
				if (!isDefaultColor && !"1".equals(open)) {
					isDefaultColor=true;
					String lastcolor = ConfKeyValue.getLastLedSet();
					if (!StringUtil.isEmpty(lastcolor)) {
						String[] str = lastcolor.split(":");
						String colorp = ConfKeyValue.getColorProgress();
						if (StringUtil.isEmpty(colorp)) {
							colorp="10";
						}
						data.remove(0);
						if ("000000".equals(str[0])) {
							data.add(0, "ffffff");
						}
						else{
							data.add(0, str[0]);
						}
						int progr = Integer.parseInt(colorp);
						if (str.length==3) {
							if (str[2].equals("1")) {
								
							}
							int t = Integer.parseInt(str[1]);
							flashType=t;
							if (t==0) {
								flashtypeImage.setBackgroundResource(R.drawable.flashoff);
							}
							else{
								flashtypeImage.setBackgroundResource(R.drawable.flashon);
							}
							if ("000000".equals(str[0])) {
								currentColor="ffffff";
							}
							else{
								currentColor=str[0];
							}
							int c=Color.parseColor("#"+currentColor);
							maxRed=Color.red(c);
							maxBlue=Color.blue(c);
							maxGreen=Color.green(c);
							mcircle.setColor(c);
							changeColor(progr,true);
							// setProgress may fire the listener as well, which sends the same
							// scaled colour again.
							brightnessSeek.setProgress(progr);
						}
					}
					else{
						// Runs before slot 0 is replaced. changeColor sets currentColor to white
						// and may send twice: once itself and once through the listener fired by
						// setProgress(10).
						changeColor("ffffff");
						data.remove(0);
						data.add(0, "ffffff");
						int c=Color.parseColor("#"+"ffffff");
						mcircle.setColor(c);
					}
					
					// Moves the marker to slot 0's saved position, or to "279,240" when none is
					// saved.
					String loc = ConfKeyValue.queryAppSet("0");
					if (StringUtil.isEmpty(loc)) {
						loc="279,240";
					}
					String[] l = loc.split(",");
					colorpicker.setDefaultColor(Float.valueOf(l[0]), Float.valueOf(l[1]));
					StringBuffer sb=new StringBuffer();
					for (int i = 0; i < data.size(); i++) {
						String co = data.get(i);
						if (i == data.size()-1) {
							sb.append(co);
						}
						else{
							sb.append(co).append(",");
						}
					}
					ConfKeyValue.setDefaultColor(sb.toString());
				}
			 }
				break;
			case R.id.flashtype:
				// The flash type can only change while on; the chosen mode arrives in
				// onActivityResult.
				if (isOpenLED) {
					Intent st=new Intent(LEDSettingActivity.this,LEDFlashTypeActivity.class);
					st.putExtra("currentColor", currentColor);
					st.putExtra("progressColor", progressColor);
					st.putExtra("colortype", flashType);
					startActivityForResult(st, REQUEST_FLASH_TYPE);
				}
				break;
			case R.id.restorebtn:
				if (isOpenLED) {
					onAlertDlg(getString(R.string.alert_content_init), 17);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends a colour unscaled and resets the bar to 10. It sends only when SecurityModuleTools
	 * reports connected and authenticated; otherwise it just shows a toast. Black is never stored
	 * as the last setting, so turning on never restores an off state.
	 */
	private void changeColor(String color){
		if (!isOpenLED) {
			return;
		}
			currentColor=color;
			progressColor=color;
			int c=Color.parseColor("#"+currentColor);
			maxRed=Color.red(c);
			maxBlue=Color.blue(c);
			maxGreen=Color.green(c);
			brightnessSeek.setProgress(10);
			if (!SecurityModuleTools.mConnected) {
				ToastUtil.showToast(this, "not connected");
			}
			else{
				if (!SecurityModuleTools.mAuthenticated) {
					ToastUtil.showToast(this, "not authenticated");
				}
				else{
					String on = "1"; 
					String data = color+":"+(byte)flashType+":"+on;
					if (!"000000".equals(color)) {
						ConfKeyValue.setLastLedSet(data);
					}
					BluetoothLeClass.setLedToYellow(color, (byte)flashType,true);
				}
			}
	}
	
	private void closeLED(){
		BluetoothLeClass.setLedToYellow("000000", (byte)0,false);
	}
	
	
	/**
	 * Scales a channel by change/10 and truncates; for example, 255 at change 5 gives 127.
	 */
	private int scale(int color, int change){
		float f = ((float)change/10);
		return (int)(color*f);
	}
	
	/**
	 * Scales currentColor by change/10, clamps each channel to 0–255 and then to the caps, and
	 * sends the result as two hex digits per channel. Example: ff4200 at 5 gives red 127 (7f),
	 * green 33 (21) and blue 0, so "7f2100" is sent. The saved last setting keeps the unscaled
	 * colour. Unlike the String overload, this method sends without checking the connection flags.
	 */
	private void changeColor(int change,boolean on){
			int color=Color.parseColor("#"+currentColor);
			int red=Color.red(color);
			int blue=Color.blue(color);
			int green=Color.green(color);
			
			System.out.println("=====");
			red = scale(red,change);
			blue = scale(blue,change);
			green = scale(green,change);
			System.out.println(red+" "+blue+" "+green);
			if (red>255) {
				red=255;
			}
			else if (red<0) {
				red=0;
			}
			if (blue>255) {
				blue=255;
			}
			else if(blue<0){
				blue=0;
			}
			if (green>255) {
				green=255;
			}
			else if (green<0) {
				green=0;
			}
			
			if (red>maxRed) {
				red=maxRed;
			}
			if (green>maxGreen) {
				green=maxGreen;
			}
			if (blue>maxBlue) {
				blue=maxBlue;
			}
			
			// toHexString returns a single character for values under 16, so a '0' is prefixed to
			// keep six digits in total.
			String rupStr = Integer.toHexString(red);
			if (rupStr.length() == 1) {
				rupStr = "0" + rupStr;
			} 
			String gupStr = Integer.toHexString(green);
			if (gupStr.length() == 1) {
				gupStr = "0" + gupStr;
			} 
			String bupStr = Integer.toHexString(blue);
			if (bupStr.length() == 1) {
				bupStr = "0" + bupStr;
			} 
			 String colorUpStr = rupStr+gupStr+bupStr;
			progressColor=colorUpStr;
			String s = "";
			if (on) {
				s="1";
			}else {
				s="0";
			}
			String data = currentColor+":"+(byte)flashType+":"+s;
			if (!"000000".equals(currentColor)) {
				ConfKeyValue.setLastLedSet(data);
			}
			BluetoothLeClass.setLedToYellow(colorUpStr, (byte)flashType,on);
	}
	/**
	 * Loads the slots from the saved comma list, or writes nine defaults and their picker
	 * positions when nothing is saved. Slot 0 then sets currentColor and the caps. A saved list is
	 * appended to whatever data already holds.
	 */
	private void initData() {
		String str = ConfKeyValue.getDefaultColor();
		if (StringUtil.isEmpty(str)) {
			data.clear();
			data.add("ffffff");
			data.add("ff0000");
			data.add("ff4200");
			data.add("ffff00");
			data.add("00ff00");
			data.add("00ffff");
			data.add("0000ff");
			data.add("800080");
			data.add("ffffff");		
			initColorLocation();
		}
		else{
			String[] color = str.split(",");
            for (int i = 0; i < color.length; i++) {
				data.add(color[i]);
			}
		}
		if (data.size()>0) {
			currentColor=data.get(0);
			int c=Color.parseColor("#"+currentColor);
			maxRed=Color.red(c);
			maxBlue=Color.blue(c);
			maxGreen=Color.green(c);
		}
	}
	
	/**
	 * Seeds the saved "x,y" picker position of each of the nine default slots, keyed by slot
	 * index.
	 */
	private void initColorLocation(){
		ConfKeyValue.saveAppSet("0","309,338");
		ConfKeyValue.saveAppSet("1","282,18");
		ConfKeyValue.saveAppSet("2","207,45");
		ConfKeyValue.saveAppSet("3","119,154");	
		ConfKeyValue.saveAppSet("4","55,275");	
		ConfKeyValue.saveAppSet("5","321,507");	
		ConfKeyValue.saveAppSet("6", "408,433");
		ConfKeyValue.saveAppSet("7", "575,216");
		ConfKeyValue.saveAppSet("8", "308,345");
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent!=null) {
			switch (requestCode) {
			case REQUEST_FLASH_TYPE:
				String data = intent.getStringExtra("data");
				flashType = intent.getIntExtra("type", 0);
				if ("0".equals(data)) {
					flashtypeImage.setBackgroundResource(R.drawable.flashoff);
				}
				else{
					flashtypeImage.setBackgroundResource(R.drawable.flashon);
				}
				break;

			default:
				break;
			}
		}
	}

	
	@Override
	protected void initTitle() { 
		super.initTitle();
		TextView text=(TextView)findViewById(R.id.title_text);
		text.setText(getResources().getString(R.string.ledlight_label));
	}

	@Override
	public void onItemClick(int position) {
		if (!isOpenLED) {
         	return;
		}
		if (position==0) {
			return;
		}
		String color = data.get(position);
		if (StringUtil.isEmpty(color)) {
			return;
		}
		String loc = ConfKeyValue.queryAppSet(String.valueOf(position));
		ConfKeyValue.saveAppSet("0", loc);
		data.remove(0);
		data.add(0, color);
		mhand.sendEmptyMessage(0);
		currentColor=color;
		int c=Color.parseColor("#"+currentColor);
		maxRed=Color.red(c);
		maxBlue=Color.blue(c);
		maxGreen=Color.green(c);
		progressColor=color;
		brightnessSeek.setProgress(10);
		curProgress=10;
		if (!SecurityModuleTools.mConnected) {
			ToastUtil.showToast(this, "not connected");
		}
		else{
			if (!SecurityModuleTools.mAuthenticated) {
				ToastUtil.showToast(this, "not authenticated");
			}
			else{
				System.out.println(color);
				String on = "1"; 
				String data = color+":"+(byte)flashType+":"+on;
				if (!"000000".equals(color)) {
					ConfKeyValue.setLastLedSet(data);
				}
				BluetoothLeClass.setLedToYellow(color, (byte)flashType,true);
			}
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Prints bytes as uppercase two-digit hex, each followed by a comma; for example, {10, -1}
	 * prints "0A,FF,".
	 */
	public static void printHexString( byte[] b) { 
		   for (int i = 0; i < b.length; i++) { 
		     String hex = Integer.toHexString(b[i] & 0xFF); 
		     if (hex.length() == 1) { 
		       hex = '0' + hex; 
		     } 
		     System.out.print(hex.toUpperCase() + ",");
		   } 
		   System.out.println("");
	} 

	@Override
	public void onItemDeleteClick(int position) {
		if (position==0) {
			return;
		}
		String color = data.get(0);
		if (StringUtil.isEmpty(color)) {
			return;
		}
		data.remove(position);
		data.add(position, color);
		String loc = ConfKeyValue.queryAppSet("0");
		ConfKeyValue.saveAppSet(String.valueOf(position), loc);
		StringBuffer sb=new StringBuffer();
		for (int i = 0; i < data.size(); i++) {
			String co = data.get(i);
			if (i == data.size()-1) {
				sb.append(co);
			}
			else{
				sb.append(co).append(",");
			}
		}
		ConfKeyValue.setDefaultColor(sb.toString());
	}
	
	@Override
	public void onItemPair(int position) {
		
	}

	@Override
	public void onItemEdit(int position) {
		
	}

	@Override
	public void itemClick(View view, int position) {
		if (!isOpenLED) {
			return;
		}
		String color = data.get(position);
		if (StringUtil.isEmpty(color)) {
			return;
		}
		String loc = ConfKeyValue.queryAppSet(String.valueOf(position));
		ConfKeyValue.saveAppSet("0", loc);
		data.remove(0);
		data.add(0, color);
		mhand.sendEmptyMessage(0);
		currentColor=color;
		int c=Color.parseColor("#"+currentColor);
		maxRed=Color.red(c);
		maxBlue=Color.blue(c);
		maxGreen=Color.green(c);
		mcircle.setColor(c);
		progressColor=color;
		brightnessSeek.setProgress(10);
		if (!SecurityModuleTools.mConnected) {
			ToastUtil.showToast(this, "not connected");
		}
		else{
			if (!SecurityModuleTools.mAuthenticated) {
				ToastUtil.showToast(this, "not authenticated");
			}
			else{
				System.out.println(color);
				String on = "1";
				String data = color+":"+flashType+":"+on;
				if (!"000000".equals(color)) {
					ConfKeyValue.setLastLedSet(data);
				}
				BluetoothLeClass.setLedToYellow(color, (byte)flashType,true);
			}
		}
	}

	@Override
	public void itemCenterClick(View view) {
		
	}

	@Override
	public void itemLongClick(View view, int position) {
		if (!isOpenLED) {
			return;
		}
		if (position==0) {
			return;
		}
		String color = data.get(0);
		if (StringUtil.isEmpty(color)) {
			return;
		}
		data.remove(position);
		data.add(position, color);
		String loc = ConfKeyValue.queryAppSet("0");
		ConfKeyValue.saveAppSet(String.valueOf(position), loc);
		if (circlelayout!=null) {
			circlelayout.setFreshView(data);
		}
		StringBuffer sb=new StringBuffer();
		for (int i = 0; i < data.size(); i++) {
			String co = data.get(i);
			if (i == data.size()-1) {
				sb.append(co);
			}
			else{
				sb.append(co).append(",");
			}
		}
		ConfKeyValue.setDefaultColor(sb.toString());
	}
}
