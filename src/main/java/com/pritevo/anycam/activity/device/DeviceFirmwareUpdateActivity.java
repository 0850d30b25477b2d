/*
 * Shows a device found by the "gid" extra in Constants.listServer on the firmware-update layout,
 * filling its name, password and user fields. onClick sends the password button to
 * LockPasswordActivity and treats any other click as a save. When logged in, a save rejects a name
 * already used by another server-list device and then runs returnCodeResolve.deviceedit on
 * MyThreadPool. Otherwise it checks the name against the local database, updates the row and
 * returns to MainActivity. initListener registers no listeners.
 */
package com.pritevo.anycam.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DeviceFirmwareUpdateActivity extends BaseActivity implements
		View.OnClickListener {
	public static final int REQUEST_CODE_CHANGE_PASS = 203;

	String name;
	String devicepswd;
	String deviceuser;
	EditText et_name, et_devicepswd, et_deviceuser;
	TitleBarView titlebar;
	String gid = "";
	/**
	 * Replaced by the matching shared list entry when one exists, so the local-save setters change
	 * that shared object.
	 */
	DeviceInfo dinfo = new DeviceInfo();
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_firmwareupdate);

		et_name = (EditText) findViewById(R.id.et_name);
		et_devicepswd = (EditText) findViewById(R.id.et_devicepswd);
		et_deviceuser = (EditText) findViewById(R.id.et_deviceuser);
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		gid = getIntent().getStringExtra("gid");
		titlebar.setTitle(R.string.updatefirmware);
		// Created on the main thread in onCreate, so messages posted to it from pool threads run
		// on the UI; it reacts only to 999, with a network failure toast.
		handler = new Handler() {
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				case 999:
					Toast.makeText(getApplicationContext(),
							R.string.network_fail, Toast.LENGTH_SHORT).show();
					break;
				}
			};
		};

		// With a null list the fields stay empty and initListener is not called.
		if (Constants.listServer != null) {
			Log.v("test", "------------------>listserver local---------->"
					+ Constants.listServer.toString());
			for (int i = 0; i < Constants.listServer.size(); i++) {
				if (gid.equals(Constants.listServer.get(i).getDevno())) {
					dinfo = Constants.listServer.get(i);
					break;
				}
			}
			Log.v("test", "dinfo------------------------------>"
					+ dinfo.toString());
			try {
				et_name.setText(dinfo.getDevname());
				et_devicepswd.setText(dinfo.getDevpwd());
				et_deviceuser.setText(dinfo.getDevuser());

			} catch (Exception e) {

				Log.v("test", "编辑设备信息缺省信息出错");
			} finally {

			}

			initListener();

		}
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes the password field from the Constants.listServer entry matching gid; a null
		// list leaves it unchanged.
		if (requestCode == REQUEST_CODE_CHANGE_PASS && resultCode == RESULT_OK) {
			List<DeviceInfo> devicelist = Constants.listServer;
			if (devicelist == null) {
				return;
			}
			for (DeviceInfo deviceInfo : devicelist) {
				if (deviceInfo.getDevno().equals(gid)) {
					et_devicepswd.setText(deviceInfo.getDevpwd());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The fields are read before dispatch so both branches use the current trimmed text.
		name = et_name.getText().toString().trim();
		devicepswd = et_devicepswd.getText().toString().trim();
		deviceuser = et_deviceuser.getText().toString().trim();
		if (v.getId() == R.id.bt_editdevicepw) {
			Intent intent = new Intent(DeviceFirmwareUpdateActivity.this,
					LockPasswordActivity.class);
			intent.putExtra("current", name);
			intent.putExtra("gid", gid);
			startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);

		} else {

			// 重名检测

			if (GlnkApplication.HAS_LOGIN) {

				// A name is rejected only when a device with a different devno already has it;
				// keeping this device's own name passes.
				if (Constants.listServer != null
						&& Constants.listServer.size() > 0) {
					for (int i = 0; i < Constants.listServer.size(); i++) {
						if (Constants.listServer.get(i).getDevname()
								.equals(name)
								&& !Constants.listServer.get(i).getDevno()
										.equals(gid)) {
							Toast.makeText(DeviceFirmwareUpdateActivity.this,
									R.string.device_name_same,
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				// The edit runs on the shared thread pool, and the handler lets failures be
				// reported back on the main thread.
				MyThreadPool.getInstance().execute(new Runnable() {

					@Override
					public void run() {

						returnCodeResolve.deviceedit(
								DeviceFirmwareUpdateActivity.this, dinfo, name,
								devicepswd, deviceuser, handler);
					}
				});

			} else {
				// On a DbException the stack trace is printed and the method returns with no
				// toast; the database is closed in finally on every path.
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
						Toast.makeText(DeviceFirmwareUpdateActivity.this,
								R.string.device_name_same, Toast.LENGTH_SHORT)
								.show();
						return;
					}
				} catch (DbException e) {
					e.printStackTrace();
					return;
				} finally {
					utils.close();
				}
				Toast.makeText(getApplicationContext(),
						R.string.edit_device_success, Toast.LENGTH_SHORT)
						.show();
				Intent it = new Intent(DeviceFirmwareUpdateActivity.this,MainActivity.class);
				startActivity(it);
			}

		}
	}

}
