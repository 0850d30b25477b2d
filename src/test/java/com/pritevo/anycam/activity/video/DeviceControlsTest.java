/*
 * Drives the live-view screen's controls for special device types, against the test server's
 * device records and the glnk.Camera objects. Each test opens a device through open or
 * openFromList and waits for its video. It then taps controls and polls with waitFor until the
 * camera, the server record or a toast shows the result. The gateway tests check that the server
 * stores a mode only after the gateway accepted it, and that the mode icon follows. Helpers reset
 * ShadowToast before each action, so a toast left from an earlier step cannot end the next wait
 * early.
 */
package com.pritevo.anycam.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import glnk.Camera;
import host.AppHost;

/** What the live-view screen drives on special devices: door lock, gateway alarm modes, baby/pet/fisheye, sharing. */
public class DeviceControlsTest extends PlayScreenTest {

	/**
	 * Each id must appear in a row of the test server's device list, because openFromList fails
	 * with an AssertionError when no visible row shows it.
	 */
	static final String FRONT_DOOR = "tt01c60b7b", GATEWAY = "gw3c9e1a44", NURSERY = "bb7f41c2d9",
			DOORBELL = "db2a6c0f13";

	@Test
	public void doorUnlocksWithTheLockPasswordOnly() {
		// a doorbell whose channel count and unlock delay were never set
		server.device(DOORBELL).channels = "";
		// Empty strings check that the screen copes with unset values: the unlock row must still
		// appear.
		server.device(DOORBELL).opendelay = "";
		open(string(R.string.tab_doorbell), DOORBELL);
		awaitPlaying();
		assertTrue(shown(front(), R.id.rela_unlock));

		// The first password is expected to be refused and the second accepted, each answered by
		// its own toast.
		unlockWith("000000");
		assertEquals(string(R.string.result_unlock_fail), ShadowToast.getTextOfLatestToast());
		unlockWith("123456");
		assertEquals(string(R.string.result_unlock_suc), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gatewayArmsDisarmsHomeAndSos() {
		open(null, GATEWAY);
		awaitPlaying();
		// The SOS button and the mode icon depend on the gateway's mode, so the test polls for
		// them; the icon starts out disarmed.
		waitFor("the gateway's mode from the server", () -> shown(front(), R.id.sos));
		assertEquals(R.drawable.disarming_state, icon());

		// from the mode dialog, then from the buttons beside the mode
		tap(R.id.im_safety_mode);
		// Tapping the mode icon opens a dialog, and its arming button sets flag "1"; the two later
		// calls use the buttons beside the icon.
		setMode(dialog().findViewById(R.id.im_arming_on), "1", R.drawable.deployment_state);
		// The camera object keeps its flag in encoded form, so it is decoded with
		// RC4_Base64_encode_decode and searched for the JSON pair.
		assertTrue(new RC4_Base64_encode_decode().decode(Camera.get(GATEWAY).alarmflag.trim()).contains("\"alarmflag\":\"1\""));
		setMode(view(R.id.im_home), "2", R.drawable.home_state);
		setMode(view(R.id.im_arming_off), "0", R.drawable.disarming_state);

		// Without this reset, the success toast from the last setMode would end the SOS wait at
		// once.
		ShadowToast.reset();
		tap(R.id.sos);
		waitFor("SOS answered", () -> string(R.string.successful).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void serverHearsOfAModeOnlyAfterTheGatewayTookIt() {
		open(null, GATEWAY);
		awaitPlaying();
		// With gateway set to false the device rejects the mode, which must show the failure
		// toast.
		Camera.get(GATEWAY).gateway = false; // the device refuses the mode
		tap(R.id.im_arming_on);
		waitFor("refused", () -> string(R.string.err_result_faild).equals(ShadowToast.getTextOfLatestToast()));
		// Gives any late server update time to happen; the flag must still read "0".
		host.settle(1000, 2000);
		assertEquals("0", server.device(GATEWAY).alarmflag);
	}

	@Test
	public void babyMusicPetFeedingAndFisheyeWhereTheDeviceTypeShowsThem() {
		server.device(FRONT_DOOR).gidtype = "8"; // a pet camera
		server.device(DOORBELL).gidtype = "9"; // a fisheye camera
		open(string(R.string.tab_baby), NURSERY);
		awaitPlaying();
		assertTrue(shown(front(), R.id.rela_baby));
		// A baby-tab device shows only the baby row: neither the pet row nor the fisheye buttons.
		assertFalse(shown(front(), R.id.rela_dog) || shown(front(), R.id.linear_fisheye));
		tap(R.id.img_babyplay);
		// Switch slot 1 of the camera holds music on (1) or off (0); the label text follows each
		// state.
		waitFor("music on", () -> Integer.valueOf(1).equals(Camera.get(NURSERY).switches.get(1)));
		assertEquals(string(R.string.playing_music), ((TextView) view(R.id.tv_babyplay)).getText().toString());
		tap(R.id.img_babyplay);
		waitFor("music off", () -> Integer.valueOf(0).equals(Camera.get(NURSERY).switches.get(1)));
		assertEquals(string(R.string.stop_music), ((TextView) view(R.id.tv_babyplay)).getText().toString());
		back();

		openFromList(string(R.string.tab_pet), FRONT_DOOR);
		awaitPlaying();
		assertTrue(shown(front(), R.id.rela_dog));
		tap(R.id.img_givefood);
		// Slot 2 holds the feeding switch.
		waitFor("feeding", () -> Integer.valueOf(1).equals(Camera.get(FRONT_DOOR).switches.get(2)));
		assertEquals(string(R.string.giveing_food), ((TextView) view(R.id.tv_givefood)).getText().toString());
		back();

		openFromList(string(R.string.tab_fisheye), DOORBELL);
		awaitPlaying();
		assertTrue(shown(front(), R.id.linear_fisheye));
		int[] modes = { R.id.bt_fisheye_r, R.id.bt_fisheye_p1, R.id.bt_fisheye_p2 };
		for (int i = 0; i < modes.length; i++) {
			// Modes are 1-based (r = 1, p1 = 2, p2 = 3 in slot 3), and the copy is final so the
			// lambda can capture it.
			final int mode = i + 1;
			tap(modes[i]);
			waitFor("fisheye mode " + mode, () -> Integer.valueOf(mode).equals(Camera.get(DOORBELL).switches.get(3)));
		}
	}

	@Test
	public void shareFromThePlayScreen() {
		open(null, FRONT_DOOR);
		awaitPlaying();
		share("nobody@example.com");
		waitFor("refused", () -> dialogText().contains(string(R.string.sharefail3)));
		// Closes the refusal before the second attempt opens a new share dialog.
		dialog().dismiss();

		share("friend@example.com");
		waitFor("shared", () -> dialogText().contains(string(R.string.sharesuc)));
		// Success must also add the account to the server's share list for the device.
		assertTrue(server.device(FRONT_DOOR).shares.contains("friend@example.com"));
	}

	// ------------------------------------------------------------------ helpers

	/** the gateway takes the mode first, then the server hears of it; the icon shows it */
	private void setMode(View button, String flag, int icon) {
		// Clears old toasts so that only this tap's success toast can end the wait.
		ShadowToast.reset();
		tap(button);
		waitFor("mode " + flag, () -> string(R.string.successful).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(flag, server.device(GATEWAY).alarmflag);
		assertEquals(icon, icon());
	}

	private void unlockWith(String password) {
		ShadowToast.reset();
		tap(R.id.img_unlock);
		// The unlock prompt is an AlertDialog whose first EditText takes the password; the
		// positive button sends it.
		AlertDialog ask = (AlertDialog) dialog();
		((EditText) find(ask.getWindow().getDecorView(), v -> v instanceof EditText)).setText(password);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Any toast counts as the answer, success or failure; the caller checks its text.
		waitFor("the lock answers", () -> ShadowToast.getTextOfLatestToast() != null);
	}

	private void share(String account) {
		tap(R.id.img_share);
		Dialog ask = dialog();
		((EditText) ask.findViewById(R.id.content)).setText(account);
		tap(ask.findViewById(R.id.yes));
	}

	private String dialogText() {
		return AppHost.visibleTexts(dialog().getWindow().getDecorView());
	}

	private int icon() {
		// Reads the resource id that the mode icon's drawable was created from, so it can be
		// compared with the R.drawable constants.
		return shadowOf(((ImageView) view(R.id.im_safety_mode)).getDrawable()).getCreatedFromResId();
	}

	private void back() {
		tap(R.id.title_back);
	}
}
