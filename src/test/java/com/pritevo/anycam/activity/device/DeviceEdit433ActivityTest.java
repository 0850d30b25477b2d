/*
 * Drives a gateway sensor's edit screen from the list opened by openSensorList and checks each
 * change in two places: sensor reads the server's copy, and onTheGateway reads the list last sent
 * to the gateway through gatewayList. Saving, deleting and setting left-behind return to the list
 * screen, which untilBackOnTheList waits for before the toast and the data are checked. Siren
 * commands and links stay on the sensor's screen.
 */
package com.pritevo.anycam.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritevo.anycam.GadgetTest;
import com.pritevo.anycam.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** One 433 MHz sensor of a gateway (DeviceEdit433Activity): name, alarm flag, delete, left-behind, signals, links. */
public class DeviceEdit433ActivityTest extends GadgetTest {

	/** the sensor as the gateway was last told of it */
	private JsonObject onTheGateway(String name) {
		// The gateway's list is JSON whose slist array holds one object per sensor; matching is on
		// senname, and a name not found gives null, which the delete test relies on.
		for (JsonElement s : JsonParser.parseString(gatewayList()).getAsJsonObject().getAsJsonArray("slist")) {
			if (name.equals(s.getAsJsonObject().get("senname").getAsString())) {
				return s.getAsJsonObject();
			}
		}
		return null;
	}

	private void openSensor(String name) {
		openSensorList(USER, PASSWORD);
		tap(name);
		assertEquals(DeviceEdit433Activity.class, front().getClass());
	}

	/** back on the list once the gateway took the new list */
	private void untilBackOnTheList() {
		waitFor(() -> front() instanceof DeviceList433Activity);
	}

	@Test
	public void renamesASensorAndTurnsItsAlarmOffButNotToAnEmptyName() {
		openSensor("Hall motion");
		// ok_to_add is pressed once before typing and once after; a name of only a space is
		// refused with error_name_null, and the server keeps the old name.
		click(R.id.ok_to_add);
		type(R.id.device_name, " ");
		click(R.id.ok_to_add);
		assertEquals(front().getString(R.string.error_name_null), toast());
		assertEquals("Hall motion", sensor("Hall motion").get("senname").getAsString());

		click(R.id.ok_to_add);
		type(R.id.device_name, "Hall PIR");
		// rember_layout switches the alarm push off, which shows as pushflag 0 on the server and
		// on the gateway.
		click(R.id.rember_layout);
		click(R.id.ok_to_add);
		untilBackOnTheList();
		assertEquals(front().getString(R.string.edit_device_success), toast());
		untilShown("Hall PIR");
		assertEquals("0", sensor("Hall PIR").get("pushflag").getAsString());
		assertEquals("0", onTheGateway("Hall PIR").get("pushflag").getAsString());
	}

	@Test
	public void deletesASensorFromItsScreenAfterConfirming() {
		openSensor("Back door");
		click(R.id.to_del);
		clickInDialog(R.id.yes);
		untilBackOnTheList();
		assertEquals(front().getString(R.string.delete_device_success), toast());
		assertNull(sensor("Back door"));
		// The row disappears only after the list reloads, so the test waits for it.
		waitFor(() -> shown("Back door") == null);
		assertNull(onTheGateway("Back door"));
	}

	@Test
	public void leftBehindIsSetForOneSensorAndForTheWholeList() {
		openSensor("Hall motion");
		click(R.id.tgbtn_leftflag);
		untilBackOnTheList();
		assertEquals("1", sensor("Hall motion").get("leftflag").getAsString());
		assertEquals("1", onTheGateway("Hall motion").get("leftflag").getAsString());

		// the list's header chooses the left-behind sensors all at once
		click(R.id.tv_433_head);
		// In choose mode the header reads modify_association_433.
		assertTrue(shown(front().getString(R.string.modify_association_433)) != null);
		for (String name : new String[] { "Hall motion", "Back door" }) {
			View row = shown(name);
			// shown returns the view holding the name, so its parents are climbed until one holds
			// the row's check box.
			while (row.findViewById(R.id.cb) == null) {
				row = (View) row.getParent();
			}
			assertTrue(row.findViewById(R.id.cb).isEnabled());
			row.findViewById(R.id.cb).performClick();
		}
		// A second header press sends the choice: both sensors end with leftflag 0, and the header
		// returns to association_433.
		click(R.id.tv_433_head);
		waitFor(() -> "0".equals(sensor("Back door").get("leftflag").getAsString()));
		assertEquals("0", sensor("Hall motion").get("leftflag").getAsString());
		waitFor(() -> shown(front().getString(R.string.association_433)) != null);
	}

	@Test
	public void sirenIsDisarmedAndArmedOverTheGatewayChannel() {
		openSensor("Siren");
		for (int button : new int[] { R.id.im_disarming, R.id.im_armingon, R.id.im_armingup }) {
			// Toasts are reset before each button, so the wait sees that button's own success
			// toast and not the previous one's.
			ShadowToast.reset();
			click(button);
			waitFor(() -> front().getString(R.string.successful).equals(toast()));
		}
	}

	@Test
	public void linksTheSirenToTheMotionSensorAndUnlinksIt() {
		openSensor("Hall motion");
		click(R.id.ll_trigger);
		Spinner device = (Spinner) dialogView(R.id.trigger_spinner1);
		// The first device in the trigger dialog is the siren, which the saved link names as
		// inacode, with the motion sensor as outacode.
		device.setSelection(0);
		host.settle();
		Spinner action = (Spinner) dialogView(R.id.trigger_spinner2);
		assertEquals(front().getString(R.string.alarm_), action.getItemAtPosition(0));
		action.setSelection(0);
		host.settle();
		clickInDialog(R.id.bt_yes);
		// lv_trigger is a container whose first child is the list of links.
		ListView links = (ListView) ((ViewGroup) view(R.id.lv_trigger)).getChildAt(0);
		waitFor(() -> links.getCount() == 1);
		JsonObject link = server.device(GATEWAY).links.get(0);
		assertEquals(sensor("Hall motion").get("acode").getAsString(), link.get("outacode").getAsString());
		assertEquals(sensor("Siren").get("acode").getAsString(), link.get("inacode").getAsString());
		// The first action, alarm_, is saved as the key 0x04.
		assertEquals("0x04", link.getAsJsonObject("actkey").get("key").getAsString());

		host.settle();
		// Menu item 0 on the siren's link row removes the link from the screen and from the
		// server.
		swipeMenu("Siren", 0);
		waitFor(() -> links.getCount() == 0);
		assertTrue(server.device(GATEWAY).links.isEmpty());
	}
}
