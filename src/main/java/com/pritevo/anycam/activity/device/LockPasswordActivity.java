/*
 * Changes the password of one device, picked by the "gid" intent extra, first on the device over a
 * P2P channel and then in the server's device record. After local checks, config packs a request
 * and opens a GlnkChannel. Once authorized, the request is sent, and the device's reply in
 * onIOCtrl becomes a handler message. A device success leads to a background post to the server.
 * If the server refuses it, the same device exchange runs again with the two passwords swapped,
 * and NOWROLLBACK, mPass and mNewPass tell the reply handler which phase it is in and which
 * password to store.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.activity.device.MyProgressDialog;
import com.pritevo.anycam.api.bean._TLV_V_RenewUserPwdRequest;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.ran.loggerutils.Logger;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.json.JSONObject;

public class LockPasswordActivity extends Activity {

	private TitleBarView titleBar;
	private EditText recordEdit, oldPassEdit, newPassEdit, newPassConfirmEdit;
	private String mGid, mUsername;

	private String strjson;
	private byte[] strs;

	private String TAG = "LockPasswordActivity";
	private static final int MODIFY_PASSWORD_UPDATE_SERVER_FAIL = 99;
	private static final int MODIFY_PASSWORD_SUCCESS = 101;
	private static final int MODIFY_PASSWORD_FAIL = 102;
	private static final int MODIFY_PASSWORD_UPDATE_SERVER = 100;
	private static final int MODIFY_PASSWORD_NEEDROLLBACK = 103;
	private static final int MODIFY_PASSWORD_ROLLBACKSUCCESS = 104;
	private static final int MODIFY_PASSWORD_ROLLBACKFAIL = 105;
	/**
	 * Set false for the forward change and true while the swapped-password request runs; onIOCtrl
	 * reads it to choose between the normal and rollback messages.
	 */
	private boolean NOWROLLBACK = false;
	private DeviceInfo device;

	private int authorized = -1;
	private MySettingDataSource settingSource = null;
	private GlnkChannel settingChannel = null;

	int status = 0;

	/**
	 * mPass is the password used to log in for the current exchange and mNewPass the one the
	 * request sets; changing "a" to "b" gives mPass "a", mNewPass "b", and a rollback then gives
	 * mPass "b", mNewPass "a".
	 */
	private String mPass, mNewPass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lockpassword);
		SDKinitUtil.initGlnkSDK();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(R.string.title_adddevice);
		titleBar.setRightIncon(R.drawable.ok);
		titleBar.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {
				toModify();
			}

			@Override
			public void ClickLeft() {
				finish();
			}
		});
		recordEdit = (EditText) findViewById(R.id.record_name);
		oldPassEdit = (EditText) findViewById(R.id.set_oldpass);
		newPassEdit = (EditText) findViewById(R.id.set_newpass);
		newPassConfirmEdit = (EditText) findViewById(R.id.set_newpass_confirm);
		mGid = getIntent().getStringExtra("gid");
		titleBar.setTitle(mGid);

		oldPassEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPassEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPassConfirmEdit.setInputType((InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD));

		// Picks the list entry whose number equals the gid, the last one if several match; its
		// user name is kept in mUsername and later used to log in to the device.
		List<DeviceInfo> devicelist = Constants.listServer;
		for (DeviceInfo deviceInfo : devicelist) {
			if (deviceInfo.getDevno().equals(mGid))
				device = deviceInfo;

		}
		mUsername = device.getDevuser();

		Button setButton = (Button) findViewById(R.id.button_sett);
		setButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toModify();
			}
		});
	}

	private void connectTo(String gid, String user, String passwd) {
		System.out.println("connect: " + gid);
		// Releases any earlier channel first, so the rollback's reconnect does not leave a second
		// channel running.
		stop();
		settingSource = new MySettingDataSource();
		settingChannel = new GlnkChannel(settingSource);
		// p2p connect by gid with the given user and password
		settingChannel.setMetaData(gid, user, passwd, 0, 3, 0);
		settingChannel.setModeChangeable(false);
		settingChannel.start();
	}

	private void stop() {
		if (settingChannel != null) {
			settingChannel.stop();
			settingChannel.release();
			settingChannel = null;
		}
	}

	public void toModify() {
		final String oldPass = oldPassEdit.getText().toString();// 输入的密码
		final String newPass = newPassEdit.getText().toString();
		String newPass_confirm = newPassConfirmEdit.getText().toString();

		// Checks run in order and only the first failing one shows a message; trim is used only
		// for the emptiness tests, so the later comparisons see the text exactly as typed.
		if (oldPass.trim().equals("")) {
			Toast.makeText(getApplicationContext(),
					getResources().getText(R.string.oldpass_null),
					Toast.LENGTH_SHORT).show();
		} else if (newPass.trim().equals("")) {
			Toast.makeText(getApplicationContext(),
					getResources().getText(R.string.newpass_null),
					Toast.LENGTH_SHORT).show();
		} else if (!oldPass.equals(device.getDevpwd())) {
			Toast.makeText(getApplicationContext(),
					getResources().getText(R.string.oldpass_err),
					Toast.LENGTH_SHORT).show();
		} else if (oldPass.equals(newPass)) {
			Toast.makeText(getApplicationContext(),
					getResources().getText(R.string.oldnewpass_same),
					Toast.LENGTH_SHORT).show();
		} else if (!newPass.equals(newPass_confirm)) {
			Toast.makeText(getApplicationContext(),
					getResources().getText(R.string.newpass_diff),
					Toast.LENGTH_SHORT).show();
		} else {
			// Marks this as the forward change, so a success reply from the device leads to the
			// server update.
			NOWROLLBACK = false;
			config(device.getDevuser(), oldPass, newPass);
		}

	}

	private void config(String username, String oldPass, String newPass) {
		mNewPass = newPass;
		status = 0;
		// The progress dialog stays up until a disconnect, a failure or a rollback result
		// dismisses it.
		MyProgressDialog.initMyProgressDialog(
				LockPasswordActivity.this,
				getResources().getString(R.string.waiting),
				getResources().getString(R.string.config_device_ing), false,
				false, null, true);

		// The packed request is kept in strjson and sent only after the channel reports
		// authorization.
		strjson = _TLV_V_RenewUserPwdRequest.packetData(username, oldPass,
				newPass);
		if (mGid != null && !mGid.trim().equals("")) {
			// The device is logged into with the password it holds now; in a rollback this is the
			// new password, because the device already took it.
			mPass = oldPass;
			connectTo(mGid, mUsername, mPass);
		}
	}

	/**
	 * Copies the device's current password into every list entry with the same number, not only
	 * the entry held in device.
	 */
	void saveStore() {
		System.out.println("saveStore------");
		// 修改APP设备列表中的密码
		List<DeviceInfo> devicelist = Constants.listServer;
		for (DeviceInfo deviceInfo : devicelist) {
			if (deviceInfo.getDevno().equals(mGid))
				deviceInfo.setDevpwd(device.getDevpwd());
		}
	}

	/**
	 * Runs on a worker thread because HttpUtil's post result is used as the reply; each outcome is
	 * passed back to the main thread through handler.
	 */
	private void doEdit() {
		String[] key = { "ua", "dev", "dname", "duser", "dpwd", "dchanums",
				"did", "pushflag", "shareflag", "talkflag", "voiceflag",
				"recflag", "gwflag" };
		// Values line up with the keys above by position; the password sent is whatever device
		// holds, which the update-server case has just set to the new one.
		String[] value = { Constants.USER_NAME, device.getDevno(),
				device.getDevname(), device.getDevuser(), device.getDevpwd(),
				"1", device.getDid(), "1",
				"1", "1", "1", "1",
				device.getDevno().startsWith("gw")?"1":"0"
				};
		JSONObject JOSNParams = JsonGenerator.getInstance().create(key, value);

		String postChar = new String(
				JsonGenerator.encode_decode.encode(JOSNParams.toString().trim()));
		String url = Constants.ServerURL + "/devedit.php";
		String jsonStr = HttpUtil.getInstance().post(url, postChar);

		System.out.println(jsonStr);

		MessageInfo mInfo = JsonGenerator.getInstance().device_edit_response(
				jsonStr);
		Logger.v("--errcode-->" + mInfo.getErrCode());
		// Only error code "1" counts as success; "2", "4" and any other code show a message and
		// start the rollback.
		switch (mInfo.getErrCode()) {
		case "1":
			handler.sendEmptyMessage(MODIFY_PASSWORD_SUCCESS);
			break;
		case "2":
			Toast.makeText(LockPasswordActivity.this, R.string.edit_device_fail,
					Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessage(MODIFY_PASSWORD_NEEDROLLBACK);
			break;
		case "4":
			Toast.makeText(LockPasswordActivity.this,
					R.string.device_not_exist, Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessage(MODIFY_PASSWORD_NEEDROLLBACK);

			break;

		default:
			Toast.makeText(LockPasswordActivity.this,
					R.string.edit_device_fail_other, Toast.LENGTH_SHORT)
					.show();
			handler.sendEmptyMessage(MODIFY_PASSWORD_NEEDROLLBACK);
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stop();
	}

	private boolean addSucc = false;
	private boolean addResult = false;

	/**
	 * Created during activity construction on the main thread, so it is bound to the main looper
	 * and runs its cases on the UI thread, whichever thread sent the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MODIFY_PASSWORD_UPDATE_SERVER_FAIL:
				Toast.makeText(getApplicationContext(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case MODIFY_PASSWORD_UPDATE_SERVER: // 上传服务器
				// 修改APP中的设备密码
				device.setDevpwd(mNewPass);
				new Thread(new Runnable() {
					public void run() {
						// The worker needs its own Looper because doEdit shows Toasts from this
						// thread.
						Looper.prepare();
						doEdit();
						Looper.loop();
					}
				}).start();
				break;
			case MODIFY_PASSWORD_SUCCESS:
				// 修改APP中的设备密码
				device.setDevpwd(mNewPass);
				saveStore();

				Toast.makeText(getApplicationContext(),
						R.string.modify_password_success, Toast.LENGTH_SHORT)
						.show();
				LockPasswordActivity.this.setResult(RESULT_OK);
				LockPasswordActivity.this.finish();
				break;
			case MODIFY_PASSWORD_FAIL:
				MyProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						R.string.modify_password_fail, Toast.LENGTH_SHORT)
						.show();
				break;
			// Calls config with the new password as the old one and the old password as the new
			// one, so the device is set back; mNewPass then holds the original password.
			case MODIFY_PASSWORD_NEEDROLLBACK:// 需要回滚
				MyProgressDialog.dismiss();
				String modifyoldPass = oldPassEdit.getText().toString();// 输入的密码
				String modifynewPass = newPassEdit.getText().toString();
				NOWROLLBACK = true;
				config(device.getDevuser(), modifynewPass, modifyoldPass);
				break;
			// The device was set back, so mNewPass, the original password, is stored again.
			case MODIFY_PASSWORD_ROLLBACKSUCCESS:// 回滚提示
				MyProgressDialog.dismiss();
				// 修改APP中的设备密码
				device.setDevpwd(mNewPass);
				saveStore();
				Toast.makeText(getApplicationContext(),
						R.string.modify_password_servrfailsuc,
						Toast.LENGTH_LONG).show();
				break;
			// The device kept the new password, so mPass, which in the rollback is the new
			// password, is stored so the app matches the device.
			case MODIFY_PASSWORD_ROLLBACKFAIL:// 回滚提示
				MyProgressDialog.dismiss();
				// 修改APP中的设备密码
				device.setDevpwd(mPass);
				saveStore();
				Toast.makeText(getApplicationContext(),
						R.string.modify_password_servrfailfail,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	class MySettingDataSource extends DataSourceListener2 {
		/**
		 * Command type used when sending the password request to the device.
		 */
		static final int TLV_T_RENEW_PASSWORD_REQ = 0x0001C1;// 修改用户密码

		@Override
		public void onConnecting() {
			System.out.println("onConnecting");

		}

		@Override
		public void onPermision(int permis) {

		}

		@Override
		public void onConnected(int mode, String remoteIp, int remotePort) {
			System.out.println("\nonConnected:\n mode: " + mode + ", ip: " + remoteIp
					+ ", port: " + remotePort);
		}

		@Override
		public void onModeChanged(int mode, String remoteIp, int remotePort) {
			System.out.println("\nonModeChanged:\n mode: " + mode + ", ip: " + remoteIp
					+ ", port: " + remotePort);

		}

		@Override
		public void onDisconnected(int status) {
			// Any disconnect dismisses the dialog; only status -2 is passed to rollbackOperation.
			MyProgressDialog.dismiss();
			System.out.println("\nonDisconnected (" + status + ")");

			// 连接出错
			if (status == -2)
				rollbackOperation();
		}

		@Override
		public void onReConnecting() {

		}

		@Override
		public void onAuthorized(int auth) {
			authorized = auth;
			System.out.println("\nonAuthorized: " + auth);
			// Only auth 1 sends the request, with a trailing NUL byte added to the packed string.
			if (auth == 1) {
				settingChannel.sendData(TLV_T_RENEW_PASSWORD_REQ,
						(strjson + '\0').getBytes());
			}
		}

		@Override
		public void onDataRate(int dataRate) {

		}

		@Override
		public void onIOCtrlByManu(byte[] data) {

		}

		@Override
		public void onIOCtrl(int type, byte[] data) {

			// The first two bytes are read as a little-endian short result code; data shorter than
			// two bytes makes getShort throw.
			ByteBuffer bb = ByteBuffer.wrap(data);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			short rs = bb.getShort();
			System.out.println("\nonIOCtrl, type:" + type + ":::::rs:" + rs);

			// rs 1设置成功

			// 命令接收成功
			if (type == 0x1C2 && rs == 1) {
				// 需要回滚
				if (NOWROLLBACK) {
					Message msg = handler
							.obtainMessage(MODIFY_PASSWORD_ROLLBACKSUCCESS);
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage(
							MODIFY_PASSWORD_UPDATE_SERVER);
					handler.sendMessage(msg);
				}

			} else {
				// 需要回滚
				if (NOWROLLBACK) {
					Message msg = handler
							.obtainMessage(MODIFY_PASSWORD_ROLLBACKFAIL);
					handler.sendMessage(msg);
				} else {
					MyProgressDialog.dismiss();
					Message message = handler.obtainMessage(
							MODIFY_PASSWORD_FAIL, "222222");
					handler.sendMessage(message);
				}

			}
		}

		private void rollbackOperation() {

		}

		public void onRecvDevRecVersion(int first, int second) {

		}
	}

}
