/*
 * Base screen for the app's activities. All screens share one static BlueToothLink; the current
 * screen becomes its data listener, and device replies turn into calls to overridable receiver
 * hooks. onCreate applies the language, inflates layoutId when a subclass set it, rebinds the link
 * and builds the spinner that showProgress, connect, dealData and dealTimeOut show or dismiss.
 * onResume takes the listener back and registers the bond-state receiver, which onDestroy removes,
 * and onStop cancels the screen's network requests. It also offers flag-tagged alert dialogs, a
 * shared Handler, and a module callback that starts a connection once pre-connect work succeeds.
 */
package com.zenbevel.cyclone.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbevel.cyclone.application.AppConfig;
import com.zenbevel.cyclone.application.MyApplication;
import com.zenbevel.cyclone.conn.BlueToothLink;
import com.zenbevel.cyclone.impl.IDataListener;
import com.zenbevel.cyclone.struts.CommandType;
import com.zenbevel.cyclone.utils.BluetoothLeClass;
import com.zenbevel.cyclone.utils.RequestManager;
import com.zenbevel.cyclone.utils.StringUtil;
import com.sellatec.cyclone.R;
import com.zalrirel.android.ble.module.base.Module.Callback;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BaseActivity extends FragmentActivity implements IDataListener,Callback
{
	protected InputMethodManager imm;
	protected ProgressDialog progressDialog;
	/**
	 * Static, so every screen drives the same link; each onCreate points it at the newest screen's
	 * context and stored address.
	 */
	public static BlueToothLink blueToothLink;
	/**
	 * Created by the first screen's onCreate and then shared by all later screens.
	 */
	protected static Response response;
	public static boolean isMode = false;
	public static int currentIndex = 0;
	private Timer reqTimer;
	/** Whether bondReceiver is registered: once per screen, until onDestroy. */
	private boolean bondReceiverOn;
	public static String BloothName = "HMSoft";

	/**
	 * Replaced with AppConfig.getStandValue on every onResume, so the initial value only holds
	 * between onCreate and the first onResume.
	 */
	protected int KEY = 0x82;
	protected Button btnTitleBack;
	/**
	 * A subclass sets this before calling super.onCreate so the layout is inflated here. Left at
	 * -1, no content view is set and initTitle finds no back button.
	 */
	protected int layoutId = -1;
    protected BluetoothAdapter mBluetoothAdp = BluetoothAdapter.getDefaultAdapter();
    protected BluetoothLeClass BLEclass;
	/**
	 * Runs on the Timer thread, so it moves the send onto the UI thread. It asks the device for
	 * its version, and receiverAppData can chain that reply into a data search.
	 */
	private TimerTask reqTimerTask = new TimerTask()
	{

		@Override
		public void run()
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					blueToothLink.sendMessageHandle(
							CommandType.Command_Mode_Search,
							Commands.createObtainVersionCommand());
				}
			});
		}

	};
    /**
     * Called by the link with the connection result: it dismisses the spinner, then toasts success
     * or failure.
     */
    @Override
    public void connect(boolean isSuccess)
    {
        cancelProgress();
        if (isSuccess)
        {
            Toast.makeText(this, R.string.toast_link_succ, Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(this, R.string.toast_link_fail, Toast.LENGTH_SHORT).show();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs before setContentView so the layout's strings resolve in the chosen locale.
		// initTitle must come after setContentView because it looks up the back button in that
		// layout.
		MyApplication.getInstance().setLanguage();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(layoutId != -1)
		{
			setContentView(layoutId);
		}
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initTitle();
		String address = AppConfig.get("KEY_CURR_ADDRESS");
        // The first screen creates the shared link. Later screens reuse it and re-point its
        // address and context at themselves, so the address stored under KEY_CURR_ADDRESS at that
        // moment is the one used.
        if (blueToothLink == null)
            blueToothLink = new BlueToothLink(this, address, mBluetoothAdp);
		else
        {
            blueToothLink.setAddress(address);
            blueToothLink.setContext(this);
        }
		// From here on this screen receives dealData and dealTimeOut, until another screen takes
		// the listener.
		blueToothLink.setDataListener(this);
		
		if(response == null)
		{
			response = new Response();
		}
		reqTimer = new Timer();
		if(progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("");
			progressDialog.setMessage("正在发\ufffd?");
			progressDialog.setIndeterminate(false); // 设置进度条是否不明确
			progressDialog.setCancelable(true); // 设置进度条是否可以按退回键取消
			progressDialog.setCanceledOnTouchOutside(false); // 设置点击进度对话框外的区域对话框不消失
		}
	}

    /**
     * A null message falls back to the progress_send_savedata string. progressDialog exists only
     * after onCreate, so this cannot be called before then.
     */
    protected void showProgress(String strMsg)
    {
        String s;
        if (strMsg == null)
            s = this.getString(R.string.progress_send_savedata);
        else
            s = strMsg;
        progressDialog.setMessage(s);
        progressDialog.show();
    }

    protected void cancelProgress(){
        progressDialog.dismiss();
    }

    protected void onStartReqTimer() {
    }
	
	protected void onResume()
	{
		super.onResume();
		KEY = AppConfig.getStandValue();
		// Another screen may have taken the shared link's listener while this one was in the
		// background, so the listener is set again here.
		if(blueToothLink != null){
			blueToothLink.setDataListener(this);
		}

        // onResume runs many times per screen, so the flag keeps bondReceiver from being
        // registered more than once.
        if (!bondReceiverOn)
        {
            registerReceiver(bondReceiver,
                    new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            bondReceiverOn = true;
        }
	}
	
	/**
	 * Writes str into text, with null or StringUtil-empty input shown as blank. A null view is
	 * skipped, and the return value is the empty string in every case.
	 */
	public static String setTextTitle(String str, TextView text)
	{
		if (text != null)
			text.setText(StringUtil.isEmpty(str) ? "" : str);
		return "";
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		
		if(reqTimer != null)
		{
			reqTimer.cancel();
			reqTimer = null;
		}

        // Unregisters only when onResume registered it, because unregistering a receiver that was
        // never registered throws.
        if (bondReceiverOn)
        {
            unregisterReceiver(bondReceiver);
        }
	}

	/**
	 * Layouts without a leftBtn view get no back button. Where one exists, it is labelled, shown
	 * and wired to onReturnBack.
	 */
	protected void initTitle()
	{
		btnTitleBack = (Button) findViewById(R.id.leftBtn);
		
		if(btnTitleBack != null)
		{
			btnTitleBack.setText(R.string.title_btn_back);
			btnTitleBack.setVisibility(View.VISIBLE);
			btnTitleBack.setOnClickListener(pViewReturnBackClickListener);
		}
	}

	protected View.OnClickListener pViewReturnBackClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			onReturnBack();
		}
	};
	
	/**
	 * The default closes the screen; subclasses override it to change what the title back button
	 * does.
	 */
	protected void onReturnBack()
	{
		finish();
	}

	/**
	 * Every device reply first dismisses the spinner, then goes through receiverAppData to the
	 * matching hook. The returned string is dropped here.
	 */
	@Override
	public void dealData(CommandType cmdType, int[] dealData)
	{
		cancelProgress();
		receiverAppData(cmdType,dealData);
	}
	
	/**
	 * Picks the hook by command type. A version reply for which receiverBLEVersionData returns a
	 * non-empty string triggers a data search command, so only subclasses overriding that hook
	 * chain version into data fetch. An unknown type returns a fixed message, and every other path
	 * returns the empty string.
	 */
	public String receiverAppData(CommandType cmdType, int[] dealData)
	{
		if (cmdType == CommandType.Command_Dev_Version)
		{
			String strRet = receiverBLEVersionData(dealData);
			if (strRet != null && strRet.length() > 0)
			{
				blueToothLink.sendMessageHandle(
						CommandType.Command_Mode_Search,
						Commands.createDataSearchCommand());
			}
		}
		else if(cmdType == CommandType.Command_Mode_Search)
		{
			receiverBLEDataSearch(dealData);
		}
		else if (cmdType == CommandType.Command_Dev_Content)
		{

			receiverBLEDataContent(dealData);
		}

		else if (cmdType == CommandType.Command_Mode_Pwd)
		{
			receiverBleDataPwd(dealData);
		}
		else if (cmdType == CommandType.Command_Dev_Unknow)
		{
			return "无效的命令";
		}
		
		return "";
	}

	/**
	 * These default hooks do nothing and return empty; subclasses override the ones for replies
	 * they handle.
	 */
	public String receiverBLEDataSearch(int[] dealData)
	{
		return "";
	}

	public String receiverBLEDataContent(int[] dealData)
	{
		return "";
	}

	public String receiverBleDataPwd(int[] dealData)
	{
		return "";
	}

	public String receiverBLEVersionData(int[] dealData)
	{
		return "";
	}

	/**
	 * Both hooks receive the flag given to onAlertDlg, letting one screen tell its dialogs apart,
	 * and both do nothing by default.
	 */
	public void onAlertOk(int nFlag)
	{
	}

	public void onAlertCancel(int nFlag)
	{
	}

	/**
	 * A null or empty message shows no dialog and calls neither hook. Otherwise each button
	 * dismisses the dialog before calling its hook with nFlag.
	 */
	protected void onAlertDlg(final String msg, final int nFlag)
	{
		if (msg != null && msg.length() > 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setTitle(getString(R.string.alert_title_tip));
			builder.setPositiveButton(getString(R.string.alert_btn_ok),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							onAlertOk(nFlag);
						}
					});

			builder.setNegativeButton(getString(R.string.alert_btn_cancel),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							onAlertCancel(nFlag);
						}
					});

			builder.create().show();
		}
	}

    /**
     * With a null argument it uses the focused view's token, so some view must hold focus at that
     * moment.
     */
    protected void hideSoftInput(EditText textView)
    {
        IBinder iBinder = null;
        if (textView == null)
            iBinder = getCurrentFocus().getWindowToken();
        else
            iBinder = textView.getWindowToken();
        imm.hideSoftInputFromWindow(iBinder, 0);
    }

	/**
	 * A timed-out command only clears the spinner; screens that need a retry or a message override
	 * this.
	 */
	@Override
	public void dealTimeOut(CommandType cmdType)
	{
		cancelProgress();
	}
	
	private static long time = 0;

	/**
	 * Static and built without a Looper argument. It therefore posts to the looper of the thread
	 * that first initialises this class, and every screen shares it.
	 */
	private static final Handler handler = new Handler();

	protected final Handler getHandler()
	{
		return handler;
	}

	protected final void postRunnable(final Runnable runnable)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				runnable.run();
			}
		});
	}

	protected final void postDelayed(final Runnable runnable, final long delay)
	{
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				runnable.run();
			}
		}, delay);
	}

	/**
	 * Requests are tagged with this screen, which lets onStop cancel them all with the same tag.
	 */
	protected void executeRequest(Request<?> req)
	{
		RequestManager.addRequest(req, this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		RequestManager.cancelAll(this);
	}

	/**
	 * Errors are ignored; screens that need to react pass their own listener instead.
	 */
	protected com.android.volley.Response.ErrorListener errorListener()
	{
		return new com.android.volley.Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				
			}
		};
	}
	
	/**
	 * Prints each byte as two upper-case hex digits followed by a comma, then a newline. Bytes 10
	 * and -1 print as 0A,FF,: masking turns -1 into 255, and single digits get a leading zero.
	 */
	public static void printHexString(byte[] b)   
	{   
		for (int i = 0; i < b.length; i++)
		{
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1)
			{
				hex = '0' + hex;
			}
			System.out.print(hex.toUpperCase() + ",");
		}

		System.out.println("");
	}

    private BroadcastReceiver bondReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                final String action = intent.getAction();
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

                    final BluetoothDevice blueDevice = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    if (blueDevice != null) {
                        // Only bond changes for the device in
                        // BluetoothLeClass.mBluetoothDeviceAddress reach the security handler: the
                        // link's, whichever screen shows. A missing state reads as BOND_NONE.
                        if (blueDevice.getAddress().equals(
                                BluetoothLeClass.mBluetoothDeviceAddress)) {

                            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                                    BluetoothDevice.BOND_NONE);
                            BluetoothLeClass link = BluetoothLeClass.newInstance(context);

                            if (link.getSecurity() != null) {
                                link.getSecurity().onBondStateChanged(state);
                            }
                        }

                    }
                }
            }

        }
    };

    /**
     * Does its work on the UI thread. On success it asks BLEclass to connect to
     * BluetoothLeClass.mBluetoothDeviceAddress; a false result does nothing beyond the first
     * print.
     */
    @Override
    public void onBeforeDeviceConnectActionDone(boolean success, int error) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                System.out.println("sus");
                if (success) {
                    if (BLEclass != null) {
                        boolean issuccess = BLEclass
                                .connect(BluetoothLeClass.mBluetoothDeviceAddress);

                        if (issuccess)
                            System.out.println("connect success");
                    }
                    else
                        System.out.println("Fail to trigger connection operation, try again.");

                }
            }
        });

    }

    @Override
    public void onUpdate(int updateType, int updateContent, Object additionalContent) {
        System.out.println("helo ");

    }
	
}
