/*
 * Base for the network set-up tests, built on the Robolectric shadow of WifiManager. Static
 * helpers set the scan results and the current connection. A daemon "radio" thread, started before
 * each test and stopped after it, turns the last network the app enabled into the joined one. The
 * dialog helpers search Robolectric's list of shown dialogs.
 */
package com.pritevo.anycam.activity.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import com.pritevo.anycam.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import host.AppHost;

/**
 * The phone's Wi-Fi for the network set-up tests: the networks a scan finds, the one the phone is on, and a radio
 * that joins the network the app last enabled (as WifiManager.enableNetwork would).
 */
public abstract class WifiSetupTest extends AppTest {

	/**
	 * Volatile because the test thread writes it and the radio thread reads it; once cleared, the
	 * loop ends within one 100 ms sleep.
	 */
	private volatile boolean radioOn;

	protected static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** the networks a scan finds: a name, then its capabilities, and so on */
	protected static void inRange(String... ssidAndCaps) {
		List<ScanResult> list = new ArrayList<ScanResult>();
		// Arguments come in pairs; an odd count throws ArrayIndexOutOfBoundsException when the
		// last name looks for its capabilities.
		for (int i = 0; i < ssidAndCaps.length; i += 2) {
			ScanResult r = new ScanResult();
			r.SSID = ssidAndCaps[i];
			// The BSSID comes from the pair's index, so the networks differ: the third pair (i =
			// 4) gets 02:00:00:00:00:04.
			r.BSSID = String.format("02:00:00:00:00:%02x", i);
			r.capabilities = ssidAndCaps[i + 1];
			list.add(r);
		}
		shadowOf(wifi()).setScanResults(list);
	}

	protected static void joined(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi()).setConnectionInfo(info);
	}

	protected static String currentSsid() {
		// Any quotes around the SSID are dropped, so a name reported as "\"Café 5G\"" compares
		// equal to HOME.
		return wifi().getConnectionInfo().getSSID().replace("\"", "");
	}

	@Before
	public void phoneOnHomeWifi() {
		joined("HomeNet");
		radioOn = true;
		Thread radio = new Thread(new Runnable() {
			public void run() {
				// The thread starts from whatever network was enabled before the test, so that
				// network is not joined again.
				Pair<Integer, Boolean> seen = shadowOf(wifi()).getLastEnabledNetwork();
				while (radioOn) {
					Pair<Integer, Boolean> last = shadowOf(wifi()).getLastEnabledNetwork();
					// Pairs are compared by identity, not by value.
					if (last != null && last != seen) {
						seen = last;
						WifiConfiguration c = shadowOf(wifi()).getWifiConfiguration(last.first);
						// The stored SSID is taken to be quoted, and substring drops its first and
						// last characters: "\"IoT-sp8b1d6f42\"" becomes IoT-sp8b1d6f42.
						joined(c.SSID.substring(1, c.SSID.length() - 1));
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "radio");
		// As a daemon, a radio thread still asleep after radioOff does not keep the JVM running.
		radio.setDaemon(true);
		radio.start();
	}

	@After
	public void radioOff() {
		radioOn = false;
	}

	protected Dialog dialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The search goes from the last shown dialog back to the first, so the newest matching
		// dialog is returned.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			// isShown also requires every parent to be visible, so a dialog whose view is present
			// but hidden does not match.
			if (d.isShowing() && d.findViewById(id) != null && d.findViewById(id).isShown()) {
				return d;
			}
		}
		return null;
	}

	protected static String dialogTexts() {
		StringBuilder sb = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				sb.append(AppHost.visibleTexts(d.getWindow().getDecorView())).append('\n');
			}
		}
		return sb.toString();
	}

	protected static boolean dialogShows(String text) {
		return dialogTexts().contains(text);
	}
}
