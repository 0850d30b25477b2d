/*
 * Collects a device's GID, login name, password and display name, then registers the device either
 * in a local database or with a server. The GID can be typed, filled from the launching intent,
 * returned by the QR scanner, or picked in DeviceListActivity after a UDP search run by
 * DeviceDPLearnSearch. toAdd validates the GID and rejects one already in Constants.listServer,
 * then calls postServer. When GlnkApplication.HAS_LOGIN is false, postServer saves to the xUtils
 * database, refreshes Constants.listServer, registers the GID with GlnkClient and opens
 * MainActivity. Otherwise it checks the name against Constants.smartDeviceList, shows a committing
 * dialog and hands the request to returnCodeResolve.addSmartWifiDevice.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkClient;
import glnk.client.LanSearcher;
import glnk.client.OnLanSearchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DeviceAddSmartWifiActivity extends BaseActivity implements
		View.OnClickListener, OnLanSearchListener {
	/**
	 * Bound to this activity as its OnLanSearchListener; onStop stops it, and onDestroy releases
	 * it and sets it to null.
	 */
	private LanSearcher lanSearcher = null;
	private HashMap<String, Object> dev = null;
	/**
	 * GIDs from onSearched and onSearched2 go into this set, so a device reported twice is kept
	 * once; onSearchFinish copies them into list, which is passed as an intent extra.
	 */
	Set<String> list1 = new HashSet<String>();
	ArrayList<String> list = new ArrayList<String>();
	private TitleBarView titleBar;

	private EditText device_gid;
	private EditText device_username;
	private EditText device_passwd;
	Dialog mCustomDialog;
	EditText devicename;
	/**
	 * SCANQR_REQUEST and SEARCH_REQUEST tell the two sub-activity results apart in
	 * onActivityResult.
	 */
	public final int SCANQR_REQUEST = 99;
	public final int SEARCH_REQUEST = 98;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_device_add_smart_wifi);
		//初始化sdk
		SDKinitUtil.initGlnkSDK();
		initListener();
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(R.string.title_adddevice);
		titleBar.setRightIncon(R.drawable.ok);
		titleBar.setTitleBarClickListener(new TitleBarHandler() {		
			@Override
			public void ClickRight() {
				toAdd();
			}		
			@Override
			public void ClickLeft() {
				DeviceAddSmartWifiActivity.this.finish();				
			}
		});

		device_gid = (EditText) findViewById(R.id.device_gid);
		device_username = (EditText) findViewById(R.id.device_username);
		device_passwd = (EditText) findViewById(R.id.device_passwd);
		devicename = (EditText) findViewById(R.id.device_name);
		// These defaults stay unless the intent carries both "account" and "pswd"; if only one of
		// the two is present, neither is applied.
		device_username.setText("admin");
		device_passwd.setText("admin");

		Intent extra = getIntent();
		String gidadd = extra.getStringExtra("gidadd");
		String extraaccount = extra.getStringExtra("account");
		String extrapswd = extra.getStringExtra("pswd");
		if (extraaccount != null && extrapswd != null) {

			device_username.setText("" + extraaccount);
			device_passwd.setText("" + extrapswd);
		}

		device_gid.setText(gidadd);
		lanSearcher = new LanSearcher(GlnkClient.getInstance(),
				DeviceAddSmartWifiActivity.this);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both results are written with "" + value, so a missing extra shows up as the text "null"
		// in the GID field.
		if (requestCode == SCANQR_REQUEST && resultCode == RESULT_OK) {
			String scanResult = data.getStringExtra("scanresult");
			device_gid.setText("" + scanResult);

		}
		if (requestCode == SEARCH_REQUEST && resultCode == RESULT_OK) {

			String lanSearchResult = data.getStringExtra("lansearchresult");
			device_gid.setText("" + lanSearchResult);

		}

	}

	@Override
	protected void onStop() {		
		// Stops the LAN search whenever the activity leaves the screen, and the handle is kept for
		// a later restart.
		lanSearcher.stop();	
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// onStop has already run by this point, so the searcher is only released here before the
		// reference is dropped.
		lanSearcher.release();
		lanSearcher = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void initListener() {
		findViewById(R.id.QRcode).setOnClickListener(this);
		findViewById(R.id.ok_to_add).setOnClickListener(this);
		findViewById(R.id.lan_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ok_to_add:
			toAdd();
			break;
		case R.id.lan_search:
			// A new searcher is made on each tap. The listener is set after start, yet it is in
			// place in time, because the result is posted 4000 ms later through a Handler on the
			// main thread.
			final DeviceDPLearnSearch lanSearch = new DeviceDPLearnSearch();
			DialogUtil.instance().showLoadingDialog(DeviceAddSmartWifiActivity.this,	getString(R.string.searching));
			lanSearch.start();
			lanSearch.setSearchResultListener(new DeviceDPLearnSearch.OnSearchResultListener() {				
				@Override
				public void SearchDPFinish(ArrayList<String> gidList) {
					DialogUtil.dismissDialog();
					Intent devicelist = new Intent();
					devicelist.setClass(getApplicationContext(),
							DeviceListActivity.class);
					// The "dp" flag marks this list as coming from the UDP search, while
					// onSearchFinish sends "whichfrom" false instead.
					devicelist.putExtra("devicelist", gidList);
					devicelist.putExtra("dp", true);
					startActivityForResult(devicelist, SEARCH_REQUEST);
				}
			});
			break;
		case R.id.QRcode:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ScanQRCode.class);
			startActivityForResult(intent, SCANQR_REQUEST);
			break;
		default:
			break;
		}
	}

	/**
	 * Reached from both the title-bar right button and the ok_to_add button. The GID must be
	 * non-blank and must not equal any devno in the cached Constants.listServer; the name checks
	 * happen later, in postServer.
	 */
	public void toAdd() {
		String gid = device_gid.getText().toString().trim();
		String user = device_username.getText().toString().trim();
		String pwd = device_passwd.getText().toString().trim();
		if (gid == null || "".equals(gid.trim())) {
			Toast.makeText(getApplicationContext(), R.string.gid_blank,
					Toast.LENGTH_SHORT).show();
		} else if (user == null || pwd == null) {
			Toast.makeText(getApplicationContext(), R.string.ac_pswd_blank,
					Toast.LENGTH_SHORT).show();
		} else {
			// The comparison is exact and case-sensitive against the trimmed GID, so "ABC" and
			// "abc" count as different devices.
			if (Constants.listServer != null && Constants.listServer.size() > 0) {
				for (int i = 0; i < Constants.listServer.size(); i++) {
					if (Constants.listServer.get(i).getDevno().equals(gid)) {
						Toast.makeText(this, R.string.already_add, Toast.LENGTH_SHORT)
											.show();
						return;
					}
				}
			}
			postServer(gid, user, pwd);
		}
	}

	// 将设备添加到本地数据库，或发送到服务器
	public void postServer(String gid, String deviceaccount, String devicepswd) {
		// Unlike the other fields, the name is not trimmed, so a name made only of spaces passes
		// the emptiness check.
		String name = devicename.getText().toString();
		if (name != null && !name.equals("")) {
			if (!GlnkApplication.HAS_LOGIN) {
				DbUtils utils = DbUtils.create(getApplicationContext());
				try {
					// The name is checked before the GID, and each early return closes utils
					// first. If a DbException is thrown here, execution falls through and still
					// tries the save below.
					DeviceInfo info_name = utils.findFirst(Selector.from(
							DeviceInfo.class)
							.where("devname", "=", name));
					if (info_name != null) {
						Toast.makeText(this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
						utils.close();
						return;
					} else {
						DeviceInfo info = utils.findFirst(Selector.from(
									DeviceInfo.class).where("devno", "=", gid));
						if (info != null) {
							Toast.makeText(this, R.string.already_add,Toast.LENGTH_SHORT).show();
							utils.close();
							return;
						}
					}
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.setDevno(gid);
				deviceInfo.setDevname(name);
				deviceInfo.setDevuser(deviceaccount);
				deviceInfo.setDevpwd(devicepswd);
				try {
					utils.save(deviceInfo);
					// The whole table is reloaded so that the duplicate check in toAdd sees the
					// new device on the next attempt.
					Constants.listServer = utils.findAll(DeviceInfo.class);
					GlnkClient.getInstance().addGID(gid);
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
				}catch (DbException e) {
					e.printStackTrace();
				} finally {
					utils.close();
				}
				
			} else {
				// In logged-in mode, duplicate names are checked against the in-memory
				// smartDeviceList rather than the database. The GID was already checked against
				// listServer in toAdd.
				if (Constants.smartDeviceList != null && Constants.smartDeviceList.size()>0){
					for (int i = 0; i < Constants.smartDeviceList.size(); i++) {
						if (Constants.smartDeviceList.get(i).getDevname()
								.equals(name)) {
							Toast.makeText(this, R.string.device_name_same,
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				// Message 0 makes the handler show the committing dialog on the main thread before
				// the request is handed off.
				handler.sendEmptyMessage(0); // show commit dialog
				String deviceType = "3";
				String strSwitch = "1";
				returnCodeResolve.addSmartWifiDevice(DeviceAddSmartWifiActivity.this,
						Constants.userName, gid, name, deviceaccount, devicepswd
						, deviceType, strSwitch);
			}
		} else { // finish of check input
			Toast.makeText(getApplicationContext(), R.string.name_null_toast,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSearchFinish() {
		lanSearcher.stop();	
		DialogUtil.dismissDialog();
		// HashSet iteration order is unspecified, so the list DeviceListActivity receives has no
		// particular order.
		Iterator<String> it = list1.iterator();
		while (it.hasNext()) {
			list.add(it.next().toString());
		}
		Intent devicelist = new Intent();
		devicelist.setClass(getApplicationContext(), DeviceListActivity.class);
		devicelist.putExtra("devicelist", list);
		devicelist.putExtra("whichfrom", false);
		startActivityForResult(devicelist, SEARCH_REQUEST);
	}

	@Override
	public void onSearched(String gid, String ip) {	
		// The ip argument is discarded; only the GID is collected.
		list1.add(gid);
		
	}

	@Override
	public void onSearched2(String gid, String extra) {	
		list1.add(gid);
		
	}
	
	// 添加设备的结果显示
	private Handler handler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {		
			super.handleMessage(msg);
			// Code 0 shows the committing loading dialog, 1 dismisses it, and 2 opens the custom
			// dialog; any other code is ignored.
			switch (msg.what) {
			case 0:
				DialogUtil.instance().showLoadingDialog(DeviceAddSmartWifiActivity.this, R.string.commiting);
				DialogUtil.instance().showDialog();
				break;
			case 1:
				DialogUtil.dismissDialog();
				break;
			case 2:
				showCustomDialog("dfsddfs", DeviceAddSmartWifiActivity.this);
				break;
			default:
				break;
			}		
		}

	};
	
	/**
	 * The dialog is built from the inflated custom_dialog layout with the customdialog style and
	 * cannot be closed by touching outside it. It is kept in mCustomDialog so that
	 * dismissCustomDialog can close it.
	 */
	public void showCustomDialog(String msg, Activity activity) {
		View view = View.inflate(activity, R.layout.custom_dialog, null);	
		
		TextView textview = (TextView) view.findViewById(R.id.textview);
		textview.setText(msg);		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(view);
		
		mCustomDialog = new Dialog(activity, R.style.customdialog);
		mCustomDialog.setContentView(view);
		mCustomDialog.setCanceledOnTouchOutside(false);
		mCustomDialog.show();
	}
	
	public void dismissCustomDialog() {
		
		// The null check covers the case where showCustomDialog has never been called.
		if (mCustomDialog != null) {
			mCustomDialog.dismiss();
		}
	
	}
}
