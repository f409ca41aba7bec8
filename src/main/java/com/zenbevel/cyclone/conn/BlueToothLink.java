/*
 * Keeps a Bluetooth RFCOMM client link to one device, found by its address. onLinkBlueTooth starts
 * ClientConnectThread, which connects the socket, posts success or failure to LinkDetectedHandler
 * and starts ReadThread. ReadThread decodes each chunk it reads through Commands and posts it to
 * the same handler. The handler turns the bytes into unsigned ints, sorts them by type and passes
 * them to IDataListener. sendMessageHandle writes a command and arms a 4-second timeout based on
 * currCommandType and isDealdata, which are shared with the handler and the timer thread.
 * shutdownClient takes the link down and can start a new one.
 */
package com.zenbevel.cyclone.conn;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevel.cyclone.base.Commands;
import com.zenbevel.cyclone.impl.IDataListener;
import com.zenbevel.cyclone.struts.CommandType;
import com.sellatec.cyclone.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * @Description:  与硬件通信的连接工具类
 *
 */
@SuppressLint("NewApi")
public class BlueToothLink {

	private BluetoothAdapter mBluetoothAdapter; // 蓝牙适配器
	private String address;
	private BluoothThread bluoothread;
	private BluetoothSocket mBTSocket;  //蓝牙通信socket
	private BluetoothDevice device; //蓝牙设备
	private ClientConnectThread threadClientConnect;//连接线程
	private ReadThread readThread;
	private Context mContext;
	
	/**
	 * Cleared on every send and set by the handler when a reply of currCommandType arrives. The
	 * timeout task reads it to decide whether to report.
	 */
	private boolean isDealdata = false;
	private CommandType currCommandType;
	private IDataListener iDataListener;
	private Timer timeoutTimer = new Timer();
	
    private final int WHAT_CONNECT_SUCCESS = 0; // 连接成功标识
    private final int WHAT_CONNECT_FAIL = 1; // 连接失败标识
    private final int WHAT_DEALDATA = 2; // 数据处理标识
    private final int WHAT_SHUTDOWN_CONN = 3; // 关闭连接标识
    private final int WHAT_DEALDATA_TIMEOUT = 4; // 数据处理超时标识
    private final int WHAT_DEFAULT = 5; 
	
