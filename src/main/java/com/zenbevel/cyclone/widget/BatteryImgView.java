/*
 * A battery icon view that blinks between a warning background and an empty background while a
 * warning is active. startWarn starts a Timer thread that flips isChange every 500 ms and posts
 * the new state to a Handler. The Handler runs on the thread that built the view and swaps the
 * background drawable. stopWarn cancels the timer, drops queued ticks and resets the empty icon;
 * detaching the view from its window calls it too.
 */
package com.zenbevel.cyclone.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sellatec.cyclone.R;

import java.util.Timer;
import java.util.TimerTask;

public class BatteryImgView extends ImageView {
	public BatteryImgView(Context context) {
		super(context);
		initView(context);
	}

	public BatteryImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BatteryImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private Context mContext;
	/**
	 * 定时器
	 */
	private Timer timer;
	/**
	 * Handler
	 */
	private Handler handler;
	/**
	 * 是否变红
	 */
	private boolean isChange;
	
	private void initView(Context context) {
		this.mContext = context;
		if(handler==null){
			 // The Handler is created without a Looper, so it binds to the thread that constructs
			 // the view, normally the UI thread. That lets it change the background, which the
			 // timer thread cannot do.
			 handler = new Handler(){
				public void dispatchMessage(android.os.Message msg) {
					boolean state = (Boolean) msg.obj;
					if(state){
						setBackgroundResource(R.drawable.icon_battery_warn);
					}else{
						setBackgroundResource(R.drawable.icon_battery_null);
					}
				};
			 };
			 isChange = false;
		}
	}
	
	/**
	 * 开始警告
	 */
	public void startWarn(){
		if(timer==null){
			timer = new Timer();
			TimerTask tk = new TimerTask() {
				@Override
				public void run() {
					// The first tick, after 1 ms, sets the flag to true, so the blink starts on
					// the warning icon.
					isChange = isChange?false:true;
					Message msg = new Message();
					msg.obj = isChange ;
					handler.sendMessage(msg);
				}
			};
			// A second call while the timer exists does nothing, so only one timer thread runs at
			// a time.
			timer.schedule(tk, 1, 500);
		}
	}
	
	
	/**
	 * 结束警告
	 */
	public void stopWarn(){
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		// A tick posted just before the cancel would set the warning background again.
		handler.removeCallbacksAndMessages(null);
		// Sets the empty icon whatever state the last tick left, so the view always ends in the
		// idle state.
		setBackgroundResource(R.drawable.icon_battery_null);
	}
	
	/**
	 * A view taken off its window stops warning, so the timer thread does not keep it alive.
	 */
	@Override
	protected void onDetachedFromWindow() {
		stopWarn();
		super.onDetachedFromWindow();
	}
	
}
