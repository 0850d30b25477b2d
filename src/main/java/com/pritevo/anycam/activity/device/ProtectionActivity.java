/*
 * Lets the user view and change a device's motion-detection and scheduled-recording settings and
 * sync the device clock, over a GlnkChannel opened from the gid, user and pswd intent extras.
 * onCreate disables every control and connects last. Once the channel reports authorization, a get
 * request (1022) is sent and a loading dialog is shown. The 1023 reply fills mdo and vro and
 * enables the toggles. Each later change edits entry 0 of mdo or vro and resends the whole object
 * as a set request (1020). The channel is released in onStop and onDestroy and rebuilt in
 * onRestart, and results reach the UI through runOnUiThread or the handler.
 */
package com.pritevo.anycam.activity.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.setting.MotionDetectOpt;
import com.pritevo.anycam.api.bean.setting.TLV_T_TIMESYNRSP;
import com.pritevo.anycam.api.bean.setting.VideoRecordOpt;
import com.pritevo.anycam.api.bean.setting._TLV_V_TIMESYNREQ;
import com.pritevo.anycam.api.network.JsonGenerator_setting;
import com.pritevo.anycam.handle.DelayCallback;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ProtectionActivity extends BaseActivity implements View.OnClickListener {
// 布防activity
	
	TitleBarView titleBar;
	ToggleButton tb_detect;		//  移动侦测开关

	ToggleButton tb_record;		// 定时录像开关
	RadioButton main_Radio, secord_Radio;	// 高清流 标清流选项
	RadioGroup magroud;
	Button sync;	//同步本地时间按钮
	String gid, user, passwd;
	private GlnkChannel settingChannel = null;
	private MySettingDataSource settingSource = null;
	private int authorized = -1;
	final int TLV_T_SET_OPT_REQ = 1020;	// 设备属性配置请求（包含移动侦测及定时录像）
	final int TLV_T_SET_OPT_RSP = 1021;
	final int TLV_T_GET_OPT_REQ = 1022;
	final int TLV_T_GET_OPT_RSP = 1023;
	final int TLV_T_TIMESYNREQ = 1007; // 同步时间
	final int TLV_T_TIMESYNRSP_2 = 1008; // Device ---> Remote HOST
	MotionDetectOpt mdo;
	VideoRecordOpt vro;
	CheckBox takepic, reco;

	private final int SYNC_SUC = 27;	//同步成功
	private final int SYNC_FAIL = 28;	//同步失败
	/**
	 * Starts the syncing dialog and its timeout; posted after a time-sync request has been sent.
	 */
	private final int SYNC = 29;		
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SYNC_SUC:
					Toast.makeText(getApplicationContext(), R.string.sync_success, 0).show();
					break;
				case SYNC_FAIL:
					Toast.makeText(getApplicationContext(), R.string.sync_fail, 0).show();
					break;
				case SYNC:
					DialogUtil.instance().showLoadingDialog(ProtectionActivity.this, R.string.syncing);
					DialogUtil.instance().showDialog();
					// If no time-sync reply has closed the dialog within 5000 ms, the sync is
					// reported as failed. A reply that arrives first dismisses the dialog, so this
					// then does nothing.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (DialogUtil.instance().getIsShowing()) {
								DialogUtil.dismissDialog();
								handler.sendEmptyMessage(SYNC_FAIL);
							}
						}
					}, 5000);
					break;

				default:
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_protection);
		SDKinitUtil.initGlnkSDK();
		Intent intent = getIntent();
		gid = intent.getStringExtra("gid");
		user = intent.getStringExtra("user");
		passwd = intent.getStringExtra("pswd");
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(getResources().getString(R.string.protection));
		takepic = (CheckBox) findViewById(R.id.takepic);
		reco = (CheckBox) findViewById(R.id.reco);
		// Every control starts disabled and is only enabled once the device's settings have been
		// read, or, for the two boxes, once detection is switched on.
		takepic.setEnabled(false);
		reco.setEnabled(false);
		tb_detect = (ToggleButton) findViewById(R.id.togglebutton_motion);
		tb_detect.setEnabled(false);	
		tb_detect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// mdo stays null until the 1023 reply is parsed, so changes made before that send
				// nothing.
				if (mdo != null) {
					
					tb_detect.setChecked(isChecked);

					// Only entry 0 of the motion-detect list is changed; the whole mdo is then
					// serialised with the gid and sent as a set request.
					mdo.getMotionDetectList().get(0).setChannelOpen(isChecked);

					settingChannel.sendData(TLV_T_SET_OPT_REQ, JsonGenerator_setting.getInstance()
							.setMotionDetectJsonStr(mdo, gid).getBytes());
					// Photo and video capture on motion can only be changed while detection is on.
					if (isChecked) {
						takepic.setEnabled(true);
						reco.setEnabled(true);
					} else {
						takepic.setEnabled(false);
						reco.setEnabled(false);
					}
				}
			}
		});

		takepic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mdo != null) {
					mdo.getMotionDetectList().get(0).setLocalPhoto(isChecked);
					settingChannel.sendData(TLV_T_SET_OPT_REQ, JsonGenerator_setting.getInstance()
							.setMotionDetectJsonStr(mdo, gid).getBytes());
				}
			}
		});
		reco.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mdo != null) {
					mdo.getMotionDetectList().get(0).setLocalVideo(isChecked);
					settingChannel.sendData(TLV_T_SET_OPT_REQ, JsonGenerator_setting.getInstance()
							.setMotionDetectJsonStr(mdo, gid).getBytes());
				}
			}
		});
		tb_record = (ToggleButton) findViewById(R.id.togglebutton_record);
		magroud = (RadioGroup) findViewById(R.id.magroup);
		main_Radio = (RadioButton) findViewById(R.id.mainma);
		secord_Radio = (RadioButton) findViewById(R.id.secordma);
		main_Radio.setEnabled(false);
		secord_Radio.setEnabled(false);
		tb_record.setEnabled(false);
		tb_record.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (null != vro
						&& null != vro.getVideoRecordList()) {
					tb_record.setChecked(isChecked);

					// As with detection, only entry 0 is edited and the whole vro is resent.
					vro.getVideoRecordList().get(0).setChannelOpen(isChecked);
					settingChannel.sendData(TLV_T_SET_OPT_REQ, JsonGenerator_setting.getInstance()
							.setVideoRecordJsonStr(vro, gid).getBytes());

					// The stream choice can only be changed while scheduled recording is on.
					if (isChecked) {
						magroud.setEnabled(true);
						main_Radio.setEnabled(true);
						secord_Radio.setEnabled(true);
					} else {
						magroud.setEnabled(false);
						main_Radio.setEnabled(false);
						secord_Radio.setEnabled(false);
					}
				}
			}
		});
		magroud.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (null != vro && null != vro.getVideoRecordList()) {
					// The main stream is stored as 0 and the secondary as 1. This matches the
					// reverse mapping used when settings arrive, where 0 checks main and any other
					// value checks secondary.
					if (checkedId == main_Radio.getId()) {
						vro.getVideoRecordList().get(0).setStreamLv1(0);
					} else if (checkedId == secord_Radio.getId()) {
						vro.getVideoRecordList().get(0).setStreamLv1(1);
					}

					settingChannel.sendData(TLV_T_SET_OPT_REQ, JsonGenerator_setting.getInstance()
							.setVideoRecordJsonStr(vro, gid).getBytes());
				}
			}
		});
		sync = (Button)findViewById(R.id.sync);
		sync.setOnClickListener(this);
		sync.setEnabled(false);
		// Connecting last means every view and listener the channel callbacks touch is already
		// assigned.
		connectTo(gid, user, passwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sync:
				showdialog();
				break;

			default:
				break;
		}
	}

	@Override
	protected void initListener() {

	}

	/**
	 * Builds a fresh listener and channel for the device id and credentials, then starts it; all
	 * results come back through MySettingDataSource.
	 */
	private void connectTo(String id, String usr, String pwd) {
		System.out.println("connect: " + id);
		settingSource = new MySettingDataSource();
		settingChannel = new GlnkChannel(settingSource);
		settingChannel.setMetaData(id, usr, pwd, 0, 3, 0);
		settingChannel.start();
	}

	/**
	 * The null check and reset let stop run twice, as happens in onStop followed by onDestroy; the
	 * second call does nothing.
	 */
	private void stop() {
		if (settingChannel != null) {
			settingChannel.stop();
			settingChannel.release();
			settingChannel = null;
		}
	}

	/**
	 * onRestart follows onStop, which released the channel, so a new connection is opened here.
	 */
	@Override
	protected void onRestart() {
		connectTo(gid, user, passwd);
		super.onRestart();
	}

	@Override
	protected void onStop() {
		stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		stop();
		super.onDestroy();
	}

	/**
	 * Asks for confirmation and then sends the phone's clock, time zone and hour format to the
	 * device as a time-sync request.
	 */
	public void showdialog() {
		new AlertDialog.Builder(this).setTitle(R.string.dialog_system_tip)
				.setMessage(R.string.dialog_sync_time)
				.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						byte[] buffer = null;
						_TLV_V_TIMESYNREQ timesyncreq = new _TLV_V_TIMESYNREQ();
						getContentResolver();
						boolean isformat = android.text.format.DateFormat
								.is24HourFormat(getApplicationContext());
						if (isformat) {
							// 0 means the phone uses 24-hour time and 1 means 12-hour time.
							timesyncreq.istwelve = 0;
						} else
							timesyncreq.istwelve = 1;
						Calendar cal = Calendar.getInstance(Locale.getDefault());

						int zone = cal.get(Calendar.ZONE_OFFSET);

						// ZONE_OFFSET is in milliseconds, so it is turned into seconds; for
						// example UTC+8 gives 28800000 ms, which becomes 28800.
						timesyncreq.zone = zone / 1000;

						TimeZone tz = TimeZone.getDefault();

						boolean isdaylight = tz.inDaylightTime(new Date(System.currentTimeMillis()));
						// The daylight saving shift is set only while it is in effect, also in
						// seconds; for example 3600000 ms becomes 3600.
						if (isdaylight) {
							timesyncreq.dst = tz.getDSTSavings() / 1000;
						}
						// Whole seconds since the epoch, converted through a string into an int.
						timesyncreq.sec = Integer.parseInt("" + System.currentTimeMillis() / 1000);

						// The millisecond remainder, 0 to 999, from a separate clock read.
						timesyncreq.usec = Integer.parseInt("" + System.currentTimeMillis() % 1000);

						try {
							buffer = timesyncreq.serialize();
						} catch (IOException e) {
							e.printStackTrace();
							buffer = null;
						}
						// When serialising succeeds, the request is sent and SYNC starts the
						// dialog and its timeout. Otherwise the failure toast shows at once.
						if (null != buffer) {
							settingChannel.sendData(TLV_T_TIMESYNREQ, buffer);
							handler.sendEmptyMessage(SYNC);
						} else
							handler.sendEmptyMessage(SYNC_FAIL);
					}
				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	/**
	 * Receives the channel's callbacks; any work on the screen from here goes through
	 * runOnUiThread or the handler.
	 */
	class MySettingDataSource extends DataSourceListener2 {

		@Override
		public void onPermision(int permission){

		}

		@Override
		public void onConnecting() {

		}

		@Override
		public void onConnected(int mode, String ip, int port) {
			String str = "\nonConnected:\n mode: " + mode + ", ip: " + ip + ", port: "
					+ port;

		}

		@Override
		public void onModeChanged(int mode, String ip, int port) {
			String str = "\nonModeChanged:\n mode: " + mode + ", ip: " + ip + ", port: "
					+ port;

		}

		@Override
		public void onDisconnected(int errcode) {
			String str = "\nonDisconnected (" + errcode + ")";

		}

		@Override
		public void onReConnecting() {

		}

		@Override
		public void onAuthorized(int result) {
			// The settings request is sent whatever value result holds.
			authorized = result;
			settingChannel.sendData(TLV_T_GET_OPT_REQ, JsonGenerator_setting.getInstance()
					.getmotionJsonStr(gid).getBytes());
			DialogUtil.instance().showLoadingDialog(ProtectionActivity.this, R.string.obtain_data);
			DialogUtil.instance().showDialog();
			// If the 1023 reply has not dismissed the loading dialog within 5000 ms, it is closed
			// and a failure toast is shown.
			Delayed(5000, new DelayCallback() {

				@Override
				public void EndOfDelay() {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (DialogUtil.instance().getIsShowing()) {
								DialogUtil.dismissDialog();
								Toast.makeText(getApplicationContext(), R.string.obtain_data_fail, 0).show();
							}
						}
					});
				}
			});

		}

		@Override
		public void onDataRate(int bytesPersecond) {
		}

		@Override
		public void onIOCtrl(int ioType, byte[] data) {

			switch (ioType) {

				case TLV_T_TIMESYNRSP_2: {
					TLV_T_TIMESYNRSP timesyncrsp = null;
					try {
						timesyncrsp = TLV_T_TIMESYNRSP.deserialize(data, 0);
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Dismissing here means the 5-second sync timeout finds the dialog closed and
					// does not post a second failure.
					DialogUtil.dismissDialog();
					// Only a result of 1 counts as success; any other value is reported as a
					// failure.
					switch (timesyncrsp.result) {
						case 1:// 同步成功
							handler.sendEmptyMessage(SYNC_SUC);
							break;
						default: // 同步失败
							handler.sendEmptyMessage(SYNC_FAIL);
							break;
					}
					Log.v("test", "i am the sync result:" + (int) timesyncrsp.result);
					break;
				}
				case TLV_T_SET_OPT_RSP: {
					RC4_Base64_encode_decode getSetResult = new RC4_Base64_encode_decode();
					// The set reply is decoded with "GLOPT" plus the gid as key and only logged,
					// so the screen does not change.
					String setRsp = getSetResult.decode3(new String(data), "GLOPT" + gid);
					Log.v("test", "set_rsp:" + setRsp);
					break;
				}
				case TLV_T_GET_OPT_RSP: // 得到报警信息
					// Closing the dialog here stops the onAuthorized timeout from showing its
					// failure toast.
					DialogUtil.dismissDialog();
					// Both option objects are parsed from the same reply payload.
					mdo = JsonGenerator_setting.getInstance().getMotionDetectOpt(data, gid);
					vro = JsonGenerator_setting.getInstance().getVideoRecordOpt(data, gid);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (mdo != null) {
								boolean isClose_md = mdo.getMotionDetectList().get(0).isChannelOpen();
								tb_detect.setEnabled(true);
								// If this differs from the toggle's current state, setChecked
								// fires the detection listener. That listener resends the settings
								// and turns takepic and reco on or off to match. If the state is
								// unchanged, no listener runs and the two boxes stay disabled.
								tb_detect.setChecked(isClose_md);
								boolean photolocal = mdo.getMotionDetectList().get(0).isLocalPhoto();
								boolean videolocal = mdo.getMotionDetectList().get(0).isLocalVideo();
								// Changing either box here also fires its listener, which sends a
								// set request.
								takepic.setChecked(photolocal);
								reco.setChecked(videolocal);
							}
							if (vro != null) {
								boolean isClose_vr = vro.getVideoRecordList().get(0).isChannelOpen();
								tb_record.setEnabled(true);
								// As with detection, a change fires the record listener, which
								// enables or disables the stream radio buttons.
								tb_record.setChecked(isClose_vr);
								int Stream = vro.getVideoRecordList().get(0).getStreamLv1();
								// Checking a radio button fires the group listener, which writes
								// the same stream value back and sends it.
								switch (Stream) {
									case 0:
										main_Radio.setChecked(true);
										break;
									default:
										secord_Radio.setChecked(true);
										break;

								}
								// Clock sync becomes available only after the recording settings
								// have arrived.
								sync.setEnabled(true);
							}
						}
					});
					break;
			}
		
			// Every reply type, handled or not, is also passed to the superclass.
			super.onIOCtrl(ioType, data);
		}

		public void onRecvDevRecVersion(int dwVersion, int nStatus) {

		}

		@Override
		public void onIOCtrlByManu(byte[] bytes) {
			String str = "\nonIOCtrlByManu: " + (new String(bytes));
		}
	}

}
