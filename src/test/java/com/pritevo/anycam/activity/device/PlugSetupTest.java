/*
 * Drives the add-a-device screens against the simulated Wi-Fi of WifiSetupTest and the test
 * server. The hotspot path joins the plug's own network, sends the home password, and ends back on
 * the home network. The LAN search lists the plug, and its add screen posts the plug to the user's
 * account on the server. Before each test the phone is on HOME, with both HOME and the plug's
 * hotspot in range.
 */
package com.pritevo.anycam.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pritevo.anycam.R;
import com.pritevo.anycam.utils.DialogUtil;

import org.junit.Before;
import org.junit.Test;

/** Setting up a smart plug through its own hotspot over UDP, finding it on the LAN and adding it to the account. */
public class PlugSetupTest extends WifiSetupTest {

	/**
	 * The plug's id, used three ways: "IoT-" plus this id names its hotspot, and the found row and
	 * the server record both carry it.
	 */
	static final String PLUG = "sp8b1d6f42";
	/** a home network whose name is longer in bytes than in characters */
	static final String HOME = "Café 5G";

	@Before
	public void plugWaitingForSetUp() {
		joined(HOME);
		inRange(HOME, "[WPA2-PSK-CCMP][ESS]", "IoT-" + PLUG, "[ESS]");
	}

	/**
	 * The add screen is reached by action_b on the main screen after a saved log-in.
	 */
	private void addAPlug() {
		startLoggedIn();
		click(R.id.action_b);
		assertEquals(DeviceAddDanPinOrOthersActivity.class, front().getClass());
	}

	/** taps the add mark of the found plug's row */
	private void pickFound(String gid) {
		// Only rows the list has laid out are its children, so a plug row scrolled out of view
		// would not be found.
		ListView list = view(R.id.searchitem_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (gid.equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
				row.findViewById(R.id.righticon).performClick();
				host.settle();
				return;
			}
		}
		// The message carries the screen's visible texts to show what the search did list.
		throw new AssertionError(gid + " not found: " + texts());
	}

	@Test
	public void plugSetUpThroughItsHotspotIsFoundAndAddedToTheAccount() {
		addAPlug();
		click(R.id.ap_smart_item_ap);
		// The hotspot dialog's yes button shows once the radio thread has joined the plug's
		// network; the next line checks the network name.
		waitFor("the plug's hotspot joined", () -> dialogWith(R.id.bt_ap_yes) != null);
		assertEquals("IoT-" + PLUG, currentSsid());
		((TextView) dialogWith(R.id.et_password).findViewById(R.id.et_password)).setText("home-secret");
		clickInDialog(R.id.bt_ap_yes);
		waitFor("the plug's answer", () -> dialogShows("Device configured"));
		// Once the plug answers, the app has switched the phone back to HOME.
		assertEquals(HOME, currentSsid());
		clickInDialog(R.id.sure_bt);
		assertEquals(DeviceAddDanPinOrOthersActivity.class, front().getClass());

		click(R.id.others_bt);
		click(R.id.lan_search);
		waitFor("the search", () -> front() instanceof DeviceListActivity);
		pickFound(PLUG);
		assertEquals(DeviceAddSmartWifiActivity.class, front().getClass());
		assertEquals(PLUG, ((TextView) view(R.id.device_gid)).getText().toString());
		type(R.id.device_name, "Hall heater");
		click(R.id.ok_to_add);
		// The add request ends later than the tap, so the server is polled until it holds a plug
		// for the user.
		waitFor("the plug added", () -> !server.plugs(USER).isEmpty());
		JsonObject plug = server.plugs(USER).get(0);
		assertEquals(PLUG, plug.get("devno").getAsString());
		assertEquals("Hall heater", plug.get("devname").getAsString());
	}

	@Test
	public void plugSetUpTurnsWifiOnAndOffersARefreshWhenNoPlugIsInRange() {
		// Replacing the scan results leaves HOME alone in range, so the scan finds no plug.
		inRange(HOME, "[WPA2-PSK-CCMP][ESS]");
		addAPlug();
		wifi().setWifiEnabled(false);
		click(R.id.ap_smart_item_ap);
		waitFor("Wi-Fi on", () -> wifi().isWifiEnabled());
		waitFor("the scan", () -> "No device found".equals(toast()));
		assertTrue(view(R.id.refreshImg).isShown());

		// Putting the hotspot back in range shows that refresh scans again.
		plugWaitingForSetUp();
		click(R.id.refreshImg);
		waitFor("the plug's hotspot joined", () -> dialogWith(R.id.bt_ap_yes) != null);
		assertEquals("IoT-" + PLUG, currentSsid());
	}

	@Test
	public void addingAPlugNeedsItsIdANameAndAPlugTheServerKnows() {
		addAPlug();
		click(R.id.others_bt);
		click(R.id.ok_to_add);
		assertEquals("Enter the device ID", toast());
		type(R.id.device_gid, PLUG);
		click(R.id.ok_to_add);
		assertEquals("Enter a name", toast());
		// A well-formed id that the server has no device for.
		type(R.id.device_gid, "sp0000dead");
		type(R.id.device_name, "Kettle");
		click(R.id.ok_to_add);
		waitFor("the server's answer", () -> "The device does not exist".equals(toast()));
		// The loading dialog is closed again after the error.
		assertFalse(DialogUtil.instance().getIsShowing());
		assertTrue(server.plugs(USER).isEmpty());
	}
}
