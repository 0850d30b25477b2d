/*
 * Shows one camera's planned-recording setting (recording on or off, main or secondary stream),
 * reads it from the device and writes it back over a GlnkChannel. onCreate finds the device by
 * gid, wires the title bar, toggle and radio group, then connects in read mode. After
 * authorization the listener sends a get request, and the reply fills mdo and vro and redraws the
 * controls. Leaving edit mode reconnects in write mode, so authorization sends vro as a set
 * request instead. Replies and timeouts go to handler, which shows the result and closes the
 * screen on a successful write.
 */
package com.pritevo.anycam.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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

public class DevicePlaned_recordActivity  extends BaseActivity implements View.OnClickListener {
	public static final int REQUEST_CODE_CHANGE_PASS = 203;
	private String TAG = "DevicePlaned_recordActivity";
	String gid = "";
	DeviceInfo dinfo = new DeviceInfo();
	TitleBarView titlebar;
	boolean editting = false;

	private GlnkChannel settingChannel = null;
	private MySettingDataSource settingSource = null;
	/**
	 * Holds the last code passed to onAuthorized, -1 before any authorization.
	 */
	private int authorized = -1;
	/**
	 * TLV command types: each response type is its request type plus one.
	 */
	final int TLV_T_SET_OPT_REQ = 1020;
	final int TLV_T_SET_OPT_RSP = 1021;
	final int TLV_T_GET_OPT_REQ = 1022;
	final int TLV_T_GET_OPT_RSP = 1023;
	String name,devicepswd;
	MotionDetectOpt mdo;
	VideoRecordOpt vro;
	/** 录像的开关 */
	private boolean isOpen;
	/** 录像的开关控件 */
	private RelativeLayout remberLayout;
	RadioGroup magroud;
	RadioButton main_Radio, secord_Radio;
	boolean isSetting = false; // 是否是配置
	String user, passwd;
	  /**
	   * Set to false by each local edit and to true when a set response arrives.
	   */
	  boolean reqandreps;
	/**
	 * Message codes for handler; TIMEOUT is also the code of the 40-second delayed message posted
	 * after authorization.
	 */
	private final int SYNC_SUC = 27;
	private final int SYNC_FAIL = 28;
	private final int SYNC = 29;
	private final int DATA_FAIL = 30;
	private final int DATA_SUC = 31;
	public final int TIMEOUT = 10;
	String deviceuser;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "can run");
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_planed_recorddevice);
		SDKinitUtil.initGlnkSDK();
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		 Intent intent = getIntent();
		gid = intent.getStringExtra("gid");
		titlebar.setTitle(gid);
		titlebar.setRightIncon(R.drawable.edit);
		titlebar.setTitleBarClickListener(new TitleBarHandler() {
			@Override
			public void ClickRight() {
				// vro is filled only by the get response, so editing is refused until the device
				// has been read.
				if (vro == null||vro.getVideoRecordList()==null) {
					Toast.makeText(getApplicationContext(),
							R.string.obtain_data_fail, Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					// The first tap enters edit mode; the second disables the controls and
					// reconnects with isSet true, so onAuthorized sends the edited vro.
					editting = !editting;
					if (editting) {
						titlebar.setRightIncon(R.drawable.ok);
						setEnable(true);
						// The stream choice is editable only while recording is switched on.
						if (isOpen) {
							setEnableStep2(true);
						}
					} else {
						titlebar.setRightIncon(R.drawable.edit);
						setEnable(false);
						setEnableStep2(false);
						connectTo(gid, user, passwd, true);
					}
				}
			}
			@Override
			public void ClickLeft() {
				DevicePlaned_recordActivity.this.finish();
			}
		});
		// When listServer is null, no listeners are set and no connection is made.
		if (Constants.listServer != null) {
			for (int i = 0; i < Constants.listServer.size(); i++) {
			    // Stops at the first matching device; dinfo stays a blank DeviceInfo when nothing
			    // matches.
			    if (gid.equals(Constants.listServer.get(i).getDevno())) {
					dinfo = Constants.listServer.get(i);
					break;
				}
			}
			// Must run before setEnableStep2 is reachable, because it looks up both radio buttons.
			initListener();
			remberLayout = (RelativeLayout) findViewById(R.id.rember_layout);
			// isOpen still holds its default false here, so the off layout shows until the get
			// response sets the real value.
			if (isOpen) {
				((RelativeLayout) findViewById(R.id.right_layout))
						.setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.left_layout))
						.setVisibility(View.GONE);
			} else {
				((RelativeLayout) findViewById(R.id.left_layout))
						.setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.right_layout))
						.setVisibility(View.GONE);
			}
			remberLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// mdo and vro are parsed from the same get response, so a null mdo
							// means no settings were read yet.
							if (mdo == null) {
								Toast.makeText(getApplicationContext(),
										R.string.obtain_data_fail,
										Toast.LENGTH_SHORT).show();
								return;
							} else {
								isOpen = !isOpen;
								if (isOpen) {
									((RelativeLayout) findViewById(R.id.right_layout))
											.setVisibility(View.VISIBLE);
									((RelativeLayout) findViewById(R.id.left_layout))
											.setVisibility(View.GONE);
									setEnableStep2(true);
								} else {
									((RelativeLayout) findViewById(R.id.left_layout))
											.setVisibility(View.VISIBLE);
									((RelativeLayout) findViewById(R.id.right_layout))
											.setVisibility(View.GONE);
									setEnableStep2(false);
								}
								if (vro != null) {
									// Only the first entry of the record list is edited; the whole
									// vro is what setVideoRecord sends.
									vro.getVideoRecordList().get(0).setChannelOpen(isOpen);
								}
								reqandreps = false;
							}
						}

					});
			
			
			magroud = (RadioGroup) findViewById(R.id.magroup);
			magroud.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (vro==null||vro.getVideoRecordList()==null) {
						Toast.makeText(getApplicationContext(),
								R.string.obtain_data_fail, Toast.LENGTH_SHORT)
								.show();
					} else {
						// Main stream is stored as level 0 and secondary as 1, matching the
						// response code that checks main for 0 and secondary for any other value.
						if (checkedId == main_Radio.getId()) {
							vro.getVideoRecordList().get(0).setStreamLv1(0);
						} else if (checkedId == secord_Radio.getId()) {
								vro.getVideoRecordList().get(0).setStreamLv1(1);
						} 
						reqandreps = false;
					}
				}

			});
			// Controls start disabled; only the title bar's edit icon turns them on.
			setEnable(false);
			user = intent.getStringExtra("user");
			passwd = intent.getStringExtra("pswd");
			// First connection reads the settings (isSet false).
			connectTo(gid, user, passwd, false);
		}

	}

		@Override
		protected void initListener() {
			// Binds the two stream buttons and disables them until edit mode with recording on.
			main_Radio = (RadioButton) findViewById(R.id.mainma);
			secord_Radio = (RadioButton) findViewById(R.id.secordma);
			main_Radio.setEnabled(false);
			secord_Radio.setEnabled(false);
		}
		/** 设置录像信息,命令1020 */
		private void setVideoRecord() {
			if (vro != null) {
				settingChannel.sendData(TLV_T_SET_OPT_REQ,
						JsonGenerator_setting.getInstance()
								.setVideoRecordJsonStr(vro,gid).getBytes());
			}
		}
		public void setEnable(boolean state) {
			remberLayout.setEnabled(state);
		}

		public void setEnableStep2(boolean state) {
			magroud.setEnabled(state);
			main_Radio.setEnabled(state);
			secord_Radio.setEnabled(state);
		}

		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == REQUEST_CODE_CHANGE_PASS) {
				if (resultCode == RESULT_OK) {
					for (DeviceInfo deviceInfo : Constants.listServer) {
						if (deviceInfo.getDevno().equals(gid)) {
						}
					}
				}

			}

		}

		@Override
		public void onClick(View v) {
			// Opens the lock-password screen; its result comes back under
			// REQUEST_CODE_CHANGE_PASS.
			if (v.getId() == R.id.layout1) {
				Intent intent = new Intent(this, LockPasswordActivity.class);
				intent.putExtra("current",name);
				intent.putExtra("gid", gid);
				startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);
			} 
		}

		/**
		 * Each call drops the previous channel and builds a fresh listener and channel; isSetting
		 * decides in onAuthorized whether the session reads or writes.
		 */
		private void connectTo(String gid, String user, String passwd,
				boolean isSet) {
			System.out.println("connect: " + gid);
			stop();
			settingSource = new MySettingDataSource();
			settingChannel = new GlnkChannel(settingSource);

			settingChannel.setMetaData(gid, user, passwd, 0, 3, 0);
			settingChannel.start();
			isSetting = isSet;
		}

		/**
		 * Stops and releases before clearing the reference, so connectTo and onDestroy can call
		 * this repeatedly.
		 */
		private void stop() {
			if (settingChannel != null) {
				settingChannel.stop();
				settingChannel.release();
				settingChannel = null;
			}
		}

		protected void onDestroy() {
			stop();
			super.onDestroy();
		}

		class MySettingDataSource extends DataSourceListener2 {

			@Override
			public void onPermision(int arg0) {

			}

			public void onConnecting() {
			}

			@Override
			public void onConnected(int mode, String ip, int port) {
				String log = "\nonConnected:\n mode: " + mode + ", ip: " + ip
						+ ", port: " + port;
			}

			@Override
			public void onModeChanged(int mode, String ip, int port) {
				String log = "\nonModeChanged:\n mode: " + mode + ", ip: " + ip
						+ ", port: " + port;
			}

			@Override
			public void onDisconnected(int errcode) {
				String log = "\nonDisconnected (" + errcode + ")";
			handler.sendEmptyMessage(1);
			}

			@Override
			public void onReConnecting() {
			}

			/**
			 * Runs whatever err holds; it shows a loading dialog, sends the read or write request,
			 * and posts a 40000 ms TIMEOUT message that a get response or any other handled
			 * message cancels.
			 */
			@Override
			public void onAuthorized(int err) {
				authorized = err;
				if (isSetting) {
					DialogUtil.instance().showLoadingDialog(
							DevicePlaned_recordActivity.this, R.string.configing);
					DialogUtil.instance().showDialog();
					setVideoRecord();
				} else {
					settingChannel.sendData(TLV_T_GET_OPT_REQ,
							JsonGenerator_setting.getInstance()
									.getmotionJsonStr(gid).getBytes());
					DialogUtil.instance().showLoadingDialog(DevicePlaned_recordActivity.this,R.string.obtain_data);
					DialogUtil.instance().showDialog();
				}
				handler.sendEmptyMessageDelayed(TIMEOUT, 40000);
			}

			/**
			 * Every payload is decoded with key "GLOPT" plus gid for the log; the set response is
			 * decoded again for the refusal check.
			 */
			@SuppressWarnings("unused")
			@Override
			public void onIOCtrl(int type, byte[] data) {
				String deData = new RC4_Base64_encode_decode()
						.decode3(new String(data), "GLOPT" + gid);
				Log.v(TAG, "计划录像获取的数据=" + deData);
				switch (type) {
				case TLV_T_SET_OPT_RSP:
					reqandreps = true;
					String rspJson = new RC4_Base64_encode_decode()
							.decode3(new String(data), "GLOPT" + gid);
					Log.v("test", "set_rsp:" + rspJson);
					// A refused write shows a sync-failure toast; an accepted one goes to
					// DATA_SUC, which closes this screen.
					if (JsonGenerator_setting.getInstance().isSetRefused(rspJson)) {
						DialogUtil.dismissDialog();
						handler.sendEmptyMessage(SYNC_FAIL);
					} else {
						handler.sendEmptyMessage(DATA_SUC);
					}
					break;
				case TLV_T_GET_OPT_RSP:
					// Cancels the timeout before parsing, so a slow parse cannot trigger the
					// timeout toast.
					handler.removeMessages(TIMEOUT);
					DialogUtil.dismissDialog();
					// The parsers take the raw bytes and gid, not the decoded string.
					mdo = JsonGenerator_setting.getInstance().getMotionDetectOpt(data,gid);
					vro =  JsonGenerator_setting.getInstance().getVideoRecordOpt(data,gid);
					// View changes are posted with runOnUiThread instead of being made in the
					// callback directly.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (vro==null||vro.getVideoRecordList()==null) {
								Toast.makeText(getApplicationContext(), R.string.obtain_data_fail, Toast.LENGTH_SHORT).show();
								return;
							} else {
								// Only the first record entry drives the on or off layout, as in
								// the toggle handler.
								isOpen = vro.getVideoRecordList().get(0).isChannelOpen();
								
								if (isOpen) {
									((RelativeLayout) findViewById(R.id.right_layout))
											.setVisibility(View.VISIBLE);
									((RelativeLayout) findViewById(R.id.left_layout))
											.setVisibility(View.GONE);
								} else {
									((RelativeLayout) findViewById(R.id.left_layout))
											.setVisibility(View.VISIBLE);
									((RelativeLayout) findViewById(R.id.right_layout))
											.setVisibility(View.GONE);
								}
								int Stream = vro.getVideoRecordList().get(0).getStreamLv1();
								switch (Stream) {
								case 0: {
									// Checking a button fires the group listener, which writes the
									// same level back into vro and sets reqandreps to false.
									main_Radio.setChecked(true);
									break;
								}

								default:
									secord_Radio.setChecked(true);
									break;
								}
							}
						}

					});
					break;
				default:
					break;
				}
				// The base listener gets every message after the local handling.
				super.onIOCtrl(type, data);
			}

			@Override
			public void onDataRate(int bytesPersecond) {
			}

			@Override
			public void onIOCtrlByManu(byte[] data) {
				String log = "\nonIOCtrlByManu: " + new String(data);
			}
			public void onRecvDevRecVersion(int version, int is_support_down) {
				
			}
		}

		/**
		 * Created with the activity, so it runs messages on the main thread; each message first
		 * removes any pending TIMEOUT, including a TIMEOUT being handled.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				handler.removeMessages(TIMEOUT);
				switch (msg.what) {
				case SYNC_FAIL:
					Toast.makeText(getApplicationContext(), R.string.sync_fail, 0).show();
					break;
				case SYNC_SUC:
					Toast.makeText(getApplicationContext(), R.string.sync_success, 0).show();
					break;
				case SYNC:
					DialogUtil.instance().showLoadingDialog(DevicePlaned_recordActivity.this,R.string.syncing);
					DialogUtil.instance().showDialog();
					// 控制 同步设置超时
					Handler handler1 = new Handler();
					handler1.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (DialogUtil.instance().getIsShowing()) {
								DialogUtil.dismissDialog();
								handler.sendEmptyMessage(SYNC_FAIL);
							}
						}
					}, 5000);
					break;
				case DATA_FAIL:
					DialogUtil.dismissDialog();
					Toast.makeText(getApplicationContext(), R.string.obtain_data_fail, Toast.LENGTH_SHORT).show();
					break;
				case DATA_SUC:
					DialogUtil.dismissDialog();
					Toast.makeText(getApplicationContext(), R.string.config_device_suc, Toast.LENGTH_SHORT).show();
					// A successful write closes the screen; a fresh read happens only when it is
					// opened again.
					finish();
					break;
				case TIMEOUT:
					DialogUtil.dismissDialog();
					Toast.makeText(getApplicationContext(), R.string.operatetimeout, Toast.LENGTH_LONG).show();
					break;
				// Disconnect notice from onDisconnected: closes the dialog without a toast.
				case 1:
					handler.removeMessages(TIMEOUT);
					DialogUtil.dismissDialog();
					break;
				default:
					break;
				}
			}
		};


}
