/*
 * Builds and parses the byte frames exchanged with the device. An outgoing command starts as a
 * 16-byte application frame: header at byte 0, a header copy or checksum at 14, and 0xCC at 15.
 * That frame is spread into a 20-byte coded block with positions 12 to 15 left zero, then wrapped
 * as 0x59, length, block, one-byte sum, 0x0D 0x0A. Incoming packets go the other way: a 0x43 start
 * gives a length-prefixed block, its bytes 12 to 15 are dropped, and getCommandType reads the
 * reply type from the first byte.
 */
package com.zenbevel.cyclone.base;

import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.struts.CommandType;

public class Commands
{

	public static final byte SEARCH_HEADER = (byte) 0xC0;
	public static final byte VERSION_HEADER = (byte) 0xC1;
	public static final byte CONTENT_HEADER = (byte) 0xC2;
	public static final byte INIT_HEADER = (byte) 0xC3;
	public static final byte PWD_HEADER = (byte) 0xC5;
	public static final byte FRAME_END = (byte) 0xCC;

	/**
	 * Only the first byte is examined; INIT_HEADER, FRAME_END and every unlisted byte map to
	 * Command_Dev_Unknow.
	 */
	public static CommandType getCommandType(byte[] appData)
	{
		CommandType commandType;

		byte testByte = appData[0];

		switch (testByte)
		{
			case SEARCH_HEADER:
				commandType = CommandType.Command_Mode_Search;
				break;

			case VERSION_HEADER:
				commandType = CommandType.Command_Dev_Version;
				break;

			case CONTENT_HEADER:
				commandType = CommandType.Command_Dev_Content;
				break;

			case PWD_HEADER:
				commandType = CommandType.Command_Mode_Pwd;
				break;

			default:
				commandType = CommandType.Command_Dev_Unknow;
				break;
		}
		return commandType;
	}

	/**
	 * 创建应用层获取版本号的命令
	 */
	public static byte[] createObtainVersionCommand()
	{
		// Bytes 1 to 13 stay zero, and the result is the 25-byte packet built by
		// getBlueDataFromAppData.
		byte[] byteDatas = new byte[16];
		byteDatas[0] = VERSION_HEADER;
		byteDatas[14] = VERSION_HEADER;
		byteDatas[15] = FRAME_END;

		return getBlueDataFromAppData(byteDatas);
	}

	/**
	 * 创建应用层数据查询的命令
	 */
	public static byte[] createDataSearchCommand()
	{
		byte[] byteDatas = new byte[16];
		byteDatas[0] = CONTENT_HEADER;
		byteDatas[14] = CONTENT_HEADER;
		byteDatas[15] = FRAME_END;

		return getBlueDataFromAppData(byteDatas);
	}

	/**
	 * 创建应用层数据初始化的命令
	 */
	public static byte[] createDataInitCommand()
	{
		byte[] byteDatas = new byte[16];
		byteDatas[0] = CONTENT_HEADER;
		byteDatas[13] = 1;
		byteDatas[14] = INIT_HEADER;
		byteDatas[15] = FRAME_END;

		return getBlueDataFromAppData(byteDatas);
	}

	/**
	 * 创建应用层密码的设置命令
	 */
	public static byte[] createDataPwdCommand()
	{
		byte[] byteDatas = new byte[16];
		byteDatas[0] = PWD_HEADER;
		String[] pwdData = AppConfig.getSetPwd().split("");
		// Digit i (counting from 0) goes to odd byte 1+2i after subtracting 2(i+1). A stored "12"
		// puts 1-2, 0xFF, at byte 1 and 2-4, 0xFE, at byte 3.
		int nStartIndex = 1;
		int nMove = -2;
		// "".split("") gives one empty string: no digits stored, none sent.
		for (int i = pwdData[0].isEmpty() ? 1 : 0; i < pwdData.length; i++)
		{
			byte value = Byte.parseByte(pwdData[i]);
			value += nMove;
			if (value < 0)
				value += 256;
			byteDatas[nStartIndex] = value;
			nStartIndex += 2;
			nMove -= 2;
		}

		// Byte 14 is the low 8 bits of the signed sum of bytes 0 to 13. With 0xC5 (-59), 0xFF (-1)
		// and 0xFE (-2), the sum is -62, stored as 0xC2.
		int count = 0;
		for (int i = 0; i <= 13; i++)
		{
			count += byteDatas[i];
		}

		byteDatas[14] = (byte) count;
		byteDatas[15] = FRAME_END;

		return getBlueDataFromAppData(byteDatas);
	}

