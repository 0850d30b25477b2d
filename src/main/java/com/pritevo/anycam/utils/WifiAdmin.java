/*
 * Wraps WifiManager for scanning, reading the current network, building WifiConfiguration objects
 * and joining networks. Enabling wifi and joining a network return at once. waitAndSend then polls
 * from a daemon thread and broadcasts the action once the condition holds, or sends nothing if the
 * wait runs out. Security types 1, 2 and 3 are shared by isEncryt and CreateWifiInfo.
 */
package com.pritevo.anycam.utils;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * wifi 操作。打开 wifi 后发 BroadCastAction.opentWifiAction，连上指定网络后发
 * BroadCastAction.connectedWifiAction（后台线程每 500ms 查一次，最多等 WAIT_MS）
 */
public class WifiAdmin {

	private static final int WAIT_MS = 30000;

	private final Context mContext;
	private final WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mContext = context.getApplicationContext();
		// The application context keeps the polling threads from holding an activity.
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiEnabled() {
		return mWifiManager.isWifiEnabled();
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
		// The broadcast still waits for the first 500 ms poll, even when wifi was already on.
		waitAndSend(BroadCastAction.opentWifiAction, null);
	}

	public void startScan() {
		// Returns at once; the results appear later through getWifiList.
		mWifiManager.startScan();
	}

	public List<ScanResult> getWifiList() {
		return mWifiManager.getScanResults();
	}

	public List<WifiConfiguration> getConfiguration() {
		return mWifiManager.getConfiguredNetworks();
	}

	/**
	 * 当前连接的 SSID，带引号
	 */
	public String getSSID() {
		return mWifiManager.getConnectionInfo().getSSID();
	}

	/**
	 * 当前连接的 SSID，不带引号
	 */
	public String getCurrentSSID(Context context) {
		return unquote(getSSID());
	}

	/**
	 * 扫描结果中该 wifi 的加密方式：1 不加密，2 WEP，3 WPA，找不到为 0
	 */
	public int isEncryt(String ssid) {
		List<ScanResult> list = getWifiList();
		if (list != null) {
			for (ScanResult result : list) {
				// Compare against a bare name, because scan results hold SSIDs without the quotes
				// that getSSID adds.
				if (result.SSID.equals(ssid)) {
					String cap = result.capabilities.toUpperCase();
					// WPA is checked before WEP, so "[WPA2-PSK-CCMP][ESS]" gives 3, and
					// capabilities with neither gives 1.
					if (cap.contains("WPA")) {
						return 3;
					} else if (cap.contains("WEP")) {
						return 2;
					}
					return 1;
				}
			}
		}
		return 0;
	}

	public void Connect(String ssid, String pwd, int type) {
		// A 0 from isEncryt, or any other value outside 1 and 2, falls to the WPA branch of
		// CreateWifiInfo.
		addNetwork(CreateWifiInfo(ssid, pwd, type));
	}

	/**
	 * 加入并连接网络，连上后发 connectedWifiAction
	 */
	public void addNetwork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		// true makes the system disable the other configured networks and try this one.
		mWifiManager.enableNetwork(netId, true);
		// The SSID is unquoted so it can be compared with getCurrentSSID's output.
		waitAndSend(BroadCastAction.connectedWifiAction, unquote(config.SSID));
	}

	/**
	 * type：1 不加密，2 WEP，3 WPA
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String pwd, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// Quoted because WifiConfiguration reads an unquoted SSID as hex.
		config.SSID = "\"" + ssid + "\"";
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			// A quoted key marks an ASCII passphrase rather than hex digits, and the same holds
			// for preSharedKey below.
			config.wepKeys[0] = "\"" + pwd + "\"";
			config.wepTxKeyIndex = 0;
			// WEP uses shared-key authentication with the key in slot 0.
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	public void disconnect() {
		mWifiManager.disconnect();
	}

	private static String unquote(String ssid) {
		// "\"Home\"" becomes "Home". The length check keeps a lone quote character from reaching
		// substring(1, 0).
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * ssid 为空时等 wifi 打开，否则等连上该 ssid，然后发广播
	 */
	private void waitAndSend(final String action, final String ssid) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 30000 / 500 gives at most 60 polls.
				for (int waited = 0; waited < WAIT_MS; waited += 500) {
					try {
						// An interrupt ends the wait without sending a broadcast.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
					// A null ssid waits for wifi to turn on. Otherwise the current bare SSID must
					// equal the target, so joining a different network keeps the loop waiting.
					boolean done = ssid == null ? mWifiManager.isWifiEnabled()
							: ssid.equals(getCurrentSSID(mContext));
					if (done) {
						// The intent carries only the action, so receivers are not told which SSID
						// connected.
						mContext.sendBroadcast(new Intent(action));
						return;
					}
				}
			}
		});
		// As a daemon thread, it does not keep the JVM alive at exit.
		thread.setDaemon(true);
		thread.start();
	}
}
