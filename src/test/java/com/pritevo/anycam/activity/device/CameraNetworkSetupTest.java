package com.pritevo.anycam.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.MainActivity;

import org.junit.Before;
import org.junit.Test;

import glnk.Camera;

/** Setting up a new camera's network: AP mode (screen and camera-list wizard), smart config, sound wave. */
public class CameraNetworkSetupTest extends WifiSetupTest {

	static final String NEW = "nw9d0e5b77";
	static final String WPA = "[WPA2-PSK-CCMP][ESS]";

	@Before
	public void cameraWaitingInApMode() {
		inRange("HomeNet", WPA, "Neighbour-5G", WPA, "cctvp2p-" + NEW, WPA);
	}

	private void chooseWay(int button) {
		startLoggedIn();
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
		until("the camera's hotspot", () -> view(R.id.page3).isShown());
		assertEquals("cctvp2p-" + NEW, currentSsid());
		type(R.id.ssid_password_et, "home-secret");
		click(R.id.page3next);
		until("the camera's answer", () -> dialogShows("Settings sent to the device"));
		assertEquals("HomeNet", Camera.get(NEW).wifi);
		tapInDialog(R.id.sure_bt);
		until("the phone back home", () -> "HomeNet".equals(currentSsid()));
		assertEquals(DeviceAddActivity.class, front().getClass());
		assertEquals(NEW, gidField());
	}

	@Test
	public void cameraListWizardSetsUpTheFirstCamera() {
		startLoggedIn("friend@example.com", "friend123");
		assertEquals(MainActivity.class, front().getClass());
		assertTrue(texts(), view(R.id.isadd).isShown());
		click(R.id.page1next);
		click(R.id.page2next);
		until("the camera's hotspot", () -> view(R.id.page3).isShown());
		type(R.id.ssid_password_et, "home-secret");
		click(R.id.page3next);
		until("the camera's answer", () -> dialogShows("Settings sent to the device"));
		assertEquals("HomeNet", Camera.get(NEW).wifi);
		tapInDialog(R.id.sure_bt);
		until("the phone back home", () -> "HomeNet".equals(currentSsid()));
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
		until("the camera on the LAN", () -> dialogShows("Device configured"));
		assertEquals("HomeNet", Camera.get(NEW).wifi);
		tapInDialog(R.id.sure_bt);
		assertEquals(DeviceAddActivity.class, front().getClass());
		assertEquals(NEW, gidField());
	}

	@Test
	public void soundWaveAddsTheCameraThatAnswersThenOpensItsPassword() {
		chooseWay(R.id.sound_wave_bt);
		click(R.id.page1next);
		click(R.id.page2next);
		until("the networks", () -> !dialogShows("Scanning"));
		type(R.id.ssid_password_et, "home-secret");
		click(R.id.page3next);
		until("the camera's answer", () -> dialogShows("heard the sound wave"));
		tapInDialog(R.id.sure_bt);
		until("the camera added", () -> dialogShows("default password"));
		assertEquals(USER, server.device(NEW).owner);
		tapInDialog(R.id.yes);
		assertEquals(LockPasswordUpActivity.class, front().getClass());
		assertEquals(NEW, front().getIntent().getStringExtra("gid"));
	}
}
