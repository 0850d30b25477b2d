/*
 * Walks the add-camera wizards from a logged-in start, with a simulated Wi-Fi scan set up by
 * WifiSetupTest. In AP mode the phone joins the camera's hotspot, sends it the home network and
 * returns home. Smart config finds the camera on the LAN, and the sound wave has the server assign
 * the camera to the account. Success ends on DeviceAddActivity with the new gid or on the
 * lock-password screen. The failure paths cover Wi-Fi off, no hotspot or several, a missing
 * password, a lost connection and a camera that never answers.
 */
package com.pritevo.anycam.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.MainActivity;

import org.junit.Before;
import org.junit.Test;

import glnk.Camera;

/** Setting up a new camera's network: AP mode (screen and camera-list wizard), smart config, sound wave. */
public class CameraNetworkSetupTest extends WifiSetupTest {

	static final String NEW = "nw9d0e5b77";
	/**
	 * Capability string of a WPA2 network in the simulated scan.
	 */
	static final String WPA = "[WPA2-PSK-CCMP][ESS]";

	@Before
	public void cameraWaitingInApMode() {
		// Before each test the scan shows the home network, a neighbour and the new camera's
		// hotspot; tests may replace this with inRange.
		inRange("HomeNet", WPA, "Neighbour-5G", WPA, "cctvp2p-" + NEW, WPA);
	}

	private void chooseWay(int button) {
		startLoggedIn();
		// Goes from the main screen's add action to the configure chooser, then to the chosen way.
		click(R.id.action_a);
		click(R.id.configure);
		click(button);
	}

	private String gidField() {
		return ((TextView) view(R.id.device_gid)).getText().toString();
	}

	@Test
	public void apModeSendsTheHomeNetworkToTheCameraThenOpensAdding() {
		chooseWay(R.id.ap_bt);
		assertEquals(DeviceAPIllustrationActivity.class, front().getClass());
		click(R.id.next_bt);
		click(R.id.page1next);
		click(R.id.page2next);
		waitFor("the camera's hotspot", () -> view(R.id.page3).isShown());
		// The phone has joined the camera's hotspot without being told which one.
		assertEquals("cctvp2p-" + NEW, currentSsid());
		type(R.id.ssid_password_et, "home-secret");
		click(R.id.page3next);
		waitFor("the camera's answer", () -> dialogShows("Settings sent to the device"));
		assertEquals("HomeNet", Camera.get(NEW).wifi);
		clickInDialog(R.id.sure_bt);
		// After the confirmation, the phone rejoins HomeNet before adding opens with the new gid.
		waitFor("the phone back home", () -> "HomeNet".equals(currentSsid()));
		assertEquals(DeviceAddActivity.class, front().getClass());
		assertEquals(NEW, gidField());
	}

	@Test
	public void cameraListWizardSetsUpTheFirstCamera() {
		// An account without cameras shows the wizard on the main screen itself.
		startLoggedIn("friend@example.com", "friend123");
		assertEquals(MainActivity.class, front().getClass());
		assertTrue(texts(), view(R.id.isadd).isShown());
		click(R.id.page1next);
		click(R.id.page2next);
		waitFor("the camera's hotspot", () -> view(R.id.page3).isShown());
		type(R.id.ssid_password_et, "home-secret");
		click(R.id.page3next);
		waitFor("the camera's answer", () -> dialogShows("Settings sent to the device"));
		assertEquals("HomeNet", Camera.get(NEW).wifi);
		clickInDialog(R.id.sure_bt);
		waitFor("the phone back home", () -> "HomeNet".equals(currentSsid()));
		assertEquals(DeviceAddActivity.class, front().getClass());
		assertEquals(NEW, gidField());
	}

	@Test
	public void smartConfigFindsTheNewCameraOnTheLanThenOpensAdding() {
		chooseWay(R.id.smark_bt);
		assertEquals(ResetDeviceActivity.class, front().getClass());
		click(R.id.next);
		assertEquals(ConfigNetworkActivity.class, front().getClass());
		assertEquals("HomeNet", ((TextView) view(R.id.SSID)).getText().toString());
		type(R.id.Password, "home-secret");
		click(R.id.startV1);
		waitFor("the camera on the LAN", () -> dialogShows("Device configured"));
		assertEquals("HomeNet", Camera.get(NEW).wifi);
		clickInDialog(R.id.sure_bt);
		assertEquals(DeviceAddActivity.class, front().getClass());
		assertEquals(NEW, gidField());
	}

