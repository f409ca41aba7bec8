package com.zenbevel.cyclone.struts;

/**
 * 命令
 *
 */
public enum CommandType {
	/**
	 * 0、非法命令
	 */
	Command_Dev_Unknow,
	/**
	 * 1、查询固件版本
	 */
	Command_Dev_Version,
	/**
	 * 2、下发固件内容
	 */
	Command_Dev_Content,
	/**
	 * 3、表示搜索模式
	 */
	Command_Mode_Search,
	/**
	 * 4、表示密码模式
	 */
	Command_Mode_Pwd;
}
