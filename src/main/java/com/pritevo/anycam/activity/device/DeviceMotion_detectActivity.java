/*
 * Shows and edits one camera's motion-detection settings through a Glnk setting channel. On create
 * it finds the device in Constants.listServer by the "gid" extra and calls connectTo with isSet
 * false. When the channel authorizes, MySettingDataSource sends a GET request, and the GET
 * response fills mdo and vro and syncs the toggle and checkboxes. Tapping the title's right button
 * switches edit mode; leaving it reconnects with isSet true, so the next authorization copies the
 * cached flags into mdo and sends a SET request. Results, disconnects and a 40 s timeout go to the
 * handler, which dismisses the loading dialog and shows toasts.
 */
package com.pritevo.anycam.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.setting.MotionDetectOpt;
import com.pritevo.anycam.api.bean.setting.VideoRecordOpt;
import com.pritevo.anycam.api.network.JsonGenerator_setting;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.List;

public class DeviceMotion_detectActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Mirrors the takepic checkbox; setMotionLocalPhoto copies it into mdo before a SET request.
	 */
	boolean LocalPhotoisChecked;
	boolean reqandreps1,reqandreps, reqandreps2;
	String devicepswd, deviceuser;
	CheckBox takepic, reco;

	public static final int REQUEST_CODE_CHANGE_PASS = 0xCB;
	TitleBarView titlebar;
	boolean LocalVideoisChecked;
	/**
	 * gid is the device id used to find dinfo, open the channel, build request JSON and form the
	 * SET-response decode key.
	 */
	String gid = "", user, passwd;
	String name;
	DeviceInfo dinfo = new DeviceInfo();
	private RelativeLayout remberLayout;
	/**
	 * Flipped by each tap on the title's right button; true means the controls are editable.
	 */
	boolean editting = false;

	private GlnkChannel settingChannel = null;
	private MySettingDataSource settingSource = null;
	private int authorized = -1;
	final int TLV_T_SET_OPT_REQ = 1020;
	final int TLV_T_SET_OPT_RSP = 1021;
	final int TLV_T_GET_OPT_REQ = 1022;
	final int TLV_T_GET_OPT_RSP = 1023;

	int trueCount = 0;

	private CheckBox all_CB, sun_CB, mon_CB, tue_CB, wen_CB, thu_CB, fri_CB,
			sat_CB;
	private TextView sensitive_TV, sunStartTime_TV, monStartTime_TV,
			tueStartTime_TV, wenStartTime_TV, thuStartTime_TV,
			friStartTime_TV, satStartTime_TV, sunEndTime_TV, monEndTime_TV,
			tueEndTime_TV, wenEndTime_TV, thuEndTime_TV, friEndTime_TV,
			satEndTime_TV;

	/**
	 * Set per connection by connectTo; onAuthorized reads it to choose between pushing settings
	 * (true) and fetching them (false).
	 */
	boolean isSetting = false;
	/**
	 * Motion-detection on/off state: true shows right_layout, false shows left_layout;
	 * setMotionChannelOpen writes it into mdo.
	 */
	private boolean isOpen;

	/**
	 * Message codes handled by handler; TIMEOUT and the literal 1 are the other codes it handles.
	 */
	private final int SYNC_SUC = 27;
	private final int SYNC_FAIL = 28;
	private final int SYNC = 29;
	private final int DATA_FAIL = 30;
	private final int DATA_SUC = 31;
	/**
	 * Parsed from the last GET response; stays null until one parses, and the set methods then
	 * post DATA_FAIL instead of touching it.
	 */
	MotionDetectOpt mdo;
	VideoRecordOpt vro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_motion_detectdevice);
		SDKinitUtil.initGlnkSDK();

		titlebar = (TitleBarView) findViewById(R.id.titlebar);

		Intent intent = getIntent();
		gid = intent.getStringExtra("gid");
		titlebar.setTitle(gid);
		titlebar.setRightIncon(R.drawable.edit);

		titlebar.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {
				editting = !editting;
				if (editting) {
					titlebar.setRightIncon(R.drawable.ok);
					setEnable(true);
					// The photo and video checkboxes are enabled only while detection is on as
					// well as in edit mode.
					if (isOpen) {
						setEnableStep2(true);
					}
				} else {
					titlebar.setRightIncon(R.drawable.edit);
					setEnable(false);
					setEnableStep2(false);
					// leaving edit mode reconnects and pushes the settings to the device
					connectTo(gid, user, passwd, true);
				}

			}

			@Override
			public void ClickLeft() {
				finish();
			}
		});

		// Listener wiring, the layout toggle and the first connection only happen once the server
		// device list is loaded.
		if (Constants.listServer != null) {
			Log.v("test", "------------------>listserver local---------->"
					+ Constants.listServer.toString());
			// Linear search by device number; the first match wins, and with no match dinfo keeps
			// its default empty instance.
			for (int i = 0; i < Constants.listServer.size(); i++) {
				if (gid.equals(Constants.listServer.get(i).getDevno())) {
					dinfo = Constants.listServer.get(i);
					break;
				}

			}
			Log.v("test", "dinfo------------------------------>"
					+ dinfo.toString());
			initListener();
			remberLayout = (RelativeLayout) findViewById(R.id.rember_layout);

			// isOpen still holds its default false here, because no GET response can have arrived
			// yet.
			if (isOpen == true) {
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.right_layout);
				rl.setVisibility(View.VISIBLE);
				rl = (RelativeLayout) findViewById(R.id.left_layout);
				rl.setVisibility(View.GONE);
			} else {
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.left_layout);
				rl.setVisibility(View.VISIBLE);
				rl = (RelativeLayout) findViewById(R.id.right_layout);
				rl.setVisibility(View.GONE);
			}
			remberLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Only flips local state and the visible layout; nothing reaches the device
					// until edit mode is left.
					isOpen = !isOpen;
					if (isOpen == true) {
						RelativeLayout rl = (RelativeLayout) findViewById(R.id.right_layout);
						rl.setVisibility(View.VISIBLE);
						rl = (RelativeLayout) findViewById(R.id.left_layout);
						rl.setVisibility(View.GONE);
						setEnableStep2(true);
					} else {
						RelativeLayout rl = (RelativeLayout) findViewById(R.id.left_layout);
						rl.setVisibility(View.VISIBLE);
						rl = (RelativeLayout) findViewById(R.id.right_layout);
						rl.setVisibility(View.GONE);
						// close
						setEnableStep2(false);
					}

				}

			});

			// The on/off toggle stays disabled until edit mode is entered.
			setEnable(false);
			
			user = intent.getStringExtra("user");
			passwd = intent.getStringExtra("pswd");
			connectTo(gid, user, passwd, false);
		}
	}
	/**
	 * Writes isOpen into the first motion-detect entry and sends the whole mdo as one SET request.
	 * onAuthorized calls it after the photo and video setters, so their flags go in the same
	 * request.
	 */
	public void setMotionChannelOpen() {
		if(mdo==null){
			handler.sendEmptyMessage(DATA_FAIL);
		}else{
		mdo.getMotionDetectList().get(0).setChannelOpen(isOpen);
		reqandreps=false;
		settingChannel.sendData(TLV_T_SET_OPT_REQ, JsonGenerator_setting
				.getInstance().setMotionDetectJsonStr(mdo, gid).getBytes());
		}
	}
	/**
	 * Only changes mdo in memory; the change is sent by the following setMotionChannelOpen call.
	 */
	private void setMotionLocalPhoto() {
		if(mdo==null){
			handler.sendEmptyMessage(DATA_FAIL);
		}else{
			System.out.println("LocalPhotoisChecked"+LocalPhotoisChecked);
		 mdo.getMotionDetectList().get(0).setLocalPhoto(LocalPhotoisChecked);
		 
		reqandreps1=false; 
		}
	}
	private void setMotionLocalVideo() {
		if(mdo==null){
			handler.sendEmptyMessage(DATA_FAIL);
		}else{
			System.out.println("LocalVideoisChecked"+LocalVideoisChecked);
			mdo.getMotionDetectList().get(0).setLocalVideo(LocalVideoisChecked);
			reqandreps2=false;
		}
	}
	@Override
	protected void initListener() {
		// Both checkboxes start disabled; their listeners only cache the checked state in the two
		// flags.
		takepic = (CheckBox) findViewById(R.id.takepic);
		reco = (CheckBox) findViewById(R.id.reco);
		takepic.setEnabled(false);
		reco.setEnabled(false);
		takepic
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						LocalPhotoisChecked = isChecked;

					}

				});
		reco
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						LocalVideoisChecked = isChecked;

					}

				});

	}

	public void setEnable(boolean state) {
		remberLayout.setEnabled(state);
	}

	public void setEnableStep2(boolean state) {
		takepic.setEnabled(state);
		reco.setEnabled(state);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CHANGE_PASS
				&& resultCode == RESULT_OK) {
			List<DeviceInfo> devicelist = Constants.listServer;
			for (DeviceInfo deviceInfo : devicelist) {

				if (deviceInfo.getDevno().equals(gid)) {
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// A click on layout1 opens LockPasswordActivity with the current name and gid, expecting a
		// REQUEST_CODE_CHANGE_PASS result.
		if (view.getId() == R.id.layout1) {
			Intent intent = new Intent(DeviceMotion_detectActivity.this,
					LockPasswordActivity.class);
			intent.putExtra("current", name);
			intent.putExtra("gid", gid);
			startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);
		}
	}

	/**
	 * Tears down any earlier channel through stop before opening a new one, so one channel serves
	 * the screen at a time. Each call creates a fresh MySettingDataSource, so the callbacks reach
	 * the activity through it.
	 */
	private void connectTo(String gid, String user, String passwd,boolean isSet) {
		System.out.println("connect: " + gid);
		stop();
		settingSource = new MySettingDataSource();
		settingChannel = new GlnkChannel(settingSource);
		settingChannel.setMetaData(gid, user, passwd, 0, 3, 0);

		settingChannel.start();
		trueCount = 0;
		isSetting = isSet;
	}

	/**
	 * Stops, releases and clears the channel; with no channel it does nothing, so it can be called
	 * repeatedly.
	 */
	private void stop() {
		if (settingChannel != null) {
			settingChannel.stop();
			settingChannel.release();
			settingChannel = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the setting channel before the activity is destroyed.
		stop();
		super.onDestroy();
	}

	/**
	 * Looks up the sensitivity label, the day checkboxes and the per-day start and end time labels
	 * into their fields.
	 */
	private void initView() {
		sensitive_TV = (TextView) findViewById(R.id.sensitive);

		all_CB = (CheckBox) findViewById(R.id.cb_all);
		sun_CB = (CheckBox) findViewById(R.id.cb_sun);
		mon_CB = (CheckBox) findViewById(R.id.cb_mon);
		tue_CB = (CheckBox) findViewById(R.id.cb_tue);
		wen_CB = (CheckBox) findViewById(R.id.cb_wen);
		thu_CB = (CheckBox) findViewById(R.id.cb_thu);
		fri_CB = (CheckBox) findViewById(R.id.cb_fri);
		sat_CB = (CheckBox) findViewById(R.id.cb_sat);

		sunStartTime_TV = (TextView) findViewById(R.id.start_time);
		monStartTime_TV = (TextView) findViewById(R.id.start_mon_time);
		tueStartTime_TV = (TextView) findViewById(R.id.start_time_thu);
		wenStartTime_TV = (TextView) findViewById(R.id.start_time_wen);
		thuStartTime_TV = (TextView) findViewById(R.id.start_time_thu);
		friStartTime_TV = (TextView) findViewById(R.id.start_time_fri);
		satStartTime_TV = (TextView) findViewById(R.id.start_time_sat);

		sunEndTime_TV = (TextView) findViewById(R.id.end_time);
		monEndTime_TV = (TextView) findViewById(R.id.end_mon_time);
		tueEndTime_TV = (TextView) findViewById(R.id.end_time_tue);
		wenEndTime_TV = (TextView) findViewById(R.id.end_time_wen);
		thuEndTime_TV = (TextView) findViewById(R.id.end_time_thu);
		friEndTime_TV = (TextView) findViewById(R.id.end_time_fri);
		satEndTime_TV = (TextView) findViewById(R.id.end_time_sat);

	}

	/**
	 * Receives channel events; the connection, mode, rate and permission callbacks do no visible
	 * work, and the behavior is in onDisconnected, onAuthorized and onIOCtrl.
	 */
	class MySettingDataSource extends DataSourceListener2 {

		@Override
		public void onConnecting() {

		}

		@Override
		public void onConnected(int mode, String ip, int port) {
			String str = "\nonConnected:\n mode: " + mode + ", ip: " + ip
					+ ", port: " + port;
		}

		@Override
		public void onModeChanged(int mode, String ip, int port) {
			String str = "\nonModeChanged:\n mode: " + mode + ", ip: " + ip
					+ ", port: " + port;

		}

		@Override
		public void onDisconnected(int errcode) {
			String str = "\nonDisconnected (" + errcode + ")";
			System.out.println(str);

			// Message 1 only cancels the timeout and dismisses the loading dialog.
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onPermision(int permision) {
		}

		@Override
		public void onDataRate(int bytesPersecond) {
		}

		@Override
		public void onIOCtrlByManu(byte[] data) {
			String str = "\nonIOCtrlByManu: " + new String(data);
		}

		@Override
		public void onReConnecting() {
		}

		public void onRecvDevRecVersion(int major, int minor) {

		}

		@Override
		public void onAuthorized(int result) {
			// Stores the authorization result; the request below is sent whatever its value.
			authorized = result;

			if (isSetting) {
				DialogUtil.instance().showLoadingDialog(
						DeviceMotion_detectActivity.this, R.string.configing);
				DialogUtil.instance().showDialog();
				// Photo and video flags go into mdo first so that setMotionChannelOpen sends them
				// together with the channel state.
				setMotionLocalPhoto();
				setMotionLocalVideo();
				setMotionChannelOpen();

			} else {
				DialogUtil.instance().showLoadingDialog(
						DeviceMotion_detectActivity.this, R.string.obtain_data);
				DialogUtil.instance().showDialog();
				settingChannel.sendData(TLV_T_GET_OPT_REQ,
						JsonGenerator_setting.getInstance().getmotionJsonStr(
								gid).getBytes());
			}
			// If no response handling clears it within 40000 ms (40 s), TIMEOUT dismisses the
			// dialog and shows a timeout toast.
			handler.sendEmptyMessageDelayed(TIMEOUT,
					40000L);
		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			switch (type) {
			// The SET reply is decoded with the key "GLOPT" plus gid, e.g. gid "A1" gives
			// "GLOPTA1". A refusal posts SYNC_FAIL; anything else posts DATA_SUC, which closes the
			// screen.
			case TLV_T_SET_OPT_RSP:
				reqandreps=true;
				RC4_Base64_encode_decode rd = new RC4_Base64_encode_decode();
				String set_rsp = rd.decode3(new String(data), "GLOPT" + gid);
				Log.v("test", "set_rsp:" + set_rsp);
				if (JsonGenerator_setting.getInstance().isSetRefused(set_rsp)) {
					DialogUtil.dismissDialog();
					handler.sendEmptyMessage(SYNC_FAIL);
				} else {
					handler.sendEmptyMessage(DATA_SUC);
				}
				
					
				break;

			// trueCount is set to 3, the timeout is cancelled and the dialog dismissed before
			// parsing. Both option objects are parsed from the same raw bytes.
			case TLV_T_GET_OPT_RSP:
				trueCount = 3;
				handler.removeMessages(TIMEOUT);
				DialogUtil.dismissDialog();
				mdo = JsonGenerator_setting.getInstance().getMotionDetectOpt(
						data, gid);
				vro = JsonGenerator_setting.getInstance().getVideoRecordOpt(
						data, gid);
				if (mdo != null) {
					// View changes are posted with runOnUiThread so they run on the main thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							boolean isClose_md = mdo.getMotionDetectList()
									.get(0).isChannelOpen();
							// Taking the device's state keeps a later SET from changing the on/off
							// state unless the user toggles it.
							isOpen = isClose_md;
							if (isClose_md) {

								RelativeLayout rl = (RelativeLayout) findViewById(R.id.right_layout);
								rl.setVisibility(View.VISIBLE);
								rl = (RelativeLayout) findViewById(R.id.left_layout);
								rl.setVisibility(View.GONE);

							} else {

								RelativeLayout rl = (RelativeLayout) findViewById(R.id.left_layout);
								rl.setVisibility(View.VISIBLE);
								rl = (RelativeLayout) findViewById(R.id.right_layout);
								rl.setVisibility(View.GONE);

							}
							
							boolean photolocal = mdo.getMotionDetectList().get(0).isLocalPhoto();
							boolean videolocal = mdo.getMotionDetectList().get(0).isLocalVideo();
							System.out.println("pl:"+photolocal+"\tvl:"+videolocal);
							takepic.setChecked(photolocal);
							// The flag is assigned directly because setChecked fires the listener
							// only when the state changes, so it would stay stale when the box
							// already matched.
							LocalPhotoisChecked=photolocal;
							reco.setChecked(videolocal);
							LocalVideoisChecked=videolocal;
						}
					});
					break;
				}
				// unparsable response: skip the base handler
				return;
			default:
				break;
			}
			// Reached for SET responses, parsed GET responses and all other types.
			super.onIOCtrl(type, data);
		}

	}

	public final int TIMEOUT = 10;

	/**
	 * Built with the no-argument constructor on the thread that creates the activity, so messages
	 * run on that thread's looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message first cancels any pending TIMEOUT, whatever its code.
			handler.removeMessages(TIMEOUT);
			switch (msg.what) {
			case TIMEOUT:
				DialogUtil.dismissDialog();
				// A duration of 1 equals Toast.LENGTH_LONG.
				Toast.makeText(getApplicationContext(), R.string.operatetimeout,
						1).show();
				break;
			case 1:
				handler.removeMessages(TIMEOUT);
				DialogUtil.dismissDialog();
				break;
			case SYNC_SUC:
				Toast.makeText(getApplicationContext(), R.string.sync_success,
						Toast.LENGTH_SHORT).show();
				break;
			case SYNC_FAIL:
				Toast.makeText(getApplicationContext(), R.string.sync_fail,
						Toast.LENGTH_SHORT).show();
				break;
			case SYNC:
				DialogUtil.instance().showLoadingDialog(
						DeviceMotion_detectActivity.this, R.string.syncing);
				DialogUtil.instance().showDialog();
				// This local Handler hides the field, which is why the delayed task names the
				// outer handler explicitly.
				Handler handler = new Handler();
				// After 5000 ms (5 s), a dialog that is still showing is dismissed and SYNC_FAIL
				// is posted.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (DialogUtil.instance().getIsShowing()) {
							DialogUtil.dismissDialog();
							DeviceMotion_detectActivity.this.handler
							.sendEmptyMessage(SYNC_FAIL);
						}
					}
				}, 1000 * 5);
				break;
			case DATA_FAIL:
				DialogUtil.dismissDialog();
				Toast.makeText(getApplicationContext(), R.string.obtain_data_fail,
						Toast.LENGTH_SHORT).show();
				break;
			// A SET accepted by the device closes the settings screen.
			case DATA_SUC:
				DialogUtil.dismissDialog();
				Toast.makeText(getApplicationContext(), R.string.config_device_suc,
						Toast.LENGTH_SHORT).show();
				finish();
				break;	
			default:
				break;
			}
		}
	};
}