	/**
	 * Becomes true only after connect() succeeds. It becomes false on shutdown, on a failed
	 * connect, and when the current ReadThread's stream ends or fails.
	 */
	private boolean IsConnect;
	private byte[] backUpData;
    
    
    public boolean IsConnect() {
		return IsConnect;
	}
	public void setDataListener(IDataListener iDataListener) {
		this.iDataListener = iDataListener;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
	public BlueToothLink(Context context, String address,  BluetoothAdapter bluetoothAdapter){
		this.address = address;
		this.mBluetoothAdapter = bluetoothAdapter;
		this.mContext = context;
		IsConnect = false;
	}
	
	/**
	 * Also rejects the literal text "null". Each call starts another connect thread without
	 * stopping one that may still be running, and mBluetoothAdapter must be non-null.
	 */
	public void onLinkBlueTooth(){
		if (address != null && address.length() > 0 && !address.equals("null")) {
            device = mBluetoothAdapter.getRemoteDevice(address);
            threadClientConnect = new ClientConnectThread();
            threadClientConnect.start();
        }
	}


    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * listener callbacks and Toasts run on that thread. Every message is dropped while no listener
     * is set.
     */
    private Handler LinkDetectedHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
        	if(msg == null || iDataListener == null){
                return;
            }
            
            CommandType type;
            byte[] bReceiveData;
            int[] bParamData;
            String strData;
            
            switch (msg.what) {
            case WHAT_CONNECT_SUCCESS:
            	
            	iDataListener.connect(true);
            	
                break;
            case WHAT_CONNECT_FAIL:
                iDataListener.connect(false);
                break;
            case WHAT_SHUTDOWN_CONN:
            	// The Boolean comes from shutdownClient. Only true shows a toast and reconnects.
            	boolean isReConn = (Boolean) msg.obj;
            	if(isReConn){
            		Toast.makeText(mContext, R.string.toast_conn_shutdown, Toast.LENGTH_SHORT).show();
            		onLinkBlueTooth();
            	}
            	break;
            case WHAT_DEALDATA_TIMEOUT:
            	if (iDataListener != null) {
            		iDataListener.dealTimeOut((CommandType) msg.obj);
            	}
                break;
            case WHAT_DEALDATA:
                bReceiveData = (byte[]) msg.obj; //获取返回的数据
                type = Commands.getCommandType(bReceiveData);  //获取返回的指令类型
                
                strData = "";
                bParamData = new int[bReceiveData.length];
                for (int i = 0; i < bReceiveData.length; i++) {
                    
                    // Maps signed bytes to the range 0-255; for example, byte -64 (0xC0) becomes
                    // (-64+256)%256 = 192.
                    if(bReceiveData[i] < 0){
                        bParamData[i] = (bReceiveData[i] + 256) % 256;
                    }else{
                        bParamData[i] = bReceiveData[i];
                    }
                    
                    strData += bParamData[i] + ",";
                }

                // 标记当前指令已收到回复
                if (currCommandType == type) {
                    isDealdata = true;
                }
                
                // Every decoded reply goes to the listener, even one whose type differs from the
                // pending command.
                iDataListener.dealData(type, bParamData);
                
                break;
            case WHAT_DEFAULT:
                break;
            }

        };
    };
	
	
	
	public void sendMessageHandle(final CommandType type,byte[] bytes) {
	    // When the link is down, the command is not written and no timeout is armed. The bytes are
	    // kept in backUpData, and shutdownClient(true) leads to a reconnect through the handler.
	    if(mBTSocket == null || !IsConnect()){
	        Toast.makeText(mContext, R.string.toast_conn_restart, Toast.LENGTH_SHORT).show();
	        backUpData = null;
	        backUpData = bytes;
	        shutdownClient(true);
	        return;
	    }
	    
        // Reset before the timer is armed, so a reply flag left from an earlier command cannot
        // stop this timeout.
        isDealdata = false;
        currCommandType = type;
        // After 4000 ms a timeout is reported only if no reply of this type arrived and no send of
        // another type has replaced currCommandType. The task then ends its own timer's thread;
        // timeoutTimer may hold a later send's timer by then.
        final Timer timer = new Timer();
        timeoutTimer = timer;
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                if (!isDealdata && currCommandType == type) {
                    Message msg = new Message();
                    msg.obj = type;
                    msg.what = WHAT_DEALDATA_TIMEOUT;
                    LinkDetectedHandler.sendMessage(msg);
                }
            }
        }, 4000);
	    
        try {
            // Starts a reconnect in the background but still writes to the current socket.
            if(!mBTSocket.isConnected()){
        	    threadClientConnect = new ClientConnectThread();
                threadClientConnect.start();
        	}
            OutputStream os = mBTSocket.getOutputStream();
            os.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            isDealdata = false;
            timeoutTimer.cancel();
            timeoutTimer.purge();
            Message msg = new Message();
            msg.obj = type;
            msg.what = WHAT_DEALDATA_TIMEOUT;
            LinkDetectedHandler.sendMessage(msg);
        }
	
	}
	
	public void shutdownClient(final boolean isReConn){
		// WHAT_SHUTDOWN_CONN is posted only after the socket is closed and set to null, so a
		// reconnect starts without the old socket. The teardown runs before returning, so a link
		// started right after this call is not torn down with the old one.
				IsConnect = false;
				// interrupt() only sets a flag and does not wake a thread blocked in connect() or
				// read(). Closing the socket below makes a blocked read in ReadThread fail;
				// because readThread is already null by then, that ReadThread posts no
				// WHAT_CONNECT_FAIL.
				if(threadClientConnect!=null){
                	threadClientConnect.interrupt();
                	threadClientConnect=null;
                }
                if(readThread!=null){
                	readThread.interrupt();
                	readThread=null;
                } 
                if(bluoothread!=null){
                	bluoothread.interrupt();
                	bluoothread=null;
                } 
                if(mBTSocket != null){
                	try {
						mBTSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
                	mBTSocket = null;
                }
                Message msg  = new Message();
            	msg.obj = isReConn;
            	msg.what = WHAT_SHUTDOWN_CONN;
            	LinkDetectedHandler.sendMessage(msg);
	}

	/**
	 * Writes strData to the view, or an empty string for null, and always returns an empty string.
	 */
	public String setData(String strData,TextView textView) {
		if (textView != null) {
			textView.setText(strData == null ? "" :  strData);
		}
		return "";
	}

	
	/**
	 * Checks the socket once a second and starts a new connect thread whenever the socket exists
	 * but reports itself disconnected.
	 */
	class BluoothThread extends Thread {
        @Override
        public void run() {
        	while (true) {
        		if (mBTSocket != null) {
        			if (mBTSocket.isConnected()) {
						
        			}else{
        				threadClientConnect = new ClientConnectThread();
                        threadClientConnect.start();
        			}
        		}
        		try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
        }
    }
	
	private class ClientConnectThread extends Thread {
		@Override
		public void run() {
			try {
			    
			    // Uses the device that onLinkBlueTooth looked up, so that method must run first.
			    mBTSocket = device.createRfcommSocketToServiceRecord(UUID
		                .fromString("00001101-0000-1000-8000-00805F9B34FB"));
			    
				// Blocks until the link is up or throws IOException.
				mBTSocket.connect();  // 等待它与服务器端链接
				// Set before the success message, so a listener that sends from connect(true)
				// finds the link up.
				IsConnect = true;
				Message msg = new Message();
				msg.obj = "已经连接上服务端！可以发送信息\ufffd?";
				msg.what = WHAT_CONNECT_SUCCESS;
				LinkDetectedHandler.sendMessage(msg);
				
				// Started only after mBTSocket holds the connected socket, whose input stream it
				// reads.
				readThread = new ReadThread();   //开启读取线程
				readThread.start();
				
			} catch (IOException e) {
			    Message msg = new Message();
                msg.obj = "连接服务端异常！断开连接重新试一试\ufffd?";
                msg.what = WHAT_CONNECT_FAIL;
                LinkDetectedHandler.sendMessage(msg);
                
			    // The closed socket stays in mBTSocket. Because IsConnect is false,
			    // sendMessageHandle takes its reconnect path instead of writing to it.
			    IsConnect = false;
				if (mBTSocket != null) {
					try {
						mBTSocket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	};

	
	private class ReadThread extends Thread {

		@Override
		public void run() {
			
			int bytes = 0;
			// The code treats each read result as one whole frame: a reply split across two reads
			// is decoded as two frames, and two replies in one read are decoded as one.
			byte[] buffer = new byte[1024];
			// Keep listening to the InputStream while connected
			InputStream mmInStream = null;
			try {
				mmInStream = mBTSocket.getInputStream();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			while (true) {
				try {
					// Read from the InputStream
					if ((bytes = mmInStream.read(buffer)) > 0) {
						byte[] buf_data = new byte[bytes];
						
						String strData = "";
						
						for (int i = 0; i < bytes; i++) {
							buf_data[i] = buffer[i];
							strData += buffer[i]+",";
						}
						
						byte[] bReceiveData = Commands.getAppDataFromBlueData(buf_data);
						
						Message msg = new Message();
						msg.obj = bReceiveData;
						msg.what = WHAT_DEALDATA;
						LinkDetectedHandler.sendMessage(msg);
					} else if (bytes < 0) {
						// End of stream: the controller closed the link.
						throw new IOException("end of stream");
					}
				} catch (Exception e) {
					try {
						mmInStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// The link in use dropped: mark it down and tell the listener. A link that
					// shutdownClient or a newer connect replaced is no longer readThread.
					if (readThread == this) {
						IsConnect = false;
						Message msg = new Message();
						msg.what = WHAT_CONNECT_FAIL;
						LinkDetectedHandler.sendMessage(msg);
					}
					break;
				}
			}
		}

	};
}
