/*
 * Lets the user confirm a reboot or a factory reset of one device, then sends the matching command
 * over a GlnkChannel and waits for the device's reply. A click sets TVFlag and opens a confirm
 * dialog. Confirming connects on a worker thread, queues a timeout message on the Handler and
 * shows a loading dialog. Once the channel is authorized, the listener sends command 1046 or 1048
 * according to TVFlag. A reply of type 1047 or 1049 cancels the matching timeout and shows a
 * toast; with no reply within delayMillis, the Handler closes the loading dialog and stops the
 * channel.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.network.JsonGenerator_setting;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

public class DeviceInitSetActivity extends Activity implements View.OnClickListener {
	
	private TitleBarView titleBar;

	private TextView reFactoryTV;
	
	private TextView rebootTV;
	
	private String gid;
	
	private String user;
	
	private String password;
	
	private GlnkChannel channel = null;
	
	 private MyDataSourcListener myDataSoureListener;
	 
	 /**
	  * True for reboot, false for factory reset; read later by the confirm thread and by
	  * onAuthorized to choose the timeout message and the command.
	  */
	 private boolean TVFlag = true;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_initset);
		SDKinitUtil.initGlnkSDK();
		initView();
		initData();
		listener();
	}
	 
	 
	 private void initView() {
		 titleBar = (TitleBarView) findViewById(R.id.titlebar);
		 reFactoryTV = (TextView) findViewById(R.id.refactory_tv);
		 rebootTV = (TextView) findViewById(R.id.reboot_tv);
	 }
	 
	 private void initData() {
		 titleBar.setTitle(getResources().getString(R.string.init_settings));
		 Intent intent = getIntent();
		 gid = intent.getStringExtra("gid");
		 user = intent.getStringExtra("user");
		 password = intent.getStringExtra("pswd");
	 }
	 
	 private void listener() {
		 reFactoryTV.setOnClickListener(this);
		 rebootTV.setOnClickListener(this);
	 }

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.refactory_tv:
			Log.v("boshu", "refactory");
			TVFlag = false;
			String message = getResources().getString(R.string.cue_refactory);
			showCustomDialog( getString(R.string.dialog_system_tip),message,DeviceInitSetActivity.this);
			break;
		case R.id.reboot_tv:
			TVFlag = true;
			String message1 = getResources().getString(R.string.cue_reboot);
			showCustomDialog(getString(R.string.dialog_system_tip),message1,DeviceInitSetActivity.this);
			break;
		}
	}
	
    Dialog mCustomDialog;
    
    /**
     * The title view is shown only for a non-null title, and touches outside do not close the
     * dialog; mCustomDialog keeps the latest dialog so both buttons can dismiss it.
     */
    public void showCustomDialog(String title, String msg, Activity activity) {
		View view = View.inflate(activity, R.layout.custom2_dialog, null);
		TextView textview = (TextView) view.findViewById(R.id.textview);
		textview.setText(msg);
		if (title!=null) {
			((TextView)view.findViewById(R.id.title)).setText(title);
			view.findViewById(R.id.title).setVisibility(View.VISIBLE);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(view);
		mCustomDialog = new Dialog(activity,
				R.style.custom2dialog);
		mCustomDialog.setContentView(view);
		mCustomDialog.setCanceledOnTouchOutside(false);
		mCustomDialog.show();
		View yes = view.findViewById(R.id.yes);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
				// Connecting runs off the main thread; the timeout message is queued after
				// connectTo returns and removed again in onIOCtrl when the reply arrives.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						connectTo(gid,user,password);
						if (TVFlag) {
							hander.sendEmptyMessageDelayed(REBOOT,delayMillis);
						}else {
							hander.sendEmptyMessageDelayed(REFACTORY,delayMillis);
						}
					}
				}).start();
				showDialog();
			}
		});
		View no = view.findViewById(R.id.no);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
			}
		});
	}

    /**
     * Releasing any previous channel first keeps at most one channel open when the user confirms
     * again.
     */
    private void connectTo(String gid ,String user, String passwd) {
		stop();
		myDataSoureListener = new MyDataSourcListener();
		channel = new GlnkChannel(myDataSoureListener);
		channel.setMetaData(gid,user,passwd,0,3,0);
		channel.start();
    }
    
	class MyDataSourcListener extends DataSourceListener2 {

		public void onRecvDevRecVersion(int version, int status) {}

		@Override
		public void onAuthorized(int result) {
			super.onAuthorized(result);
		    	// Holding the activity's monitor, the lock stop() also takes, means channel here
		    	// is either still open or already null, and null returns without sending.
		    	new Thread(new Runnable(){
					@Override
					public void run() {
						synchronized (DeviceInitSetActivity.this) {
							if (channel == null) {
								return;
							}
							if (TVFlag) {
								channel.sendData(1046, JsonGenerator_setting.getInstance().getVideoPhotoJson(gid,"1046").getBytes());
							}else {
								channel.sendData(1048, JsonGenerator_setting.getInstance().getVideoPhotoJson(gid,"1048").getBytes());
							}
						}
					}
				}).start();
				
		}
		
		@Override
		public void onPermision(int status) {}
		
		@Override
		public void onDisconnected(int errcode) {
			super.onDisconnected(errcode);
			Log.v("boshu", "出错");
		}
		
		@Override
		public void onIOCtrl(int type, byte[] data) {
			super.onIOCtrl(type, data);
			if (type == 1047) {
				runOnMainThread(R.string.restarting);
				hander.removeMessages(REBOOT);
			}else if (type == 1049) {
				runOnMainThread(R.string.re_factory_ing);
				hander.removeMessages(REFACTORY);
			}
		}
	}
	
    /**
     * Synchronized so it cannot clear channel while the onAuthorized thread is sending; once
     * channel is null, repeat calls do nothing.
     */
    private synchronized void stop() {
		if (channel != null) {
			channel.stop();
			channel.release();
			channel = null;
		}
	}
    
	   private void showToast(final int resId) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(DeviceInitSetActivity.this, resId,Toast.LENGTH_LONG).show();
			}   
		});
	}
    

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping pending timeouts first keeps showDelay from running after the activity is gone.
		hander.removeCallbacksAndMessages(null);
		stop();
	}
	
	final int REFACTORY = 1;
	
	final int REBOOT = 2;
	
	/**
	 * Timeout in milliseconds: a confirm with no reply runs showDelay 8000 ms later.
	 */
	private int delayMillis = 8000;
	
	private Handler hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFACTORY:
				showDelay();
				break;
			case REBOOT:
				showDelay();
				break;
			default:
				break;
			}
		}
		
	};
    
    /**
     * Called from SDK callback threads, so the work is posted to the UI thread; the toast appears
     * only when a DialogUtil instance exists.
     */
    public void runOnMainThread(final int id) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (DialogUtil.instance() != null) {
					DialogUtil.dismissDialog();
					Toast.makeText(DeviceInitSetActivity.this, getResources().getString(id), Toast.LENGTH_SHORT).show();
				}
			}
		});
    }
    
    public void showDialog()
	{
		DialogUtil.instance().showLoadingDialog(DeviceInitSetActivity.this, R.string.configing);
		DialogUtil.instance().showDialog();
	}
    
    /**
     * Runs through the Handler when no reply came in time: it closes the loading dialog, releases
     * the channel and shows the timeout toast.
     */
    public void showDelay() {
    	if (DialogUtil.instance() != null) {
    		DialogUtil.dismissDialog();
		}
    	stop();
		Toast.makeText(this, getResources().getString(R.string.operatetimeout), Toast.LENGTH_SHORT).show();
    }

}
