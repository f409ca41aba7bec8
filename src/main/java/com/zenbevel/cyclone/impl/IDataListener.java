/*
 * Callback for decoded command data, command timeouts and connection state changes.
 */
package com.zenbevel.cyclone.impl;

import com.zenbevel.cyclone.struts.CommandType;

public interface IDataListener {

	void dealData(CommandType type, int[] bytes);
	
	void dealTimeOut(CommandType type);
	
	void connect(boolean connect);
}
