/*
 * Turns a reply, already converted to unsigned ints, into 18 DeviceSetInfo entries, one per
 * setting. receiveBLEData accepts only 14-value arrays and receiverBLEDataContent only 16-value
 * arrays; any other length gives an empty list. Both pass accepted data to initData, which reads
 * values 1 to 10 as setting values, rescaling some of them. It treats values 12 and 13 as flag
 * bytes whose bits set the on/off states.
 */
package com.zenbevel.cyclone.base;

import com.zenbevel.cyclone.struts.DeviceSetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 处理从硬件返回的数据
 *
 */
public class Response {
	
	/**
	 * 接收来自蓝牙设备返回的数据，入参为设备返回的PIN脚明文消息
	 * @param data 16进制型的数组，以数组的形式存在的PIN脚消息
	 * @return 参数明细的列表
	 */
	public List<DeviceSetInfo> receiveBLEData(int[] data){
		List<DeviceSetInfo> retList = new ArrayList<DeviceSetInfo>();
		retList.clear();
		if(data.length == 14){
			retList.addAll(initData(data));
		}
		return retList;
	}
	
	/**
	 * 转换参数为设备能识别的列表
	 * @param data   原始的字节型数组
	 * @return 设备能看的懂的列表
	 */
	private List<DeviceSetInfo> initData(int[] data){
		List<DeviceSetInfo> retList = new ArrayList<DeviceSetInfo>();
		retList.clear();
		
		int[] receiverData = data;
		// Needs at least 14 values. Indexes 0 and 11 are never read.
		int state12 = receiverData[12];
		int state13 = receiverData[13];
		
		DeviceSetInfo info0 = new DeviceSetInfo();
		info0.setHardstart(receiverData[1]);
		// A flag is 1 when its bit is set. The bits of state12, from 0x80 down to 0x01, feed
		// entries 0, 1, 2, 3 (rotation), 4, 5, 6 and 8 in turn.
		info0.setOpenstate((state12 & 0x80) > 0?1:0);
		retList.add(0, info0);
		
		DeviceSetInfo info1 = new DeviceSetInfo();
		info1.setSoftstart(receiverData[2]);
		info1.setOpenstate((state12 & 0x40) > 0?1:0);
		retList.add(1, info1);
		
		DeviceSetInfo info2 = new DeviceSetInfo();
		// Inverted and halved with integer division: 30 gives (70-30)/2+5 = 25, 31 gives 39/2+5 =
		// 24, and 80 gives -10/2+5 = 0.
		info2.setSpeedingscale((70 - receiverData[3])/2+5);
		info2.setSpeedinglowscale(receiverData[4]);
		info2.setOpenstate((state12 & 0x20) > 0?1:0);
		retList.add(2, info2);
		
		DeviceSetInfo info3 = new DeviceSetInfo();
		info3.setRotation((state12 & 0x10) > 0?1:0);
		retList.add(3, info3);
		
		DeviceSetInfo info4 = new DeviceSetInfo();
		info4.setOpenstate((state12 & 0x08) > 0?1:0);
		retList.add(4, info4);
		
		DeviceSetInfo info5 = new DeviceSetInfo();
		info5.setOpenstate((state12 & 0x04) > 0?1:0);
		retList.add(5, info5);
		
		DeviceSetInfo info6 = new DeviceSetInfo();
		info6.setSpeedlimit(receiverData[5]);
		info6.setOpenstate((state12 & 0x02) > 0?1:0);
		retList.add(6, info6);

		DeviceSetInfo info7 = new DeviceSetInfo();
		info7.setReversespeed(receiverData[6]);
		retList.add(7, info7);
		
		DeviceSetInfo info8 = new DeviceSetInfo();
		info8.setEbsbrake(receiverData[7]);
		info8.setOpenstate((state12 & 0x01) > 0?1:0);
		retList.add(8, info8);
		
		DeviceSetInfo info9 = new DeviceSetInfo();
		// Computed as a double, then the cast truncates toward zero: 40 gives 50, and 0 gives
		// -40/0.8+50 = 0.
		info9.setMaxA((int) ((receiverData[8] - 40) / 0.8 + 50));
		retList.add(9, info9);
		
		DeviceSetInfo info10 = new DeviceSetInfo();
		// 15 gives 50 and 18 gives (3/0.3)+50 = 60, so each step of 3 adds about 10.
		info10.setMaxPahaseA((int) ((receiverData[9] - 15) / 0.3 + 50));
		retList.add(10, info10);
		
		DeviceSetInfo info11 = new DeviceSetInfo(); 
		// The bits of state13 from 0x80 to 0x08 feed entries 11, 12, 13, 14 and 16, and 0x01 feeds
		// entry 17. Bits 0x04 and 0x02 are not read.
		info11.setHolzer((state13 & 0x80) > 0?1:0);
		retList.add(11, info11);
		
		DeviceSetInfo info12 = new DeviceSetInfo(); // 节电
		info12.setOpenstate((state13 & 0x40) > 0?1:0);
		retList.add(12, info12);
		
		DeviceSetInfo info13 = new DeviceSetInfo(); // 缓升缓降
		info13.setOpenstate((state13 & 0x20) > 0?1:0);
		retList.add(13, info13);
		
		DeviceSetInfo info14 = new DeviceSetInfo(); // 升力
		info14.setOpenstate((state13 & 0x10) > 0?1:0);
		retList.add(14, info14);
		
		DeviceSetInfo info15 = new DeviceSetInfo();
		info15.setUndervoltage(receiverData[10]);
		retList.add(15, info15);
		
		DeviceSetInfo info16 = new DeviceSetInfo(); // 防盗
		info16.setOpenstate((state13 & 0x08) > 0?1:0);
		retList.add(16, info16);
		
		DeviceSetInfo info17 = new DeviceSetInfo(); // 模块初始化
		info17.setOpenstate((state13 & 0x01) > 0?1:0);
		retList.add(17, info17);
		
		return retList;
		
	}

    /**
     * Works like receiveBLEData but takes 16 values. The two extra values, at indexes 14 and 15,
     * are never read by initData.
     */
    public List<DeviceSetInfo> receiverBLEDataContent(int[] data) {
        List<DeviceSetInfo> retList = new ArrayList<DeviceSetInfo>();
        retList.clear();
        if(data.length == 16){
            retList.addAll(initData(data));
        }
        return retList;
    }

	
}