	@Test
	public void soundWaveAddsTheCameraThatAnswersThenOpensItsPassword() {
		chooseWay(R.id.sound_wave_bt);
		click(R.id.page1next);
		click(R.id.page2next);
		// Waits for the scanning dialog to close before typing the password.
		waitFor("the networks", () -> !dialogShows("Scanning"));
		type(R.id.ssid_password_et, "home-secret");
		click(R.id.page3next);
		waitFor("the camera's answer", () -> dialogShows("heard the sound wave"));
		clickInDialog(R.id.sure_bt);
		waitFor("the camera added", () -> dialogShows("default password"));
		// The sound wave path adds the camera to the account on the server before offering to
		// change its default password.
		assertEquals(USER, server.device(NEW).owner);
		clickInDialog(R.id.yes);
		assertEquals(LockPasswordUpActivity.class, front().getClass());
		assertEquals(NEW, front().getIntent().getStringExtra("gid"));
	}

	@Test
	public void apAndSoundWaveNeedThePhoneOnWifi() {
		startLoggedIn();
		wifi().setWifiEnabled(false);
		click(R.id.action_a);
		click(R.id.configure);
		click(R.id.ap_bt);
		// With Wi-Fi off, AP mode only toasts, and the sound wave button also stays on the
		// chooser.
		assertEquals("Wi-Fi is off", toast());
		click(R.id.sound_wave_bt);
		assertEquals(DeviceAddApOrSoundwaveOrSmarkActivity.class, front().getClass());
	}

	@Test
	public void apSetupFindsTheHotspotThenNeedsThePasswordAndThePhoneOnTheHotspot() {
		inRange("HomeNet", WPA);
		startLoggedIn();
		click(R.id.device_add);
		click(R.id.page1next);
		click(R.id.page2next);
		// With no camera hotspot in range, the scan toasts and the wizard stays on page 2.
		waitFor("the scan", () -> "No device found".equals(toast()));
		assertTrue(view(R.id.page2).isShown());

		inRange("HomeNet", WPA, "cctvp2p-tt55aa0001", WPA, "cctvp2p-" + NEW, WPA);
		click(R.id.page2next);
		waitFor("the hotspots to choose from", () -> dialogWith(R.id.dialog_ap_listview) != null);
		ListView hotspots = (ListView) dialogWith(R.id.dialog_ap_listview).findViewById(R.id.dialog_ap_listview);
		// Two camera hotspots are offered, and picking the second one joins it.
		assertEquals(2, hotspots.getAdapter().getCount());
		assertEquals("cctvp2p-" + NEW, hotspots.getAdapter().getItem(1));
		hotspots.performItemClick(hotspots.getAdapter().getView(1, null, hotspots), 1, 1);
		waitFor("the camera's hotspot", () -> view(R.id.page3).isShown());
		assertEquals("cctvp2p-" + NEW, currentSsid());
		click(R.id.page3next);
		// An empty Wi-Fi password is refused with a toast.
		assertEquals("Enter the Wi-Fi password", toast());

		type(R.id.ssid_password_et, "home-secret");
		// Leaving the hotspot before sending makes the send fail. The wizard returns to the main
		// screen, and the camera keeps no Wi-Fi.
		joined("HomeNet");
		click(R.id.page3next);
		assertTrue(dialogTexts(), dialogShows("Could not connect to the Wi-Fi network"));
		clickInDialog(R.id.sure_bt);
		assertEquals(MainActivity.class, front().getClass());
		assertEquals("", Camera.get(NEW).wifi);
	}

	@Test
	public void anEncryptedHotspotOfAnotherPrefixIsJoinedWithTheIdAfterThePrefix() {
		inRange("HomeNet", WPA, "ednet-" + NEW, WPA);
		startLoggedIn();
		click(R.id.device_add);
		click(R.id.page1next);
		click(R.id.page2next);
		waitFor("the camera's hotspot", () -> view(R.id.page3).isShown());
		assertEquals("ednet-" + NEW, currentSsid());
		// The hotspot is joined with the id after the ednet- prefix, in quotes, as its pre-shared
		// key.
		assertEquals("\"" + NEW + "\"", shadowOf(wifi()).getWifiConfiguration(shadowOf(wifi()).getLastEnabledNetwork().first).preSharedKey);
	}

	@Test
	public void pairingGivesUpWhenNoCameraAnswers() {
		// An unpairable camera never answers, so after the long settle smart config reports a
		// timeout and returns to the reset screen.
		Camera.get(NEW).pairable = false;
		chooseWay(R.id.smark_bt);
		click(R.id.next);
		click(R.id.startV1);
		host.settle(45000, 60000);
		assertTrue(dialogTexts(), dialogShows("Configuration timed out"));
		clickInDialog(R.id.sure_bt);
		assertEquals(ResetDeviceActivity.class, front().getClass());

		host.frontActivity().onBackPressed();
		host.settle();
		click(R.id.sound_wave_bt);
		click(R.id.page1next);
		click(R.id.page2next);
		type(R.id.ssid_password_et, "home-secret");
		click(R.id.page3next);
		// The sound wave also times out, and the server assigns no owner.
		host.settle(65000, 80000);
		assertTrue(dialogTexts(), dialogShows("The device did not answer the sound wave"));
		assertEquals(null, server.device(NEW).owner);
	}
}
