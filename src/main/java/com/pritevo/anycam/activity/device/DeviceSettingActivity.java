/*
 * Settings screen for one device, identified by the "gid" extra, whose device record comes from
 * the "device" extra or else from the matching entry in Constants.listServer. Most rows open a
 * child activity with the gid and the record's user and password. The time-sync row instead opens
 * a confirm dialog that starts a channel to the device. That channel's listener sends the request
 * once authorized and reports through the handler, which shows the loading dialog, the toasts and
 * the timeouts. changeLockPassword records whether a lock-password screen was opened, so that
 * leaving by the back key or the left title button returns RESULT_OK.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.setting.TLV_T_TIMESYNRSP;
import com.pritevo.anycam.api.bean.setting._TLV_V_TIMESYNREQ;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol.TLV_V_DeviceRestartRequest;
import com.pritevo.protocol.TLV_V_DeviceRestartResponse;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceSettingActivity extends BaseActivity implements OnClickListener{

	/**
	 * Request code shared by several child screens, so that onActivityResult reloads dinfo after
	 * any of them returns.
	 */
	public static final int REQUEST_CODE_CHANGE_PASS = 0xCB;
	@SuppressWarnings({"unused"})
	String gid = "";
	@SuppressWarnings({"unused" })
	String name ;
	@SuppressWarnings("unused")
	String devicepswd,deviceuser ;
	/**
	 * Set only by the two lock-password rows and never cleared, so after one visit every exit of
	 * this screen reports RESULT_OK.
	 */
	boolean changeLockPassword;

	TitleBarView titlebar;
	
	Dialog mCustomDialog;
	
	/**
	 * Starts as an empty record, so when no device matches, the getters below still have an object
	 * to call on.
	 */
	DeviceInfo dinfo = new DeviceInfo();

	/**
	 * The "gid" extra must be present and at least two characters long, because substring(0, 2) is
	 * taken from it. When no "device" extra is given and Constants.listServer is null, the method
	 * returns before initListener and controlBtnByGidType run, so the rows get no click handlers.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		ExitApplication.getInstance().add(this);
		
		setContentView(R.layout.layout_settingdevice);
		SDKinitUtil.initGlnkSDK();
		
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitleBarClickListener(new TitleBarHandler() {
			@Override
			public void ClickRight() {
			}

			@Override
			public void ClickLeft() {
				if (changeLockPassword)
					setResult(RESULT_OK);
				finish();
			}
		});
		Intent intent = getIntent();
		gid = intent.getStringExtra("gid"); 
		if(gid.substring(0, 2).equals("gw")) {
		}
		titlebar.setTitle(R.string.setting);
		DeviceInfo device = intent.getParcelableExtra("device");
		if (device == null) {
			if (Constants.listServer == null) {
				return;
			}
			for (int i = 0; i < Constants.listServer.size(); i++) {
				if (gid.equals(Constants.listServer.get(i).getDevno())) {
					dinfo = Constants.listServer.get(i);
					break;
				}
			}
		} else {
			dinfo = device;
		}

		initListener();
		
		controlBtnByGidType(dinfo.getGidtype());
	}
	
	/**
	 * 显示功能按钮
	 * @param gidType
	 */
	private void controlBtnByGidType(String gidType) {
		// layout1 is always shown. The modify-lock-password row and its divider stay hidden unless
		// the record's gid type is exactly "6"; for example, a type of "6" shows both, and any
		// other value leaves them gone.
		findViewById(R.id.layout1).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_modify_lockpwd).setVisibility(View.GONE);
		findViewById(R.id.v_deliver).setVisibility(View.GONE);

		switch (gidType) {
		case "6":
			findViewById(R.id.layout_modify_lockpwd).setVisibility(View.VISIBLE);
			findViewById(R.id.v_deliver).setVisibility(View.VISIBLE);
			
			break;
		}
		
	}

	/**
	 * Registers this activity for all ten setting rows; onClick tells them apart by view id.
	 */
	@Override
	protected void initListener() {
		findViewById(R.id.layout1).setOnClickListener(this);
		findViewById(R.id.layout2).setOnClickListener(this);
		findViewById(R.id.layout3).setOnClickListener(this);
		findViewById(R.id.layout4).setOnClickListener(this);
		findViewById(R.id.layout5).setOnClickListener(this);
		findViewById(R.id.layout6).setOnClickListener(this);
		findViewById(R.id.layout7).setOnClickListener(this);
		findViewById(R.id.layout8).setOnClickListener(this);
		findViewById(R.id.layout9).setOnClickListener(this);
		findViewById(R.id.layout_modify_lockpwd).setOnClickListener(this);
	}

	/**
	 * Every request code other than REQUEST_CODE_CHANGE_PASS is ignored. For that code, dinfo is
	 * re-read from the shared list whatever the result code is, so later launches and the time
	 * sync use the list's current entry. When the gid is not found, dinfo keeps its previous
	 * value.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_CHANGE_PASS:
			for (int i = 0; Constants.listServer != null && i < Constants.listServer.size(); i++) {
				if (gid.equals(Constants.listServer.get(i).getDevno())) {
					dinfo = Constants.listServer.get(i);
					break;
				}
			}
		default:
			break;
		}
	}

	/**
	 * The two lock-password rows set changeLockPassword before launching. Rows started with
	 * startActivityForResult come back through onActivityResult, while those started with
	 * startActivity do not refresh dinfo.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout1) 
		{
			changeLockPassword = true;
			Intent intent = new Intent(this, LockPasswordUpActivity.class);
			intent.putExtra("current",name);
			intent.putExtra("gid", gid);
			startActivityForResult(intent,REQUEST_CODE_CHANGE_PASS);
		} 
		else if (v.getId( ) == R.id.layout2) 
		{
			Intent intent = new Intent(this,DeviceMotion_detecUpActivity.class);
			intent.putExtra("gid", gid);
			intent.putExtra("user", dinfo.getDevuser());
			intent.putExtra("pswd", dinfo.getDevpwd());
			startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);
		}
		else if (v.getId() == R.id.layout7) 
		{
			Intent intent = new Intent(this,SDcardActivity.class);
			intent.putExtra("device", dinfo);
			intent.putExtra("gid", gid);
			startActivity(intent);
		}
		else if (v.getId() == R.id.layout3) 
		{
			Intent intent = new Intent(this,DevicePlaned_recordUpActivity.class);
			intent.putExtra("gid", gid);
			intent.putExtra("user", dinfo.getDevuser());
			intent.putExtra("pswd", dinfo.getDevpwd());
			startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);
		}
		else if (v.getId() == R.id.layout4) 
		{
			//同步时间
			showCustomDialog(getResources().getString(R.string.dialog_system_tip),getResources().getString(R.string.dialog_sync_time),this);		
		}
		else if (v.getId( ) == R.id.layout5) 
		{
			Intent intent = new Intent(this,DeviceVideoSetActivity.class);
			intent.putExtra("gid", gid);
			intent.putExtra("user", dinfo.getDevuser());
			intent.putExtra("pswd", dinfo.getDevpwd());
			startActivity(intent);
		}
		else if (v.getId() == R.id.layout6) 
		{
	        
	        Intent intent = new Intent(this, DeviceInitSetActivity.class);
	        intent.putExtra("gid", gid);
	        intent.putExtra("user", dinfo.getDevuser());
	        intent.putExtra("pswd", dinfo.getDevpwd());
	        startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);
		}
		else if (v.getId() == R.id.layout_modify_lockpwd) 
		{
	        changeLockPassword = true;
			Intent intent = new Intent(this, LockPasswordUpActivity.class);
			intent.putExtra("modify", 1);
			intent.putExtra("device", dinfo);
			startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);
		}
		else if (v.getId() == R.id.layout8) 
		{
			Intent intent = new Intent(this, WifiConfigActivity.class);
			intent.putExtra("device", dinfo);
			intent.putExtra("gid", gid);
			startActivity(intent);
		}
		else if (v.getId() == R.id.layout9) 
		{
			Intent intent = new Intent(this, MyShareAccouts.class);
			intent.putExtra("gid", gid);
			startActivity(intent);
		}
	}

	/**
	 * Each call builds a new dialog and overwrites mCustomDialog, so dismissCustomDialog only
	 * reaches the latest one. Yes connects with mode 1 (MODE_CONFIG_TIME), and the sync request
	 * itself is sent later, from onAuthorized.
	 */
	public void showCustomDialog(String title, String msg, Activity activity){
		
		View dialogView = View.inflate(activity, R.layout.custom2_dialog, null);
		TextView textview = (TextView) dialogView.findViewById(R.id.textview);
		textview.setText(msg);

		dialogView.findViewById(R.id.title).setVisibility(View.GONE);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(dialogView);
		mCustomDialog = new Dialog(activity, R.style.custom2dialog);
		mCustomDialog.setContentView(dialogView);
		mCustomDialog.setCanceledOnTouchOutside(false);
		mCustomDialog.show();
		
		View yes= dialogView.findViewById(R.id.yes);
		yes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				connectTo(gid,dinfo.getDevuser(), dinfo.getDevpwd(), 1);
				mCustomDialog.dismiss();
			}
		});
		View no = dialogView.findViewById(R.id.no);
		no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
			}
		});
	}
	
	public void dismissCustomDialog(){
		if (mCustomDialog != null)
		{
			mCustomDialog.dismiss();
		}
	}

	/**
	 * Requires settingChannel to be non-null, because the request is sent on it directly. istwelve
	 * is 0 for a 24-hour clock and 1 otherwise.
	 */
	private void setSystime(){
		_TLV_V_TIMESYNREQ request = new _TLV_V_TIMESYNREQ();

		getContentResolver();
        boolean is24 = DateFormat.is24HourFormat(getApplicationContext());
        if (is24) {
        	request.istwelve = 0;
		}
        else {
			request.istwelve = 1;
		}

        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // ZONE_OFFSET is in milliseconds and the request takes seconds; for example, UTC+8 gives
        // 28800000 / 1000 = 28800.
        int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
        request.zone = zoneOffset/1000;

        TimeZone tz = TimeZone.getDefault();  
        // Only while daylight time is in effect is the DST saving added and dst set to 0. For
        // example, 3600 plus 3600000 / 1000 gives 7200. Outside daylight time, dst keeps whatever
        // value the request object started with.
        boolean isTrue = tz.inDaylightTime(new Date(System.currentTimeMillis()));
        if(isTrue)
        {
        	request.zone = zoneOffset/1000 + tz.getDSTSavings()/1000;
        	request.dst = 0;
        }

        // sec is whole seconds since the epoch, and usec gets the leftover milliseconds (0 to
        // 999), not microseconds. The clock is read twice, so the two fields come from separate
        // reads.
        request.sec = Integer.parseInt(""+System.currentTimeMillis()/1000);
        request.usec = Integer.parseInt(""+System.currentTimeMillis()%1000);
        
        byte[] bytes = null;
		try {
			bytes = request.serialize();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if(bytes != null){
			// SYNC makes the handler show the syncing dialog and arm a 20-second SYNC_FAIL, which
			// a later SYNC_SUC cancels.
			settingChannel.sendData(TLV_T_TIMESYNREQ,bytes);
			handler.sendEmptyMessage(SYNC);
		}
		else {
			handler.sendEmptyMessage(SYNC_FAIL);
		}
	}

	/**
	 * Message types on the device channel: 1007 carries the time-sync request and 1008 is handled
	 * as its response in onIOCtrl.
	 */
	final int TLV_T_TIMESYNREQ = 1007;
	final int TLV_T_TIMESYNRSP_2 = 1008;

	private final  int MODE_CONFIG_TIME=1;
	private final  int MODE_CONFIG_REBOOT=2;

	/**
	 * Handler message codes. The handler also uses the literal codes 1, 18 and 20, as well as
	 * TIMEOUT (10).
	 */
	private final int SYNC_SUC = 27;
	private final int SYNC_FAIL = 28;
	private final int SYNC = 29;

	public final int TIMEOUT = 10;
	private int mode_config;
	/**
	 * Any earlier channel is stopped and released first, so only one is held at a time.
	 * mode_config is set before start() so that onAuthorized, which runs after connecting, knows
	 * which request to send.
	 */
	private void connectTo(String gid,String user,String passwd,int config_mode){
		System.out.println("connect: "+gid);
		stop();
		settingSource = new MySettingDataSource();
		settingChannel = new GlnkChannel(settingSource);
		int ver = 0;
		settingChannel.setMetaData(gid,user,passwd,ver,3,0);
		mode_config = config_mode;
		settingChannel.start();
	}

	private GlnkChannel settingChannel = null;
	private MySettingDataSource settingSource= null;
	private int authorized = -1;
	/**
	 * Device channel callbacks. The channel library may call these off the UI thread, so they talk
	 * to the UI through the handler, runOnUiThread or DialogUtil.
	 */
	class MySettingDataSource extends DataSourceListener2{
		@Override
		public void onConnecting() {
			DialogUtil.instance().showLoadingDialog(DeviceSettingActivity.this, R.string.obtain_data);
			DialogUtil.instance().showDialog();
		}
		@Override
		public void onConnected(int arg0, String arg1, int arg2) {
			String msg = "\nonConnected:\n mode: " +arg0 +", ip: "+arg1 +", port: "+arg2;
		}
		@Override
		public void onDisconnected(int arg0) {
			String msg = "\nonDisconnected (" + arg0 + ")";
			// -20: wrong user name or password
			if (arg0 == -20)
			{
				handler.sendEmptyMessage(20);
			}
			else
			{
				handler.sendEmptyMessage(1);
			}
		}
		/**
		 * Sends the request for the current mode without checking the result value, then arms a
		 * 40-second TIMEOUT. Any message the handler processes before then removes it.
		 */
		@Override
		public void onAuthorized(int result) {
			authorized  = result;
			System.out.println("authorized:"+authorized);
			if (mode_config==MODE_CONFIG_TIME){
				setSystime();
			}else if (mode_config==MODE_CONFIG_REBOOT){
				sendRebootCommand();
			}
			handler.sendEmptyMessageDelayed(TIMEOUT, 40000);
		}
		@Override
		public void onIOCtrlByManu(byte arg0[]) {
			super.onIOCtrlByManu(arg0);
			info(arg0);
		}
		public void onRecvDevRecVersion(int arg0,int arg1){
		}
		@Override
		public void onPermision(int arg0){
		}

		/**
		 * The content is logged as array text for every type. After the switch, the base class
		 * handler always runs as well.
		 */
		@Override
		public void onIOCtrl(int type, byte[] content) {
			Log.d("result ", info(content));
			switch (type){
				case TLV_T_TIMESYNRSP_2:{

					TLV_T_TIMESYNRSP rsp = null;
					try {
						// A time-sync result of 1 means success; any other value posts SYNC_FAIL,
						// which dismisses the loading dialog and shows the failure toast.
						rsp = TLV_T_TIMESYNRSP.deserialize(content, 0);
					} catch (IOException e) {
						e.printStackTrace();
					}
					DialogUtil.dismissDialog();
					switch (rsp.result) {
						case 1:
							handler.sendEmptyMessage(SYNC_SUC);
							break;

						default:
							handler.sendEmptyMessage(SYNC_FAIL);
							break;
					}
					Log.v("test", "i am the sync result:"+(int) rsp.result);
				}
				break;

				// device restart response
				case 466: {
					TLV_V_DeviceRestartResponse rsp = null;
					try {
						rsp = TLV_V_DeviceRestartResponse.deserialize(content, 0);
						// A response with reserve equal to 1 shows a toast through runOnUiThread,
						// so the toast is made on the UI thread. Other values show nothing.
						if (rsp.reserve == 1)
						{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "Reboot succeed !", Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
			}
			super.onIOCtrl(type, content);


		}
	};

	private String info(byte buffer[]){

		return Arrays.toString(buffer);
	}
	/**
	 * Stops and releases the channel, then nulls it, so a second call does nothing. Both connectTo
	 * and onDestroy rely on this.
	 */
	private void stop(){
		if(settingChannel!=null){
			settingChannel.stop();
			settingChannel.release();
			settingChannel = null;
		}
	}
	/**
	 * Sends an empty restart request as type 465 on the open channel; the device's reply arrives
	 * in onIOCtrl as type 466.
	 */
	private void sendRebootCommand()
	{
		TLV_V_DeviceRestartRequest request = new TLV_V_DeviceRestartRequest();

		// device restart request
		settingChannel.sendData(465, request.serialize());

	}

	/**
	 * Sends a fixed eight-byte payload as type 1067 and logs the channel's return value. It is
	 * reached through handler message 18.
	 */
	private void send433Data()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
            dos.writeInt(1);
            dos.writeInt(0);

            byte[] ir = {1, 0, 0, 0, 0, 0, 0, 0};
            Log.d("DeviceSettingActivity", Arrays.toString(ir));
            int re = settingChannel.sendData(1067, ir);
			Log.d("DeviceSettingActivity", "re = " + re);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Created on the thread that builds the activity and runs on that thread's looper, so the
	 * toasts and dialogs shown here are on the UI thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message removes a pending TIMEOUT first, so any channel event within the 40
			// seconds cancels the timeout toast.
			handler.removeMessages(TIMEOUT);
			switch (msg.what) {
			case 1:
				handler.removeMessages(TIMEOUT);
				DialogUtil.dismissDialog();
				break;
			case TIMEOUT: 
				DialogUtil.dismissDialog();
				Toast.makeText(getApplicationContext(),R.string.operatetimeout, Toast.LENGTH_LONG).show();
			break;
			case SYNC_SUC:
				handler.removeMessages(SYNC_FAIL);
				Toast.makeText(getApplicationContext(), R.string.sync_success, Toast.LENGTH_SHORT).show();
			break;
			
			case SYNC_FAIL:
				
				handler.removeMessages(SYNC_FAIL);
				DialogUtil.dismissDialog();
				Toast.makeText(getApplicationContext(), R.string.sync_fail, Toast.LENGTH_SHORT).show();
			break;
			case SYNC:
				DialogUtil.instance().showLoadingDialog(DeviceSettingActivity.this, R.string.syncing);
				DialogUtil.instance().showDialog();
				
				// This delayed SYNC_FAIL is a fallback for the case where no time-sync response
				// arrives within 20 seconds.
				handler.sendEmptyMessageDelayed(SYNC_FAIL, 20*1000);
			break;
			// Posted by onDisconnected for code -20; it also cancels the pending sync fallback.
			case 20:
				handler.removeMessages(SYNC_FAIL);
				DialogUtil.dismissDialog();
				Toast.makeText(getApplicationContext(), R.string.user_pswd_wrong, Toast.LENGTH_SHORT).show();
				break;
			case 18:
				send433Data();
				break;
			default:
				break;
			}
			
		};
	};

	/**
	 * Alternative confirm dialog that calls setSystime straight away, so it needs settingChannel
	 * to be connected already.
	 */
	public void showdialog(){
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_system_tip)
		.setMessage(R.string.dialog_sync_time)
		.setPositiveButton(R.string.dialog_confirm, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setSystime();
					}
				})
		.setNegativeButton(R.string.dialog_cancel, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
		.show();
	}
	@Override
	protected void onDestroy() {
		stop();
		super.onDestroy();
	}
	/**
	 * Matches the left title button: the back key returns RESULT_OK once a lock-password screen
	 * has been opened, and the default handling still finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& changeLockPassword) 
		{
			setResult(RESULT_OK);
		} 
			return super.onKeyDown(keyCode, event);
	}
}
