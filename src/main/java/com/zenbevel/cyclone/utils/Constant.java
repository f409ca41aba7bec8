/*
 * Integer command codes are kept in three groups, each offset from its own private base so that
 * the ranges never overlap. App actions run from 101 to 110, network errors from -101 to -104, and
 * push message codes from 201 to 213. A code received from elsewhere can therefore be assigned to
 * its group just by its range.
 */
package com.zenbevel.cyclone.utils;

public class Constant {

	/** 命令帧 **/
	private static final int CMD = 0;
	/** 移动App */
	private static final int CMD_ACTION_MOBILE = CMD + 100;
	
	/**
	 * These codes are CMD_ACTION_MOBILE (100) plus 1 through 10, so login is 101 and update user
	 * is 110; a new action should take the next offset, 11, so it does not collide.
	 */
	public static final int CMD_ACTION_LOGIN = CMD_ACTION_MOBILE + 1;// 登录
	public static final int CMD_ACTION_UP_DEVICE_INFO = CMD_ACTION_MOBILE + 2;// 上传设备信息
	public static final int CMD_ACTION_GET_DEVICCE_INFO = CMD_ACTION_MOBILE + 3;// 获取设备信息
	public static final int CMD_ACTION_UP_LOCATION = CMD_ACTION_MOBILE + 4;// 上传位置信息
	
	public static final int CMD_ACTION_GET_SHARELOCATION = CMD_ACTION_MOBILE + 5;// 获取共享位置
	
	public static final int CMD_ACTION_LOCATION_OPEN = CMD_ACTION_MOBILE + 6;// 开启定位
	public static final int CMD_ACTION_LOCATION_CLOSE = CMD_ACTION_MOBILE + 7;// 关闭定位
	
	public static final int CMD_ACTION_DEL_DEVICEINFO = CMD_ACTION_MOBILE + 8;// 删除设备信息
	public static final int CMD_ACTION_UPDATE_VERSION = CMD_ACTION_MOBILE + 9;// 更新版本
	
	public static final int CMD_ACTION_UPDATE_USER = CMD_ACTION_MOBILE + 10;// 更新用户信息
	
	/******************NET_ERROR******************/
	
	private static final int CMD_ERROR = -100;
	
	public static final int CMD_ERROR_REGISTRATION = CMD_ERROR - 1;// 未注册
	
	public static final int CMD_ERROR_NOT_PHONE = CMD_ERROR - 2;// 手机不存在或验证错误
	
	public static final int CMD_ERROR_NOT_DRVICE = CMD_ERROR - 3;// 未绑定设备
	
	public static final int CMD_ERROR_SERVER = CMD_ERROR - 4;// 服务器错误
	
	
	/**
	 * push CMD
	 */
	private static final int CMD_MESSAGE = 200;
	
	/**
	 * Push codes are CMD_MESSAGE (200) plus 1 through 13, giving 201 for register up to 213 for
	 * getting the shared location.
	 */
	public static final int CMD_MESSAGE_REGIST = CMD_MESSAGE + 1;//注册
	public static final int CMD_MESSAGE_LOGIN = CMD_MESSAGE + 2;// 登录
	public static final int CMD_MESSAGE_DRVICE_ADD = CMD_MESSAGE + 3;// 添加设备
	
	public static final int CMD_MESSAGE_DRVICEINFO_ADD = CMD_MESSAGE + 4;// 添加设备信息
	public static final int CMD_MESSAGE_DRVICEINFO_DEL = CMD_MESSAGE + 5;// 删除设备信息
	public static final int CMD_MESSAGE_DRVICEINFO_GETLIST = CMD_MESSAGE + 6;// 设备列表信息
	
	public static final int CMD_MESSAGE_LOCATION_ADD = CMD_MESSAGE + 7;// 位置上传
	public static final int CMD_MESSAGE_LOCATION_STOP = CMD_MESSAGE + 8;// 停止定位
	public static final int CMD_MESSAGE_LOCATION_OPEN = CMD_MESSAGE + 9;// 启动定位
	
	public static final int CMD_MESSAGE_UPDATE_VERSION = CMD_MESSAGE + 10;// 版本升级
	public static final int CMD_MESSAGE_UPDATE_VERSION_NO = CMD_MESSAGE + 11;// 无最新版本
	
	public static final int CMD_MESSAGE_NOT_SHARELOCATION = CMD_MESSAGE + 12;// 未共享位置
	public static final int CMD_MESSAGE_GET_SHARELOCATION = CMD_MESSAGE + 13;// 获取共享位置
	

}
