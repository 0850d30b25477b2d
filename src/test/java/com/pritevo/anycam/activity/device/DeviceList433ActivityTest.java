/*
 * Covers a gateway's sensor list: learning and adding a door sensor and a socket, deleting by
 * swipe, what a shared account may do, the limit of 30 sensors, and an older add form. sensors
 * returns the server's own list for the gateway, so tests change it directly to set up a case and
 * read it to check the result. sensor and gatewayList show what the app saved and what it sent to
 * the gateway. chooseType is the common way into the learn screen.
 */
package com.pritevo.anycam.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pritevo.anycam.GadgetTest;
import com.pritevo.anycam.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A gateway's 433 MHz sensors: the list from the server, learning and adding one, deleting, the owner's rights. */
public class DeviceList433ActivityTest extends GadgetTest {

	private List<JsonObject> sensors() {
		// The returned list is the server's own, so adding to it or removing from it changes what
		// the app loads.
		return server.device(GATEWAY).sensors;
	}

	private void chooseType(String type) {
		click(R.id.right_icon);
		assertEquals(DeviceList433TypeActivity.class, front().getClass());
		ListView types = view(R.id.lv_device_type);
		for (int i = 0; i < types.getCount(); i++) {
			if (type.equals(types.getItemAtPosition(i))) {
				// Selecting the row scrolls the list to it, so that tap can find its text on
				// screen.
				types.setSelection(i);
			}
		}
		host.settle();
		tap(type);
		assertEquals(Device433LearnActivity.class, front().getClass());
	}

	@Test
	public void learnsADoorSensorOverTheGatewayAndAddsIt() {
		openSensorList(USER, PASSWORD);
		// The gateway starts with four sensors.
		assertEquals(front().getString(R.string.number) + ":4", ((TextView) view(R.id.tv_433_count)).getText().toString());
		chooseType("Door sensor");
		click(R.id.search_code_img);
		// the gateway hears the sensor's first code and the screen shows it with the vendor prefix
		waitFor(() -> "015592405".equals(((TextView) view(R.id.address_code_et)).getText().toString()));
		type(R.id.device_433_name_et, "Porch door");
		click(R.id.ok_to_add);
		waitFor(() -> front() instanceof DeviceList433Activity && shown("Porch door") != null);
		assertEquals(front().getString(R.string.add_433_alarm_success), toast());
		JsonObject added = sensor("Porch door");
		// The screen shows the code with a leading 01, as 015592405; the saved acode is the rest,
		// 5592405, with door type 0x06 and push on as 1.
		assertEquals("5592405", added.get("acode").getAsString());
		assertEquals("0x06", added.get("tcode").getAsString());
		assertEquals("1", added.get("pushflag").getAsString());
		assertTrue(gatewayList().contains("Porch door"));
	}

	@Test
	public void teachesASocketItsCodeThenSwitchesItOnAndOff() {
		openSensorList(USER, PASSWORD);
		chooseType("Smart socket");
		// A socket gets its code on the screen before any learning: 010b44001, saved as acode
		// 0b44001 with type 0x0b.
		assertEquals("010b44001", ((TextView) view(R.id.address_code_et)).getText().toString());
		click(R.id.search_code_img2);
		// start_learn_bt_in has the gateway send the code; stop_start_leanr_bt_in answers that the
		// socket took it.
		clickInDialog(R.id.start_learn_bt_in);
		// the gateway sent the code to the socket and asks whether it took it
		waitFor(() -> shown(front().getString(R.string.device_433_learn_sound_start_cue_again2)) != null);
		clickInDialog(R.id.stop_start_leanr_bt_in);
		type(R.id.device_433_name_et, "Lamp socket");
		click(R.id.ok_to_add);
		waitFor(() -> front() instanceof DeviceList433Activity && shown("Lamp socket") != null);
		assertEquals("0b44001", sensor("Lamp socket").get("acode").getAsString());
		assertEquals("0x0b", sensor("Lamp socket").get("tcode").getAsString());

		tap("Lamp socket");
		assertEquals(DeviceEdit433Activity.class, front().getClass());
		// Each switch is sent over the gateway and gets its own success toast, with the toasts
		// reset in between.
		for (int button : new int[] { R.id.im_socketon, R.id.im_socketoff }) {
			ShadowToast.reset();
			click(button);
			waitFor(() -> front().getString(R.string.successful).equals(toast()));
		}
	}

