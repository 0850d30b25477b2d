package com.pritevo.anycam.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GadgetTest;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.DeviceEditSmartWifiActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.utils.HttpUtil;

import org.junit.Test;

/** The smart devices tab: the user's plugs from the server, edit and delete by swipe. */
public class SmartDeviceFragmentTest extends GadgetTest {

	/** the plug the user set up earlier, as the add screen leaves it on the server */
	public static void addDeskLamp(String user) {
		HttpUtil.getInstance().post(Constants.ServerURL + Constants.addrMap.get(Constants.SMART_ADD),
				JsonGenerator.getInstance().device_add_smart_wifi(user, "sp4e7a0c21", "Desk lamp", "admin", "admin", "3", "0"));
	}

	private void openSmartTab() {
		addDeskLamp(USER);
		startLoggedIn(USER, PASSWORD);
		tap(front().getString(R.string.tab_hardsoft));
		untilShown("Desk lamp");
	}

	@Test
	public void smartTabListsThePlugsOfTheServer() {
		openSmartTab();
		assertEquals(1, Constants.smartDeviceList.size());
		assertEquals("sp4e7a0c21", Constants.smartDeviceList.get(0).getDevno());
	}

	@Test
	public void swipeEditRenamesThePlugOnTheServer() {
		openSmartTab();
		swipeMenu("Desk lamp", 0);
		assertEquals(DeviceEditSmartWifiActivity.class, front().getClass());
		assertEquals("Desk lamp", this.<android.widget.TextView>view(R.id.et_name).getText().toString());
		click(R.id.right_icon);
		type(R.id.et_name, "Reading lamp");
		click(R.id.right_icon);
		assertEquals(MainActivity.class, front().getClass());
		assertEquals(front().getString(R.string.edit_device_success), toast());
		assertEquals("Reading lamp", server.plugs(USER).get(0).get("devname").getAsString());
		assertEquals("Reading lamp", Constants.smartDeviceList.get(0).getDevname());
	}

	@Test
	public void swipeDeleteRemovesThePlugAfterConfirming() {
		openSmartTab();
		swipeMenu("Desk lamp", 1);
		tap(front().getString(R.string.dialog_cancel));
		assertEquals(1, server.plugs(USER).size());

		swipeMenu("Desk lamp", 1);
		tap(front().getString(R.string.dialog_confirm));
		waitFor(() -> server.plugs(USER).isEmpty() && shown("Desk lamp") == null);
		assertEquals(front().getString(R.string.delete_device_success), toast());
		assertTrue(Constants.smartDeviceList.isEmpty());
		assertNull(shown("Desk lamp"));
	}
}
