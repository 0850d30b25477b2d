/*
 * Changes a camera's access and network settings through DeviceSettingActivity and
 * DeviceEditActivity, using helpers inherited from CameraTest. Each result is checked in three
 * places: the simulated camera (Camera.get), the test server, and the app's device list
 * Constants.listServer. A password change must reach all three, and a refused one must leave or
 * restore the old value everywhere. The tests also pick the camera's Wi-Fi from its scan and run
 * the firmware update offer and its progress.
 */
package com.pritevo.anycam.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import glnk.Camera;

public class CameraAccessTest extends CameraTest {

	/**
	 * Gid of the doorbell, which has an unlock password (lockpwd) besides its login password.
	 */
	static final String DOORBELL = "db2a6c0f13";

	@Test
	public void devicePasswordIsChangedOnTheCameraAndTheServer() {
		openSettings("Camera", "Front door");
		click(R.id.layout1);
		changePassword("123456", "abc123");
		waitFor("the settings again", () -> front() instanceof DeviceSettingActivity);
		assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
		assertEquals("abc123", Camera.get(CAM).password);
		assertEquals("abc123", server.device(CAM).password);
		assertEquals("abc123", device(CAM).getDevpwd());
		// the settings go on with the new password
		click(R.id.layout5);
		waitFor("the image settings", () -> front() instanceof DeviceVideoSetActivity && view(R.id.left_layout).isShown());
	}

