/*
 * Exercises a camera's edit screen reached through openEdit: saving name, user and password to the
 * server, refusing a password with capitals, sharing the camera with another account and stopping
 * that, and turning alarm push off before deleting a camera. shareWith types an account into the
 * share dialog and waits for the result dialog, whose message the tests compare with the expected
 * string resource.
 */
package com.pritevo.anycam.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.utils.DialogUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class DeviceEditTest extends CameraTest {

	/** from the edit screen to the accounts the camera is shared with */
	private ListView openShares(String name) {
		openEdit("Camera", name);
		click(R.id.bt_myshare);
		assertEquals(MyShareAccouts.class, front().getClass());
		return view(R.id.listView);
	}

	private void shareWith(String account) {
		// right_icon opens the dialog that takes the account name; yes sends it.
		front().findViewById(R.id.right_icon).performClick();
		host.settle();
		((TextView) dialog().findViewById(R.id.content)).setText(account);
		clickInDialog(R.id.yes);
		// The result comes as a second dialog with an ok button, the sign that the server has
		// answered.
		waitFor(() -> dialog().findViewById(R.id.ok) != null);
	}

	@Test
	public void editChangesNameUserAndPasswordOnTheServerAndInTheList() {
		openEdit("Camera", "Gateway");
		type(R.id.et_name, "Hall gateway");
		type(R.id.et_deviceuser, "keeper");
		type(R.id.et_devicepswd, "654321");
		click(R.id.apply);
		// Saving returns to the main screen, where the Camera tab shows the new name in place of
		// Gateway.
		waitFor(() -> front() instanceof MainActivity);
		assertEquals(string(R.string.edit_device_success), toast());
		assertEquals(MainActivity.class, front().getClass());
		assertEquals("Hall gateway", server.device("gw3c9e1a44").name);
		assertEquals("keeper", server.device("gw3c9e1a44").user);
		assertEquals("654321", server.device("gw3c9e1a44").password);
		assertEquals(Arrays.asList("Front door", "Garage", "Hall gateway"), names(tab("Camera")));
	}

	@Test
	public void aPasswordWithCapitalsIsRefused() {
		openEdit("Camera", "Gateway");
		type(R.id.et_name, "Hall gateway");
		// Secret1 holds a capital letter and is refused at once: the screen stays and the server
		// name is still Gateway.
		type(R.id.et_devicepswd, "Secret1");
		click(R.id.apply);
		assertEquals(string(R.string.pswwrong), toast());
		assertEquals(DeviceEditActivity.class, front().getClass());
		assertEquals("Gateway", server.device("gw3c9e1a44").name);

		// The toast is reset so the next check sees a fresh toast from rember_layout, which
		// applies the same password rule without leaving the loading dialog up.
		ShadowToast.reset();
		click(R.id.rember_layout);
		assertEquals(string(R.string.pswwrong), toast());
		assertFalse(DialogUtil.instance().getIsShowing());
	}

	@Test
	public void sharingListsTheAccountAndItSeesTheCameraAtItsNextLogIn() {
		ListView shares = openShares("Garage");
		waitFor(() -> view(R.id.tv_shareisempty).isShown());
		assertEquals(0, shares.getChildCount());
		shareWith(FRIEND);
		assertEquals(string(R.string.sharesuc), dialogMessage());
		assertEquals(Collections.singletonList(FRIEND), server.device("mc5b2d7e01").shares);
		assertTrue(texts().contains(FRIEND));

		// Logging in again as FRIEND shows the shared camera as that account's only camera.
		restartAs(FRIEND, "friend123");
		assertEquals(Arrays.asList("Garage"), names(tab("Camera")));
	}

	@Test
	public void stopSharingTakesTheAccountOff() {
		// FRIEND is put on the server's share list before the screen opens, so the list loads it.
		server.device("mc5b2d7e01").shares.add(FRIEND);
		openShares("Garage");
		waitFor(() -> texts().contains(FRIEND));
		// Menu item 0 of the account's row stops sharing.
		swipeMenu(FRIEND, 0);
		waitFor(() -> toast() != null);
		assertEquals(string(R.string.delsucshare), toast());
		assertTrue(server.device("mc5b2d7e01").shares.isEmpty());
		assertTrue(!texts().contains(FRIEND));
	}

	@Test
	public void sharingWithAnUnknownOrAlreadySharedAccountFails() {
		server.device("mc5b2d7e01").shares.add(FRIEND);
		openShares("Garage");
		waitFor(() -> texts().contains(FRIEND));
		shareWith("nobody@example.com");
		// An account the server does not know gets sharefail3; ok closes that dialog before the
		// next try.
		assertEquals(string(R.string.sharefail3), dialogMessage());
		clickInDialog(R.id.ok);
		shareWith(FRIEND);
		assertEquals(string(R.string.sharefail2), dialogMessage());
		// The already shared account is refused with sharefail2 and is not added a second time.
		assertEquals(Collections.singletonList(FRIEND), server.device("mc5b2d7e01").shares);
	}

	@Test
	public void alarmPushOffOnTheServerLetsTheBabyCameraBeDeleted() {
		openEdit("Baby", "Nursery");
		// Switching push off is saved on the server as 0 under this camera's ID, before the camera
		// is deleted from the Baby tab.
		click(R.id.tgbtn_push_open);
		waitFor(() -> !DialogUtil.instance().getIsShowing());
		assertEquals("0", server.account(USER).push.get("bb7f41c2d9"));
		click(R.id.title_back);
		final ListView baby = tab("Baby");
		swipeMenu("Nursery", DELETE);
		clickInDialog(R.id.yes);
		waitFor(() -> baby.getChildCount() == 0);
		// After the delete, the server keeps the device with no owner, and the tab is empty.
		assertNull(server.device("bb7f41c2d9").owner);
		assertEquals(Collections.emptyList(), names(baby));
	}
}
