/*
 * Holds fixed Bluetooth LE UUIDs as package-private statics, assigned once in a static initializer
 * when the class loads; the service and two characteristics share every group except the first.
 */
package com.zenbevel.cyclone.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;

import java.util.UUID;

/**
 * 有关UUID，前四字节数据用来区别几种特征量，其余12个字节用来标记自己定义区域
 */
@SuppressLint("NewApi")
@TargetApi(18)
public class BLEUtils {
	// Service UUID
	static UUID SERVICE_UUID;
	// 圈子信息特征量
	static UUID CHAR_CIRLEINFO_UUID;
	// LED颜色特征量
	static UUID CHAR_LEDCOLOR__UUID;
	// 标记UUID
	static UUID CHAR_NOTIFICATION_UUID;
	static {
		// UUID.fromString throws IllegalArgumentException on a malformed string, which would make
		// loading this class fail.
		SERVICE_UUID = UUID.fromString("0F557A00-A37D-E411-BEDB-50ED7800A5A5");
		CHAR_CIRLEINFO_UUID = UUID
				.fromString("0F557A01-A37D-E411-BEDB-50ED7800A5A5");
		CHAR_LEDCOLOR__UUID = UUID
				.fromString("0F557A02-A37D-E411-BEDB-50ED7800A5A5");
		CHAR_NOTIFICATION_UUID = UUID
				.fromString("00002902-0000-1000-8000-00805f9b34fb");

	}
}