	@Test
	public void editScreenPasswordChangeChecksTheOldOneFirst() {
		openEdit("Camera", "Front door");
		click(R.id.bt_editdevicepw);
		// A wrong old password only yields a toast, and the same dialog is then reused with the
		// right one.
		type(R.id.set_oldpass, "111111");
		type(R.id.set_newpass, "abc123");
		type(R.id.set_newpass_confirm, "abc123");
		click(R.id.button_sett);
		assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast());
		type(R.id.set_oldpass, "123456");
		click(R.id.button_sett);
		waitFor("the edit screen again", () -> front() instanceof DeviceEditActivity);
		assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
		assertEquals("abc123", Camera.get(CAM).password);
		assertEquals("abc123", server.device(CAM).password);
		assertEquals("abc123", this.<TextView>view(R.id.et_devicepswd).getText().toString());
	}

	@Test
	public void aPasswordChangeTheServerRefusesIsTakenBackOnTheCameraAndInTheApp() {
		openEdit("Camera", "Front door");
		click(R.id.bt_editdevicepw);
		server.device(CAM).owner = null; // the account may no longer edit the camera
		type(R.id.set_oldpass, "123456");
		type(R.id.set_newpass, "abc123");
		type(R.id.set_newpass_confirm, "abc123");
		click(R.id.button_sett);
		waitFor("the camera takes the old one back", () -> string(R.string.modify_password_servrfailsuc).equals(ShadowToast.getTextOfLatestToast()));
		// After the server's refusal, the camera and the app's list are set back to the old
		// password.
		assertEquals("123456", Camera.get(CAM).password);
		assertEquals("123456", device(CAM).getDevpwd());
	}

	@Test
	public void doorbellUnlockPasswordIsChanged() {
		openSettings("Doorbell", "Doorbell");
		click(R.id.layout_modify_lockpwd);
		changePassword("123456", "246810");
		waitFor("the settings again", () -> front() instanceof DeviceSettingActivity);
		assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
		assertEquals("246810", Camera.get(DOORBELL).lockpwd);
		// The server stores the doorbell's new unlock password as the device password.
		assertEquals("246810", server.device(DOORBELL).password);
		// the app logs in with it from now on
		click(R.id.layout5);
		waitFor("the image settings", () -> front() instanceof DeviceVideoSetActivity && view(R.id.left_layout).isShown());
	}

	@Test
	public void wrongOrRefusedPasswordsChangeNothing() {
		openSettings("Doorbell", "Doorbell");
		click(R.id.layout1);
		// the new password's rule: 5 to 20 letters, digits or _, no capitals
		changePassword("123456", "Abc123");
		// Abc123 has a capital letter, so that rule refuses it with this toast.
		assertEquals("Wrong device password", ShadowToast.getTextOfLatestToast());
		// With a valid new password but a wrong old one, the camera refuses, and the old-password
		// field is emptied for a retry.
		changePassword("999999", "abc123");
		waitFor("the refusal", () -> dialog().isShowing() && find(dialog().getWindow().getDecorView(),
				"Wrong device user name or password") != null);
		assertEquals("", this.<TextView>view(R.id.set_oldpass).getText().toString());
		dialog().findViewById(R.id.sure_bt).performClick();
		front().finish();
		host.settle();

		// the camera refuses the old unlock password although the app logged in with it
		Camera.get(DOORBELL).lockpwd = "654321";
		click(R.id.layout_modify_lockpwd);
		changePassword("123456", "246810");
		waitFor("the refusal", () -> "Could not change the password".equals(ShadowToast.getTextOfLatestToast()));
		// The login password stays 123456 on the camera, on the server and in the app's list.
		assertEquals("123456", Camera.get(DOORBELL).password);
		assertEquals("123456", server.device(DOORBELL).password);
		assertEquals("123456", device(DOORBELL).getDevpwd());
	}

	@Test
	public void wifiNetworkIsPickedFromWhatTheCameraSees() {
		openSettings("Camera", "Front door");
		click(R.id.layout8);
		waitFor("the camera's networks", () -> front() instanceof WifiConfigActivity
				&& this.<ListView>view(R.id.lv_wifiinfo).getChildCount() == 2);
		ListView list = view(R.id.lv_wifiinfo);
		// The camera's scan lists two networks. The second is picked, and its password is typed
		// into the dialog.
		assertEquals("Neighbour-5G", ((TextView) list.getChildAt(1).findViewById(R.id.text_wifiname)).getText().toString());
		list.performItemClick(list.getChildAt(1), 1, 1);
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.content)).setText("secret");
		d.findViewById(R.id.yes).performClick();
		waitFor("the answer", () -> find(dialog().getWindow().getDecorView(), "Device configured") != null);
		dialog().findViewById(R.id.sure_bt).performClick();
		waitFor("the settings again", () -> front() instanceof DeviceSettingActivity);
		assertEquals("Neighbour-5G", Camera.get(CAM).wifi);

		// When the camera is offline, the Wi-Fi screen shows the lost connection instead of
		// networks.
		Camera.setOnline(CAM, false);
		click(R.id.layout8);
		waitFor("the lost camera", () -> "Connection lost".equals(this.<TextView>view(R.id.tvselect).getText().toString()));
	}

	@Test
	public void firmwareUpdateIsSentAndItsProgressShown() {
		openEdit("Camera", "Front door");
		click(R.id.bt_updatefirmware);
		waitFor("the offer", () -> find(dialog().getWindow().getDecorView(),
				"A new firmware is available. Update now?") != null);
		// The current and newest versions differ in their release part, so an update is offered.
		assertEquals("V7.3518EV200.1.20250101", this.<TextView>view(R.id.current_version_detail).getText().toString());
		assertEquals("V7.3518EV200.1.20260601", this.<TextView>view(R.id.newest_version_detail).getText().toString());
		dialog().findViewById(R.id.yes).performClick();
		Dialog progress = dialog();
		Set<String> shown = new HashSet<>();
		// Each poll records the progress text shown, so a passing 50% is caught as well as the
		// final 100%.
		waitFor("the update sent", () -> {
			shown.add(((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
			return find(progress.getWindow().getDecorView(), "Update sent. The device restarts when done.") != null;
		});
		assertTrue(shown.toString(), shown.contains("50%") && shown.contains("100%"));
		progress.findViewById(R.id.bt_update_cancel).performClick();
		waitFor("the edit screen again", () -> front() instanceof DeviceEditActivity);
	}

	@Test
	public void firmwareAlreadyNewestIsSaid() throws Exception {
		// Setting the camera's ReleaseTime to the newest one's makes it count as up to date.
		Camera.get(CAM).version.put("ReleaseTime", "20260601");
		openEdit("Camera", "Front door");
		click(R.id.bt_updatefirmware);
		waitFor("the answer", () -> find(dialog().getWindow().getDecorView(), "Already up to date") != null);
		dialog().findViewById(R.id.sure_bt).performClick();
		waitFor("the edit screen again", () -> front() instanceof DeviceEditActivity);
	}

	// ------------------------------------------------------------------ helpers

	private void changePassword(String old, String now) {
		// Types the old password and the new one twice, then applies; callers wait for or check
		// the outcome.
		type(R.id.set_oldpass, old);
		type(R.id.set_newpass, now);
		type(R.id.set_newpass_confirm, now);
		click(R.id.apply);
	}

	/**
	 * Finds the device in the app's list by gid, or returns null when the list lacks it.
	 */
	private static DeviceInfo device(String gid) {
		for (DeviceInfo d : Constants.listServer) {
			if (d.getDevno().equals(gid)) {
				return d;
			}
		}
		return null;
	}
}