	@Test
	public void ownerDeletesASensorBySwipeAfterConfirming() {
		openSensorList(USER, PASSWORD);
		swipeMenu("Remote", 0);
		// Declining the confirmation keeps all four sensors.
		clickInDialog(R.id.no);
		assertEquals(4, sensors().size());
		swipeMenu("Remote", 0);
		clickInDialog(R.id.yes);
		waitFor(() -> shown("Remote") == null);
		assertEquals(front().getString(R.string.delete_device_success), toast());
		assertEquals(null, sensor("Remote"));
		// The deleted sensor is gone from the server and from the list sent to the gateway.
		assertFalse(gatewayList().contains("Remote"));
	}

	@Test
	public void sharedUserSeesTheSensorsButMayNotAddOrDeleteThem() {
		server.device(GATEWAY).shares.add("friend@example.com");
		openSensorList("friend@example.com", "friend123");
		assertTrue(shown("Siren") != null);
		// A shared account sees no add button and no header, and a swipe delete is refused with
		// no_permission.
		assertFalse(view(R.id.right_icon).isShown());
		assertFalse(view(R.id.tv_433_head).isShown());
		swipeMenu("Siren", 0);
		assertEquals(front().getString(R.string.no_permission), toast());
		assertEquals(4, sensors().size());
	}

	@Test
	public void addingStopsAtThirtySensorsAndNeedsAName() {
		// The list is filled to 30 with copies of the first sensor, each with its own name and
		// senid.
		for (int i = sensors().size(); i < 30; i++) {
			JsonObject s = sensors().get(0).deepCopy();
			s.addProperty("senname", "Motion " + i);
			s.addProperty("senid", "9" + i);
			sensors().add(s);
		}
		openSensorList(USER, PASSWORD);
		// At 30 sensors the add button shows device433limt and the screen stays on the list.
		click(R.id.right_icon);
		assertEquals(DeviceList433Activity.class, front().getClass());
		assertEquals(front().getString(R.string.device433limt), toast());

		sensors().remove(29);
		// After one sensor is removed on the server, refresh reloads the list and the count reads
		// 29.
		click(R.id.fresh);
		waitFor(() -> shown(front().getString(R.string.number) + ":29") != null);
		chooseType("Door sensor");
		// A code without a name is refused with device_name_cannot_null, and nothing is added.
		type(R.id.address_code_et, "01ab12");
		click(R.id.ok_to_add);
		assertEquals(front().getString(R.string.device_name_cannot_null), toast());
		assertEquals(29, sensors().size());
	}

	@Test
	public void olderAddFormIsLeftAsTheCodeLeavesIt() {
		// nothing in the app starts it (the learn screen took its place); started as its code expects, it shows the
		// gateway and a scan button, and has no button that would send the form
		host.start(new Intent(RuntimeEnvironment.getApplication(), DeviceAdd433Activity.class).putExtra("gid", GATEWAY), -1);
		host.settle();
		assertEquals(GATEWAY, ((TextView) view(R.id.device_gid)).getText().toString());
		assertFalse(view(R.id.device_gid).isEnabled());
		assertEquals(null, view(R.id.ok_to_add));
		// The scan button still opens the QR scanner, and the sensor count stays at four.
		click(R.id.QRcode);
		assertEquals(ScanQRCode.class, front().getClass());
		assertEquals(4, sensors().size());
	}
}
