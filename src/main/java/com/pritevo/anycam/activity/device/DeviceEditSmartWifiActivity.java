/*
 * Shows and edits the name, user and password of a smart Wi-Fi switch device, which it finds by
 * the "gid" extra in Constants.smartDeviceList. It also opens a GlnkChannel to the device, and the
 * channel's authorization result decides what the setting button does. The title-bar right button
 * toggles edit mode. Leaving edit mode runs editToSerer on a worker thread, and on server code "1"
 * the edited values are copied into the shared list and the screen closes. Other buttons open
 * related screens, and the remaining click path checks for duplicate names, against the server
 * list when logged in or against the local database otherwise. The handler shows or dismisses the
 * loading dialog, and onDestroy stops and releases the channel.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.SmartSwithWifiDevice;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4Test;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ran.loggerutils.Logger;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.List;
import java.util.Locale;

public class DeviceEditSmartWifiActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request code for LockPasswordActivity; a RESULT_OK return refreshes the password field in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_CHANGE_PASS = 203;
	public static final int REQUEST_CODE_SETTING = 204;

	/**
	 * Trimmed copies of the three text fields, re-read at the start of onClick and editToSerer;
	 * the success branch in onCreate writes these values back into the list entries.
	 */
	String name;
	String devicepswd;
	String deviceuser;
	EditText et_name, et_devicepswd, et_deviceuser;
	TitleBarView titlebar;
	String gid = "";
	/**
	 * Replaced in onCreate by the matching entry of Constants.smartDeviceList, so setters called
	 * on it change that shared object; it stays a fresh empty instance when no devno equals gid.
	 */
	SmartSwithWifiDevice dinfo = new SmartSwithWifiDevice();
	boolean editting = false;
	/**
	 * Reset to false at the start of editToSerer and set true only when the server answers error
	 * code "1".
	 */
	boolean success;
	private boolean alarmIsOpen;
	private RelativeLayout remberLayout;
	private GlnkChannel settingChannel = null;
	private MySettingDataSource settingSource = null;
	String passwd;
	String user;
	/**
	 * Read from the "status" preferences under the gid key, or -1 when absent; a value of 0 or
	 * below hides the firmware and setting buttons in initListener.
	 */
	int status = -1;
	/**
	 * Last value passed to onAuthorized, or -1 before any report; only 1 opens
	 * DeviceSettingActivity.
	 */
	private int authorized = -1;
	/**
	 * Cleared by connectTo and set by onAuthorized, which lets the setting button tell "still
	 * connecting" apart from "authorized with a value other than 1".
	 */
	boolean connect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.activity_edit_smartwifi_device);
		SDKinitUtil.initGlnkSDK();
		et_name = (EditText) findViewById(R.id.et_name);
		et_devicepswd = (EditText) findViewById(R.id.et_devicepswd);
		et_deviceuser = (EditText) findViewById(R.id.et_deviceuser);
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setRightIncon(R.drawable.edit);
		titlebar.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {
				editting = !editting;
				if (editting) {
					titlebar.setRightIncon(R.drawable.ok);
					setEnable(true);
				} else {
					titlebar.setRightIncon(R.drawable.edit);
					setEnable(false);
					// 提交修改到服务器

					new Thread(new Runnable() {

						@Override
						public void run() {
							// editToSerer makes a blocking HTTP post, so it runs off the main
							// thread.
							editToSerer();
							// editToSerer queues its own UI runnable, which sets success, before
							// returning, so that runnable runs first on the main thread and
							// success is final when this one reads it.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (success) {
										Toast.makeText(DeviceEditSmartWifiActivity.this,
												R.string.edit_device_success, Toast.LENGTH_LONG)
												.show();
										// Every entry whose devno equals gid receives the new
										// name, password and user.
										List<DeviceInfo> devicelist = Constants.smartDeviceList;
										for (DeviceInfo deviceInfo : devicelist) {
											if (deviceInfo.getDevno().equals(gid)) {
												deviceInfo.setDevname(name);
												deviceInfo.setDevpwd(devicepswd);
												deviceInfo.setDevuser(deviceuser);
											}
										}
										finish();
									}
								}
							});
						}
					}).start();
				}
			}

			@Override
			public void ClickLeft() {
				finish();
			}
		});
		// Callers must supply the "gid" extra, because the lookup below calls equals on it.
		gid = getIntent().getStringExtra("gid");
		titlebar.setTitle(gid);

		// All setup below depends on the list being non-null; without it the fields stay empty, no
		// listeners are attached and no channel is opened.
		if (Constants.smartDeviceList != null) {
			Log.v("test", "------------------>listserver local---------->"
					+ Constants.smartDeviceList.toString());
			for (int i = 0; i < Constants.smartDeviceList.size(); i++) {
				if (gid.equals(Constants.smartDeviceList.get(i).getDevno())) {
					dinfo = (SmartSwithWifiDevice) Constants.smartDeviceList.get(i);
					break;
				}
			}
			Log.v("test", "dinfo------------------------------>"
					+ dinfo.toString());
			// A failure while filling the fields is only logged, so the rest of the setup still
			// runs.
			try {
				et_name.setText(dinfo.getDevname());
				et_devicepswd.setText(dinfo.getDevpwd());
				et_deviceuser.setText(dinfo.getDevuser());

			} catch (Exception e) {
				Log.v("test", "编辑设备信息缺省信息出错");
			} finally {

			}

			// A pushflag of exactly "1" counts as alarm on and shows right_layout; null or any
			// other value shows left_layout.
			String pushflag = dinfo.getPushflag();
			if (pushflag != null && pushflag.equals("1")) {
				alarmIsOpen = true;
			} else {
				alarmIsOpen = false;
			}
			remberLayout = (RelativeLayout) findViewById(R.id.rember_layout);

			if (alarmIsOpen) {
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

			// The fields start read-only until the first title-bar right click.
			setEnable(false);
			// status must be loaded before initListener, which uses it to decide the button
			// visibility.
			SharedPreferences preferences = getApplicationContext()
					.getSharedPreferences("status", Context.MODE_APPEND);
			status = preferences.getInt(gid, -1);

			initListener();

			findViewById(R.id.bt_updatefirmware).setVisibility(View.GONE);
			findViewById(R.id.bt_updatefirmware).setVisibility(View.GONE);
			// The credentials are taken from the fields just filled from dinfo, so the channel
			// connects with the stored user and password.
			passwd = et_devicepswd.getText().toString().trim();
			user = et_deviceuser.getText().toString().trim();

			// connect the device
			connectTo(gid, user, passwd);

			// This runs after initListener, so when not logged in it hides bt_list433 even for a
			// "gw" device.
			if (!GlnkApplication.HAS_LOGIN) {
				findViewById(R.id.bt_list433).setVisibility(View.GONE);
			}

		}
	}

	private void setEnable(boolean enable) {
		et_name.setEnabled(enable);
		et_devicepswd.setEnabled(enable);
		et_deviceuser.setEnabled(enable);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.bt_edit).setOnClickListener(this);
		if (status <= 0) {
			findViewById(R.id.bt_updatefirmware).setVisibility(View.GONE);
			findViewById(R.id.bt_setting).setVisibility(View.GONE);
		} else {
			findViewById(R.id.bt_updatefirmware).setOnClickListener(this);
			findViewById(R.id.bt_setting).setOnClickListener(this);
		}
		findViewById(R.id.bt_setting).setVisibility(View.GONE);
		findViewById(R.id.bt_editdevicepw).setOnClickListener(this);
		
		if (dinfo != null && dinfo.getDevname() != null
				&& (dinfo.getDevname().toLowerCase()).startsWith("gw")) {
			findViewById(R.id.bt_list433).setVisibility(View.VISIBLE);
			findViewById(R.id.bt_list433).setOnClickListener(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes refresh the password from the Constants.listServer entry matching
		// gid; a null list leaves the field unchanged.
		if (requestCode == REQUEST_CODE_CHANGE_PASS && resultCode == RESULT_OK) {
			List<DeviceInfo> devicelist = Constants.listServer;
			if (devicelist == null) return;
			for (DeviceInfo deviceInfo : devicelist) {
				if (deviceInfo.getDevno().equals(gid)) {
					et_devicepswd.setText(deviceInfo.getDevpwd());
				}
			}
		}
		if (requestCode == REQUEST_CODE_SETTING && resultCode == RESULT_OK) {
			List<DeviceInfo> devicelist = Constants.listServer;
			if (devicelist == null) return;
			for (DeviceInfo deviceInfo : devicelist) {
				if (deviceInfo.getDevno().equals(gid)) {
					et_devicepswd.setText(deviceInfo.getDevpwd());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The fields are read before the branch so every path, including navigation, sees the
		// current text; name is passed as "current" to LockPasswordActivity.
		name = et_name.getText().toString().trim();
		devicepswd = et_devicepswd.getText().toString().trim();
		deviceuser = et_deviceuser.getText().toString().trim();
		if (v.getId() == R.id.bt_list433) {
			Intent intent = new Intent(DeviceEditSmartWifiActivity.this,
					DeviceList433Activity.class);
			intent.putExtra("gid", gid);
			startActivity(intent);
		} else if (v.getId() == R.id.bt_add433) {
			Intent intent = new Intent(DeviceEditSmartWifiActivity.this,
					Device433LearnActivity.class);
			intent.putExtra("gid", gid);
			startActivity(intent);
		} else if (v.getId() == R.id.bt_setting) {
			// An authorized value of 1 opens settings. If the channel reported some other value it
			// means wrong user or password, and before any report the user is asked to wait.
			if (authorized == 1) {
				Intent intent = new Intent(DeviceEditSmartWifiActivity.this,
						DeviceSettingActivity.class);
				intent.putExtra("gid", gid);
				startActivityForResult(intent, REQUEST_CODE_SETTING);
			} else if (connect) {
				Toast.makeText(getApplicationContext(), R.string.wronguserpass,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.pleasewait,
						Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == R.id.bt_updatefirmware) {
			Intent intent = new Intent(DeviceEditSmartWifiActivity.this,
					UpdateFirmwareActivity.class);
			intent.putExtra("gid", gid);
			startActivity(intent);
		} else if (v.getId() == R.id.bt_editdevicepw) {
			Intent intent = new Intent(DeviceEditSmartWifiActivity.this,
					LockPasswordActivity.class);
			intent.putExtra("current", name);
			intent.putExtra("gid", gid);
			startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);

		} else {

			// 重名检测

			if (GlnkApplication.HAS_LOGIN) {

				// A name is rejected only when another device, one with a different devno, already
				// uses it; keeping this device's own name passes.
				if (Constants.listServer != null
						&& Constants.listServer.size() > 0) {
					for (int i = 0; i < Constants.listServer.size(); i++) {
						if (Constants.listServer.get(i).getDevname()
								.equals(name)
								&& !Constants.listServer.get(i).getDevno()
										.equals(gid)) {
							Toast.makeText(DeviceEditSmartWifiActivity.this,
									R.string.device_name_same,
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
						
				// The handler is passed along with the edit; its cases 0, 1 and 999 show the
				// loading dialog, dismiss it or show a network failure toast.
				returnCodeResolve.deviceedit(
								DeviceEditSmartWifiActivity.this, dinfo, name,
								devicepswd, deviceuser, handler);

			} else {
				// Offline, the name is accepted when no local row has it or the row found is this
				// device, and only the devname, devuser and devpwd columns are updated. DbUtils is
				// closed in finally on every path, including the early returns.
				DbUtils utils = DbUtils
						.create(getApplicationContext());
				try {

					DeviceInfo info_name = utils.findFirst(Selector.from(
							DeviceInfo.class).where("devname", "=",
							name));
					if (info_name == null || info_name.getDevno().equals(gid)) {
						dinfo.setDevname(name);
						dinfo.setDevuser(deviceuser);
						dinfo.setDevpwd(devicepswd);

						utils.update(dinfo, "devname",
								"devuser", "devpwd");
					} else {
						Toast.makeText(DeviceEditSmartWifiActivity.this,
								R.string.device_name_same, Toast.LENGTH_SHORT)
								.show();
						return;
					}
				} catch (DbException e) {
					e.printStackTrace();
					Toast.makeText(DeviceEditSmartWifiActivity.this,
							R.string.edit_device_fail, Toast.LENGTH_SHORT)
							.show();
					return;
				} finally {
					utils.close();
				}
				Toast.makeText(getApplicationContext(),
						R.string.edit_device_success, Toast.LENGTH_SHORT)
						.show();
				Intent it = new Intent(DeviceEditSmartWifiActivity.this,MainActivity.class);
				startActivity(it);
			}

		}
	}

	@SuppressWarnings({ "static-access" })
	void localLogin() {
		DbUtils utils = DbUtils.create(getApplicationContext());
		try {

			DeviceInfo info = utils.findFirst(Selector.from(DeviceInfo.class)
					.where("devname", "=", name));

			utils.update(dinfo, "devname", "devuser",
					"devpwd", "pushflag");

		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			utils.close();
		}
		handler.sendEmptyMessage(1);
	}

	/**
	 * 设置告警是否打开
	 * 
	 * @param blnOpenOrClose
	 *            "open" 打开告警，其他值关闭
	 * 
	 * @return true，false，设备不在线
	 */
	public boolean setAlarmOpenOrNot(String blnOpenOrClose) {
		boolean resultFlag = false;
		/** 判断本地是否有取到comid，如果没取到，则退取 **/
		String strComid;
		// Only the offline path looks up comid: first on dinfo, then in the "comid" preferences
		// under gid; if both are empty it shows a toast and returns false without any request.
		if (!GlnkApplication.HAS_LOGIN) {
			strComid = dinfo.getComid();
			if (strComid == null || strComid.equals("")) {
				SharedPreferences neededSP = getApplicationContext()
						.getSharedPreferences("comid",
								Context.MODE_APPEND);

			  
				strComid = neededSP.getString(gid, "");

				if (strComid == null || strComid.equals("")) {
					Toast.makeText(this, R.string.localneedoperate,
							Toast.LENGTH_LONG).show();
					return resultFlag;
				} else {
					dinfo.setComid(strComid);
				}

			}
		}

		StringBuilder sbString = new StringBuilder();
		// Opening sends eight fields, comid|devno|devname|IMEI|3|language code|1| with an empty
		// last field. Any other value sends four fields: comid|devno|IMEI|0.
		if (blnOpenOrClose != null && blnOpenOrClose.equals("open")) {
			sbString.append(dinfo.getComid()).append("|")
					.append(dinfo.getDevno()).append("|")
					.append(dinfo.getDevname()).append("|")
					.append(GlnkApplication.IMEI).append("|").append("3")
					.append("|").append(getLanguageType(this)).append("|")
					.append("1").append("|").append("");

		} else {
			sbString.append(dinfo.getComid()).append("|")
					.append(dinfo.getDevno()).append("|")
					.append(GlnkApplication.IMEI).append("|").append("0");
		}

		String strSource = new String(sbString);
		System.out.println(strSource.toString().trim());
		String strURL = "http://push.example/pd.php";
		// The request payload is RC4-encrypted, Base64-encoded and sent as the "c" query parameter
		// of a GET; the reply is reversed with Base64 decoding followed by the same RC4 key.
		String strComChar = new String(Base64.encode((RC4Test.RC4(strSource
				.toString().trim().getBytes(), "RC4_KEY_PLACEHOLDER"))));
		strComChar = "c=" + strComChar;
		strURL = strURL + "?" + strComChar;
		System.out.println(strURL);

		// 调用接口返回数据
		String strFromPush = HttpUtil.getInstance().get(strURL);
		String strDstChar = new String(RC4Test.RC4(Base64.decode(strFromPush
				.getBytes()), "RC4_KEY_PLACEHOLDER"));
		System.out.println(strDstChar);

		// The reply counts as success when it contains the character "2" or "4" at any position.
		if (strDstChar.indexOf("2") != -1 || strDstChar.indexOf("4") != -1) {
			resultFlag = true;
		}

		return resultFlag;
	}

	/**
	 * 根据语言信息返回语言类型代码。 cn zh 中文 1
	 * 
	 * en英文2 tw台湾 3 ru 俄国4 其他其他默认为英文
	 * 
	 * @param c
	 *            上下文信息
	 * @return返回代码
	 */
	public static String getLanguageType(Context c) {

		String lan = null;

		// The language is upper-cased before comparison. Chinese maps to "1" unless the country is
		// TW, while TW or Chinese with country TW maps to "3". For example zh_CN gives "1", zh_TW
		// gives "3", ru gives "4", and en_US or any other language gives "2".
		Locale locale = c.getResources().getConfiguration().locale;

		String language = locale.getLanguage();
		if (null == language) {
			lan = null;
		} else {
			language = language.toUpperCase();
			if (language.equals("CN") || (language.equals("ZH")
					&& !"TW".equalsIgnoreCase(locale.getCountry())))

			{
				lan = "1";
			} else if (language.equals("TW") || language.equals("ZH")) {
				lan = "3";
			} else if (language.equals("RU")) {
				lan = "4";
			} else {
				lan = "2";
			}
		}
		return lan;

	}

	/**
	 * @Method: editToSerer
	 * @Description: 将修改后的设备信息提交到服务器
	 */
	public void editToSerer() {
		// Runs on the worker thread started from the title bar. It posts the JSON built from
		// userName, did, the edited name, user and password, dtype and switch to ServerURL plus
		// the SMART_EDIT address, then parses the reply into a MessageInfo.
		success = false;
		name = et_name.getText().toString().trim();
		devicepswd = et_devicepswd.getText().toString().trim();
		deviceuser = et_deviceuser.getText().toString().trim();
		
		
		String deviceedit = JsonGenerator.getInstance()
				.device_delete_smart_wifi(Constants.userName, dinfo.getDid(),
						name, deviceuser, devicepswd, dinfo.getStrDtype(), dinfo.getStrSwitch());

		String returnString = HttpUtil.getInstance().post(
				Constants.ServerURL
						+ Constants.addrMap.get(Constants.SMART_EDIT),
				deviceedit);
		final MessageInfo info = JsonGenerator.getInstance()
				.device_edit_response(returnString);
		// Dismisses the loading dialog before the result is examined.
		handler.sendEmptyMessage(1);
		final Activity activity = this;
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A null code is checked first because a switch on a null String throws
				// NullPointerException; here it means no usable reply.
				if (info.getErrCode() == null) {
					Toast.makeText(activity, R.string.network_fail,
							Toast.LENGTH_SHORT).show();
				} else {
					Logger.v("--errcode-->" + info.getErrCode());
					switch (info.getErrCode()) {
					case "1":
						success = true;
						break;

					case "2":
						Toast.makeText(activity, R.string.edit_device_fail,
								Toast.LENGTH_SHORT).show();
						break;
					case "4":
						Toast.makeText(activity, R.string.device_not_exist,
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(activity, R.string.edit_device_fail_other,
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
		});
	}

	/**
	 * Created during field initialization, so it is bound to the main thread and its cases may
	 * touch the UI.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				DialogUtil.instance().showLoadingDialog(DeviceEditSmartWifiActivity.this,
						R.string.commiting);
				DialogUtil.instance().showDialog();
				break;
			case 1:
				DialogUtil.dismissDialog();
				break;
			case 999:
				Toast.makeText(getApplicationContext(), R.string.network_fail,
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	Dialog mCustomDialog;

	/**
	 * Shows the text in a custom_dialog view inside a Dialog that cannot be cancelled by touching
	 * outside it, and keeps the Dialog in mCustomDialog so that dismissCustomDialog can close it.
	 */
	public void showCustomDialog(String text, Activity c) {
		View v = View.inflate(c, R.layout.custom_dialog, null);
		TextView TextView_dialog_content = (TextView) v
				.findViewById(R.id.textview);
		TextView_dialog_content.setText(text);
		AlertDialog.Builder builder;

		builder = new AlertDialog.Builder(c);
		builder.setView(v);
		mCustomDialog = new Dialog(c, R.style.customdialog);

		mCustomDialog.setContentView(v);
		mCustomDialog.setCanceledOnTouchOutside(false);
		mCustomDialog.show();
	}

	public void dismissCustomDialog() {
		// Does nothing if no custom dialog has been shown.
		if (mCustomDialog != null) {
			mCustomDialog.dismiss();
		}
	}

	/**
	 * Builds a new listener and channel for gid with the given credentials and starts the channel;
	 * connect is cleared so the setting button asks the user to wait until onAuthorized arrives.
	 */
	private void connectTo(String gid, String user, String passwd) {
		System.out.println("connect: " + gid);
		settingSource = new MySettingDataSource();
		settingChannel = new GlnkChannel(settingSource);
		settingChannel.setMetaData(gid, user, passwd, 0, 3, 0);
		settingChannel.start();
		connect = false;
	}

	@Override
	protected void onDestroy() {
		// The channel is stopped and released before the activity's own teardown.
		stop();
		super.onDestroy();
	}

	/**
	 * Stops and then releases the channel and clears the field, so a later call does nothing.
	 */
	private void stop() {
		if (settingChannel != null) {
			settingChannel.stop();
			settingChannel.release();
			settingChannel = null;
		}
	}

	/**
	 * Records the channel's authorization result for onClick and marks the connection as answered;
	 * the other callbacks do nothing.
	 */
	class MySettingDataSource extends DataSourceListener2 {

		@Override
		public void onAuthorized(int authorized2) {
			authorized = authorized2;
			connect=true;
			System.out.println("authorized:" + authorized);
			super.onAuthorized(authorized2);
		}

		@Override
		public void onPermision(int permision) {
		}

		public void onRecvDevRecVersion(int data, int len) {
		}

	}

}
