/*
 * Sends the phone's current Wi-Fi name and password to a nearby camera through the ElianNative
 * smart-connection library, then watches the LAN for a device id that was not there before. A
 * LanSearcher runs from onCreate onward. Each finished round goes to onSearchFinish, which
 * compares the ids found against a baseline from an earlier round and restarts the search until a
 * new id appears. Handler message 6 carries that id and cancels the pending message 7. Message 7
 * is a 40-second timeout that stops both the broadcast and the search.
 */
package com.pritevo.anycam.activity.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.views.TitleBarView;
import com.mediatek.elian.ElianNative;

import glnk.client.GlnkClient;
import glnk.client.LanSearcher;
import glnk.client.OnLanSearchListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfigNetworkActivity extends BaseActivity implements View.OnClickListener, OnLanSearchListener {

	private String TAG = "ConfigNetworkActivity";

	private ElianNative elian;
	private LanSearcher lanSearcherUp;

	TitleBarView titlebar;
	ArrayList<String> list1 = new ArrayList<String>();
	ArrayList<String> list = new ArrayList<String>();

	/**
	 * Auth-mode codes 0 to 9 passed to StartSmartConnection; onCreate picks one from the access
	 * point's capability string.
	 */
	private byte AuthModeOpen = 0;

	private byte AuthModeShared = 1;

	private byte AuthModeAutoSwitch = 2;

	private byte AuthModeWPA = 3;

	private byte AuthModeWPAPSK = 4;

	private byte AuthModeWPANone = 5;

	private byte AuthModeWPA2 = 6;

	private byte AuthModeWPA2PSK = 7;

	private byte AuthModeWPA1WPA2 = 8;

	private byte AuthModeWPA1PSKWPA2PSK = 9;

	/**
	 * Stays 0 (open) when Wi-Fi is off, the SSID is blank or no scan result matches the connected
	 * network.
	 */
	byte mAuthMode = 0;
	String mConnectedSsid;
	WifiManager mWifiManager;

	GlnkClient gClient;
	/**
	 * Ids reported in the current round. Both callbacks append without checking for repeats, and
	 * repeats count toward the size comparison.
	 */
	private List<String> gidsList = new ArrayList<String>();

	/**
	 * Ids from an earlier round; a device counts as new when its id is present now but absent
	 * here.
	 */
	private List<String> gidsListBefore = new ArrayList<String>();
	private boolean firstEntryFlag = true;
	String type = "1";

	/**
	 * Milliseconds (40 s) before message 7 reports that configuration failed.
	 */
	private int CONFIG_OVERTIME = 40 * 1000;
	MyHanlder handler = new MyHanlder(this);

	private void showDialog(Context context, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		builder.show();
	}

	private void initData() {
		lanSearcherUp = new LanSearcher(GlnkClient.getInstance(), this);
		lanSearcherUp.start();
	}

	private void showDialog(Context context, int titleResourceId, int msgResourceId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(titleResourceId);
		builder.setMessage(msgResourceId);
		builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		builder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_configure_network);
		initData();
		initListener();
		Log.v(TAG, "oncreate");
		// 设置类型
		Intent gidtype_intent = getIntent();
		if (gidtype_intent.getStringExtra("gidtype") != null) {
			type = gidtype_intent.getStringExtra("gidtype");
		}
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.label_wificonfig_title);

		TextView mSSID = (TextView) findViewById(R.id.SSID);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		if (mWifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			mConnectedSsid = wifiInfo.getSSID();
			int iLen = mConnectedSsid.trim().length();
			if (iLen == 0) {
				return;
			}

			// getSSID wraps the name in double quotes, so "\"Home\"" becomes "Home" here and can
			// match ScanResult.SSID, which has no quotes.
			if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\"")) {
				mConnectedSsid = mConnectedSsid.substring(1, iLen - 1);
			}
			mSSID.setText(mConnectedSsid);

			List<ScanResult> ScanResultlist = mWifiManager.getScanResults();
			int len = ScanResultlist.size();
			for (int i = 0; i < len; i++) {
				ScanResult AccessPoint = ScanResultlist.get(i);
				if (AccessPoint.SSID.equals(mConnectedSsid)) {
					boolean WpaPsk = AccessPoint.capabilities.contains("WPA-PSK");
					boolean Wpa2Psk = AccessPoint.capabilities.contains("WPA2-PSK");
					boolean Wpa = AccessPoint.capabilities.contains("WPA-EAP");
					boolean Wpa2 = AccessPoint.capabilities.contains("WPA2-EAP");
					// Checks run from WEP to mixed PSK, single PSK, then EAP, and WEP maps to the
					// open code. For example, "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" passes both PSK
					// tests and gives 9.
					if (AccessPoint.capabilities.contains("WEP")) {
						mAuthMode = AuthModeOpen;
						return;
					}
					if (WpaPsk && Wpa2Psk) {
						mAuthMode = AuthModeWPA1PSKWPA2PSK;
						return;
					}
					if (Wpa2Psk) {
						mAuthMode = AuthModeWPA2PSK;
						return;
					}
					if (WpaPsk) {
						mAuthMode = AuthModeWPAPSK;
						return;
					}
					if (Wpa && Wpa2) {
						mAuthMode = AuthModeWPA1WPA2;
						return;
					}
					if (Wpa2) {
						mAuthMode = AuthModeWPA2;
						return;
					}
					if (Wpa) {
						mAuthMode = AuthModeWPA;
						return;
					}
					mAuthMode = AuthModeOpen;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops queued success and timeout messages so neither handler case runs after the screen
		// is gone.
		handler.removeCallbacksAndMessages(null);
		stopElian();
		stopLanSearch();
		super.onDestroy();
	}

	@Override
	public void onSearchFinish() {
		stopLanSearch();
		// Example: with baseline [A, B] and this round [A, B, C], the count grew, so C is picked
		// and sent as message 6.
		if (isSucessForConfig(gidsList)) {
			String gid = selectGidForList(gidsList, gidsListBefore);
			Log.v(TAG, "gid=" + gid);
			if (gid != null) {
				Message msg = handler.obtainMessage();
				msg.what = 6;
				msg.obj = gid;
				handler.sendMessage(msg);
			} else {
				// The count grew but every id was already in the baseline, so the round is thrown
				// away and searching resumes.
				gidsList.clear();
				lanSearcherUp = new LanSearcher(GlnkClient.getInstance(), this);
				lanSearcherUp.start();
			}
		} else {
			gidsList.clear();
			// stopLanSearch above has just nulled the field, so a fresh search starts here and
			// rounds keep running until success, timeout or destroy.
			if (lanSearcherUp == null) {
				lanSearcherUp = new LanSearcher(GlnkClient.getInstance(), this);
				lanSearcherUp.start();
			}
		}
	}

	@Override
	public void onSearched(String gid, String ip) {
		gidsList.add(gid);
	}

	@Override
	public void onSearched2(String gid, String info) {
		gidsList.add(gid);
	}

	/**
	 * Returns true only when this round found more ids than the baseline. Otherwise the round
	 * replaces the baseline: [A, C] against [A, B] makes the baseline [A, C]. On a first round the
	 * ids are appended to the baseline instead. In both non-success cases the round list is
	 * cleared.
	 */
	private boolean isSucessForConfig(List<String> gidList) {
		boolean flag = false;
		Log.v(TAG, "gidList=" + gidList.size() + "===gidListBefore=" + gidsListBefore.size());
		if (firstEntryFlag) {
			firstEntryFlag = false;
			for (String s : gidList) {
				gidsListBefore.add(s);
			}
			gidList.clear();
		} else {
			if (gidList.size() > gidsListBefore.size()) {
				Log.v(TAG, "true");
				flag = true;
			} else {
				Log.v(TAG, "false=" + gidList.size());
				gidsListBefore.clear();
				for (String s : gidList) {
					gidsListBefore.add(s);
				}
				gidList.clear();
				Log.v(TAG, "false");
			}
		}
		return flag;
	}

	/**
	 * Walks the whole list and keeps the last id missing from the baseline, or null if there is
	 * none.
	 */
	private String selectGidForList(List<String> gidList, List<String> gidListBefore) {
		String s = null;
		for (String gid : gidList) {

			if (!gidListBefore.contains(gid)) {
				Log.v(TAG, "gidList=" + gid);
				s = gid;
			}
		}
		return s;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.startV1:
			elian = new ElianNative();

			// If the native library fails to load, an error dialog whose button closes the screen
			// is shown and nothing is sent.
			boolean result = ElianNative.LoadLib();
			if (!result) {
				this.showDialog(this, R.string.error, R.string.error_msg);
				elian = null;
				break;
			}

			String ssid = ((TextView) findViewById(R.id.SSID)).getText().toString();
			String password = ((TextView) findViewById(R.id.Password)).getText().toString();
			if (password == null) {
				password = "";
			}

			byte authmode = (byte) 0;
			try {
				authmode = (byte) Integer.parseInt((String.valueOf(mAuthMode)));
			} catch (NumberFormatException e) {

			}

			list1.clear();
			elian.InitSmartConnection(null, 1, 0);
			elian.StartSmartConnection(ssid, password, "", authmode);

			DialogUtil.instance().showLoadingDialog(this, getResources().getString(R.string.label_wificonfig_title));

			MyThreadPool.getInstance().execute(new Runnable() {

				@Override
				public void run() {

					// Arms the timeout and resets firstEntryFlag, so the next finished round only
					// adds to the baseline before anything counts as new.
					handler.sendEmptyMessageDelayed(7, CONFIG_OVERTIME);
					firstEntryFlag = true;
				}
			});

			break;

		default:
			break;
		}
	}

	@Override
	protected void initListener() {
		findViewById(R.id.startV1).setOnClickListener(this);
	}

	/**
	 * Stops and releases the searcher, then nulls the field, which onSearchFinish relies on; a
	 * second call does nothing.
	 */
	private void stopLanSearch() {
		if (this.lanSearcherUp != null) {
			this.lanSearcherUp.stop();
			this.lanSearcherUp.release();
			this.lanSearcherUp = null;
		}
	}

	/**
	 * Stops the broadcast and drops the instance; a second call does nothing.
	 */
	private void stopElian() {

		if (elian != null) {
			elian.StopSmartConnection();
			elian = null;
		}
	}

	/**
	 * Matches the id case-insensitively against each device number in Constants.listServer; a null
	 * list counts as not added.
	 */
	private boolean gidHaveAdded(String gid) {

		if (Constants.listServer != null) {
			int n = Constants.listServer.size();

			for (int i = 0; i < n; i++) {
				if (gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno())) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	private static class MyHanlder extends Handler {

		WeakReference<ConfigNetworkActivity> mActivity = null;

		public MyHanlder(ConfigNetworkActivity activity) {
			mActivity = new WeakReference<ConfigNetworkActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			final ConfigNetworkActivity activity = mActivity.get();
			switch (msg.what) {

			case 6:

				// Cancels the pending timeout so the failure dialog cannot follow the success
				// dialog.
				removeMessages(7);

				final String gid = (String) msg.obj;

				DialogUtil.dismissDialog();

				activity.stopElian();

				DialogAllCueUtils dialog = new DialogAllCueUtils(activity, activity.getString(R.string.dialog_system_tip), activity.getString(R.string.config_device_suc), new DialogAllCueUtils.onSureListener() {

					@Override
					public void showDialogSure(Dialog dialog) {
						dialog.dismiss();
						// Ids already in the device list skip the add screen; other ids open
						// DeviceAddActivity with the id under "gidadd".
						if (!activity.gidHaveAdded(gid)) {
							Intent it = new Intent(activity, DeviceAddActivity.class);
							it.putExtra("gidadd", gid);
							activity.startActivity(it);
						}
						activity.finish();
						ReturnMainPage.getInstance().killAllActivity();
					}
				});

				// Back presses and outside taps cannot close this dialog, so its confirm button is
				// the only way on.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.showDialog();

				break;
			case 7:

				// Timeout: the broadcast and the LAN search both stop, so no later round can post
				// a success.
				activity.stopElian();
				activity.stopLanSearch();
				DialogUtil.dismissDialog();

				DialogAllCueUtils dialogTime = new DialogAllCueUtils(activity, activity.getString(R.string.dialog_system_tip), activity.getString(R.string.config_overtime), new DialogAllCueUtils.onSureListener() {

					@Override
					public void showDialogSure(Dialog dialog) {
						dialog.dismiss();
						activity.finish();

					}
				});

				dialogTime.setCancelable(false);
				dialogTime.setCanceledOnTouchOutside(false);
				dialogTime.showDialog();

				break;
			default:
				break;
			}
		}
	}
}
