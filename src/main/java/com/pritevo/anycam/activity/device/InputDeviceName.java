/*
 * Lets the user name a device already identified by gid, account and password, then registers it.
 * When not logged in (GlnkApplication.HAS_LOGIN false), the name and gid are checked against the
 * local xUtils database. A DeviceInfo row is then saved, Constants.listServer is reloaded and the
 * gid is added to GlnkClient before MainActivity opens. When logged in, the name is checked
 * against Constants.listServer and returnCodeResolve.deviceadd runs on MyThreadPool with handler
 * passed in. Both the title bar's left button and the back key reopen DeviceAddActivity with the
 * gid under the key gidadd.
 */
package com.pritevo.anycam.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkClient;

/**
 * 录入设备名称界面
 */
public class InputDeviceName extends BaseActivity implements View.OnClickListener {
	String gid;
	String deviceaccount;
	String devicepswd;
	TitleBarView titlebar;
	EditText devicename;
	private Handler handler;
// 输入设备名称界面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ExitApplication.getInstance().add(this);
		
		setContentView(R.layout.layout_input_device_name);
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.title_adddevice);
		Intent intent = getIntent();
		gid = intent.getStringExtra("gid");
		deviceaccount = intent.getStringExtra("account");
		devicepswd = intent.getStringExtra("pswd");
		devicename = (EditText) findViewById(R.id.devicename);
		devicename.setText(intent.getStringExtra("name"));
		// Created on the UI thread so the network_fail toast runs there; message 999 is the only
		// code it reacts to.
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
		titlebar.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {
			}

			@Override
			public void ClickLeft() {
				Intent intent = new Intent(InputDeviceName.this, DeviceAddActivity.class);
				intent.putExtra("gidadd", gid);
				intent.putExtra("account", deviceaccount);
				intent.putExtra("pswd", devicepswd);
				startActivity(intent);
			}
		});
		initListener();
	}
	/**
	 * 监听返回键，手机的返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Reacts only to the first down event of the back key, so a held key does not open
		// DeviceAddActivity repeatedly; returning true skips the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(InputDeviceName.this, DeviceAddActivity.class);
			intent.putExtra("gidadd", gid);
			intent.putExtra("account", deviceaccount);
			intent.putExtra("pswd", devicepswd);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void initListener() {
		findViewById(R.id.finish).setOnClickListener(
				InputDeviceName.this);
	}

	@Override
	public void onClick(final View view) {
		// The label lets the duplicate-name loop below leave the whole switch, not just the for
		// loop.
		clickSwitch:
		switch (view.getId()) {
		case R.id.finish: {
			final String name = devicename.getText().toString();
			// Empty text leads to name_null_toast; the name is not trimmed, so a name of only
			// spaces passes.
			if (name != null && !name.equals("")) {
				//判断是否有重复设备名称
				if(!GlnkApplication.HAS_LOGIN){
					DbUtils db = DbUtils.create(getApplicationContext());
					// A plain break here leaves the switch after closing the database. If either
					// lookup throws, the exception is only logged and the save still goes ahead.
					try {
					DeviceInfo devicename=db.findFirst(Selector.from(DeviceInfo.class).where("devname", "=", name));
					if(devicename!=null){
							Toast.makeText(this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
							db.close();
							break;
						}
						DeviceInfo device_id=db.findFirst(Selector.from(DeviceInfo.class).where("devno", "=", gid));
						if(device_id!=null){
							Toast.makeText(this, R.string.already_add, Toast.LENGTH_SHORT).show();
							db.close();
							break;
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.setDevno(gid);
					deviceInfo.setDevname(name);
					deviceInfo.setDevuser(deviceaccount);
					deviceInfo.setDevpwd(devicepswd);
					try {
						db.save(deviceInfo);
						// Reloads the shared device list from the table so that it includes the
						// new row.
						Constants.listServer = db.findAll(DeviceInfo.class);
						GlnkClient.getInstance().addGID(gid);
						Intent intent = new Intent(this,MainActivity.class);
						startActivity(intent);
						finish();
					} catch (DbException e) {
						e.printStackTrace();
					}finally{
						db.close();
					}
					break;
					}
				
				if(Constants.listServer!=null&&(Constants.listServer.size()>0)){
					for (int i = 0; i < Constants.listServer.size(); i++) {
						DeviceInfo server = Constants.listServer.get(i);
						String devicename = server.getDevname();
						// Exact, case-sensitive match; a hit stops before any request is sent.
						if(devicename.equals(name)){
							Toast.makeText(this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
							break clickSwitch;
						}
					}
				}
				// The request runs off the UI thread, and this branch does not finish the activity
				// itself.
				MyThreadPool.getInstance().execute(new Runnable() {
					public void run() {
						returnCodeResolve.deviceadd(InputDeviceName.this,Constants.userName, gid, name, deviceaccount, devicepswd, "1",handler); 
					}
				});
			} else {
				Toast.makeText(getApplicationContext(),R.string.name_null_toast, Toast.LENGTH_SHORT).show();
			}
		}
			break;
		default:
			break;
		}
	}

}
