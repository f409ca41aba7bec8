/*
 * Holds a listener and a Handler that forwards posted location messages to it; activate starts the
 * Baidu path whatever type is passed.
 */
package com.zenbevel.cyclone.lbs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class LocationManager {

	/**
	 * amap_location 高德 baudu_location 百度 system_location 系统
	 */

	public static final String System_Location_Manager = "system_location";
	public static final String Amap_Location_Manager = "amap_location";
	public static final String Baidu_Location_Manager = "baudu_location";
	private LBSLocationListener mListener;
	private Context mContext;
	/**
	 * Created in a field initializer, so the Handler binds to the Looper of the thread that
	 * constructs this manager, and handleMessage runs on that thread.
	 */
	private MsgHandler mMsgHandler = new MsgHandler();
	private static final int MSG_LOCATION_OK = 1;
	private static final int MSG_LOCATION_POINT_OK = 2;

	public LocationManager(Context context, LBSLocationListener listener) {
		mContext = context;
		mListener = listener;
	}

	private void activateBaiduLocation() {

		
	}

	public void disableLocation() {
		
	}

	/**
	 * The type argument is not read; the call always goes to activateBaiduLocation.
	 */
	public void activate(String type) {
		
		activateBaiduLocation();
			
	}

	private class MsgHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Both message kinds are treated the same way, casting obj to LBSLocation; a message
			// is dropped when there is no listener or obj is null.
			switch (msg.what) {
			case MSG_LOCATION_OK:
				if (mListener != null) {
					if (msg.obj != null) {
						mListener.onLocationChanged((LBSLocation) msg.obj);
					}
				}
				break;
			case MSG_LOCATION_POINT_OK:
				if (mListener != null) {
					if (msg.obj != null) {
						mListener.onLocationChanged((LBSLocation) msg.obj);
					}
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	}

	/**
	 * Of these callbacks, only onLocationChanged is triggered by the handler shown here.
	 */
	public interface LBSLocationListener {
		public void onLocationChanged(LBSLocation location);

		public void onStatusChanged(String provider, int status, Bundle extras);

		public void onProviderEnabled(String provider);

		public void onProviderDisabled(String provider);
	}

}