	public static byte[] createDataModifyPwdCommand(String strOldPwd,
			String strNewPwd)
	{
		byte[] byteDatas = new byte[16];
		// Old digits go unchanged to odd bytes from 1 and new digits to even bytes from 2, with
		// byte 13 fixed at 0x80. A null or empty old password leaves the odd bytes zero.
		int nStartIndex = 1;
		byteDatas[0] = PWD_HEADER;

		if (strOldPwd != null && strOldPwd.length() > 0)
		{
			String[] oldPwdData = strOldPwd.split("");
			for (int i = 0; i < oldPwdData.length; i++)
			{
				byte value = Byte.parseByte(oldPwdData[i]);
				byteDatas[nStartIndex] = value;
				nStartIndex += 2;
			}
		}

		nStartIndex = 2;
		String[] newPwdData = strNewPwd.split("");
		for (int i = newPwdData[0].isEmpty() ? 1 : 0; i < newPwdData.length; i++)
		{
			byte value = Byte.parseByte(newPwdData[i]);
			byteDatas[nStartIndex] = value;
			nStartIndex += 2;
		}

		byteDatas[13] = (byte) 0x80;

		int count = 0;
		for (int i = 0; i <= 13; i++)
		{
			count += byteDatas[i];
		}

		byteDatas[14] = (byte) count;
		byteDatas[15] = FRAME_END;

		return getBlueDataFromAppData(byteDatas);
	}

	public static byte[] createDataModifyPwdCommand(String strNewPwd)
	{
		// The old password is whatever AppConfig holds under KEY_CURR_PWD.
		String strOldPwd = AppConfig
				.get("KEY_CURR_PWD");
		return createDataModifyPwdCommand(strOldPwd, strNewPwd);
	}

	/**
	 * 获取应用层的数据.
	 */
	public static byte[] getAppDataFromBlueData(byte[] blueData)
	{
		byte[] codeData = getCodeDataFromBlueData(blueData);
		byte[] appData = getApplicationDataFromCodeData(codeData);

		return appData;
	}

	/**
	 * 获取终端发送过来的数据，其数据格式属于编码数据的格式
	 */
	public static byte[] getCodeDataFromBlueData(byte[] blueData)
	{
		// A packet longer than 2 bytes and starting 0x43 yields byte 1 bytes from offset 2. A
		// negative or overlong length, or any other start, yields an empty array.
		int length = 0;
		if (blueData.length > 2 && blueData[0] == 0x43)
		{

			length = blueData[1];
			if (length < 0 || length > blueData.length - 2)
			{
				length = 0;
			}
		}

		byte[] codeData = new byte[length];
		if (length > 0)
		{
			System.arraycopy(blueData, 2, codeData, 0, length);
		}

		return codeData;
	}

	/**
	 * 通过编码数据获取应用层的数据格式
	 */
	public static byte[] getApplicationDataFromCodeData(byte[] codeData)
	{
		// Code bytes 0 to 11 land at 0 to 11 and bytes 16 to 19 at 12 to 15. The result is 16
		// bytes however short the input, with missing bytes left zero.
		byte[] appCommandData = new byte[16];
		int commandIndex = 0;
		for (int index = 0; index < codeData.length
				&& commandIndex < appCommandData.length; index++)
		{
			if (index != 12 && index != 13 && index != 14 && index != 15)
			{
				appCommandData[commandIndex] = codeData[index];
				commandIndex++;
			}
		}

		int length = 16;
		byte[] appData = new byte[length];
		System.arraycopy(appCommandData, 0, appData, 0, length);
		return appData;
	}

	/**
	 * 将应用数据转换为蓝牙传输的数据
	 */
	public static byte[] getBlueDataFromAppData(byte[] appData)
	{
		byte[] codeData = getCodeDataFromApplicationData(appData);

		byte[] blueData = getBlueDataFromCodeData(codeData);

		return blueData;
	}

	/**
	 * 将应用的数据转化为编码数据
	 */
	private static byte[] getCodeDataFromApplicationData(byte[] appdata)
	{
		byte[] codeCommandData = new byte[20];

		int length = 20;
		int appDataIndex = 0;
		byte[] codeData = null;
		for (int index = 0; index < length; index++)
		{
			if (index != 12 && index != 13 && index != 14 && index != 15)
			{
				codeCommandData[index] = appdata[appDataIndex];
				appDataIndex++;
			}
		}
		codeData = new byte[length];
		System.arraycopy(codeCommandData, 0, codeData, 0, length);
		return codeData;
	}

	/**
	 * 将编码数据封装成蓝牙传输的数据.
	 */
	private static byte[] getBlueDataFromCodeData(byte[] codeData)
	{
		// A 20-byte block gives 25 bytes: 0x59, 0x14, the block, a sum byte, 0x0D 0x0A. The sum is
		// 0x59 plus 0x14 plus all block bytes, keeping the low 8 bits.
		byte[] headerByte = new byte[] { 0x59, (byte) codeData.length };
		byte[] footByte = new byte[] { 0x0D, 0x0A };
		byte sumByte = (byte) (headerByte[0] + headerByte[1]);

		for (int index = 0; index < codeData.length; index++)
		{
			sumByte += codeData[index];
		}

		byte[] blueData = new byte[headerByte.length + codeData.length + 1
				+ footByte.length];
		int nStartIndex = 0;
		System.arraycopy(headerByte, 0, blueData, nStartIndex,
				headerByte.length);
		nStartIndex += headerByte.length;
		System.arraycopy(codeData, 0, blueData, nStartIndex, codeData.length);
		nStartIndex += codeData.length;
		blueData[nStartIndex] = sumByte;
		nStartIndex += 1;

		System.arraycopy(footByte, 0, blueData, nStartIndex, footByte.length);
		return blueData;
	}

	public boolean checkCommandValid(byte[] data)
	{
		if (data == null)
			return false;
		if (data[0] == 0x43)
			return true;

		return false;
	}
}
