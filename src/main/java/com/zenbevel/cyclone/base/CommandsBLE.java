/*
 * Builds request frames for the controller and sorts replies by their first byte. A request starts
 * as a 14-byte application array that is all zero except for a header byte; the init request also
 * sets its last byte to 0x01. getCodeDataFromApplicationData widens the array to 18 bytes by
 * inserting four zero bytes at positions 12 to 15, and getApplicationDataFromCodeData takes those
 * positions out again.
 */
package com.zenbevel.cyclone.base;

import com.zenbevel.cyclone.struts.CommandType;

/**
 * @Description:  蓝牙的指令类
 */
public class CommandsBLE {	
	
	public static final byte SEARCH_HEADER = (byte) 0xC0;    //搜索模块中读取到的开头指令码
	public static final byte VERSION_HEADER = (byte) 0xC1;   //版本指令的开头指令码
	public static final byte CONTENT_HEADER = (byte) 0xC2;   //正常配置指令中读取到的开头指令码
	public static final byte INIT_HEADER = (byte) 0xC3;
	public static final byte PWD_HEADER = (byte) 0xC5;       //密码指令中读取到的开头指令码
	public static final byte FRAME_END = (byte) 0xCC;
	
	
    // 获取指令类型
    public static CommandType getCommandType(byte[] appData) {

        CommandType type;

        byte testByte = appData[0];
        // Dispatches on the first byte only; INIT_HEADER, FRAME_END and any other value give
        // Command_Dev_Unknow. An empty array throws ArrayIndexOutOfBoundsException.
        switch (testByte) {
            case SEARCH_HEADER:
                type = CommandType.Command_Mode_Search;
                break;
            case VERSION_HEADER:
                type = CommandType.Command_Dev_Version;
                break;
            case PWD_HEADER:
                type = CommandType.Command_Mode_Pwd;
                break;
            case CONTENT_HEADER:
                type = CommandType.Command_Dev_Content;
                break;
            default:
                type = CommandType.Command_Dev_Unknow;
                break;
        }

        return type;
    }
    
    
    // 获取版本及配置信息指令
    public static byte[] createObtainVersionCommand() {
        byte[] byteDatas = new byte[14];

        byteDatas[0] = VERSION_HEADER;
        
        return getBlueDataFromAppData(byteDatas);
    }
    
    // 读取数据指令
    public static byte[] createDataSearchCommand() {
        byte[] byteDatas = new byte[14];
        byteDatas[0] = CONTENT_HEADER;
        return getBlueDataFromAppData(byteDatas);
    }
    
    // 初始化数据指令
    public static byte[] createDataInitCommand() {
        byte[] byteDatas = new byte[14];
        byteDatas[0] = CONTENT_HEADER;
        // This is the only byte that sets the init request apart from the data search request,
        // since both use CONTENT_HEADER. After encoding, this byte ends up at position 17.
        byteDatas[13] = 0x01;
        return getBlueDataFromAppData(byteDatas);
    }
    

    // 通信解码、编码：蓝牙数据第12~15位不属于应用数据
    public static byte[] getAppDataFromBlueData(byte[] blueData) {
        byte[] appData = getApplicationDataFromCodeData(blueData);
        return appData;
    }

    /**
     * Copies every byte except positions 12 to 15, in order, so an 18-byte frame gives back its
     * bytes 0-11 and 16-17. Shorter input leaves the end of the result zero; for example, 16 bytes
     * leave result positions 12 and 13 at zero. Input longer than 18 bytes overflows the 14-byte
     * buffer and throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] getApplicationDataFromCodeData(byte[] codeData) {
        byte[] appCommandData = new byte[14];
        int index = 0;
        for (int i = 0; i < codeData.length; i++) {
            if (i != 12 && i != 13 && i != 14 && i != 15) {
                appCommandData[index] = codeData[i];
                index++;
            }
        }
        byte[] appData = new byte[14];
        System.arraycopy(appCommandData, 0, appData, 0, 14);
        return appData;
    }

    public static byte[] getBlueDataFromAppData(byte[] appData) {
        byte[] codeData = getCodeDataFromApplicationData(appData);
        return codeData;
    }
    
    private static byte[] getCodeDataFromApplicationData(byte[] appData){
	    int pack = 18;
	    byte[] codeCommandData = new byte[pack];
	    int index = 0;
	    
	    // Positions 12 to 15 keep their default of zero. appData[0..11] fill positions 0-11 and
	    // appData[12..13] fill 16-17, so appData needs at least 14 bytes.
	    for(int i=0; i<pack; i++){
	        if(i != 12 && i != 13 && i != 14 && i != 15){
	            codeCommandData[i] = appData[index];
	            index++;   
	        }
	    }
	    byte[] codeData = new byte[pack];
	    System.arraycopy(codeCommandData, 0, codeData, 0, pack);
	    return codeData;
	}

}
