/*
 * Tests adding a camera from the main screen's add button: by typed ID, from a LAN search, by
 * scanning a QR code, and the refusals for bad input. Each test starts logged in through
 * openAddScreen and checks both the server record from server.device and the fields or list the
 * app shows. The QR test drives the scanner by hand, bringing up its preview surface and feeding
 * its camera a frame that holds a generated code.
 */
package com.pritevo.anycam.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.DeviceScreens;

import org.junit.Test;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DeviceAddTest extends DeviceScreens {

	/** from the main screen's add button to the add-by-ID screen */
	private void openAddScreen() {
		startLoggedIn();
		click(R.id.fab_expand_menu_button);
		assertEquals(ChoosetoAddActivity.class, front().getClass());
		click(R.id.adddevice);
		assertEquals(DeviceAddActivity.class, front().getClass());
	}

	private String gidField() {
		return ((TextView) view(R.id.device_gid)).getText().toString();
	}

	@Test
	public void addByIdPutsTheCameraOnTheServerAndInTheList() {
		openAddScreen();
		type(R.id.device_gid, "pb5e8c3a90");
		type(R.id.device_name, "Harbour");
		type(R.id.device_username, "guest");
		type(R.id.device_passwd, "guest");
		click(R.id.ok_to_add);
		// A successful add returns to the choose-to-add screen; only then are the server's owner,
		// name and user for the new ID checked.
		waitFor(() -> front() instanceof ChoosetoAddActivity);
		assertEquals(USER, server.device("pb5e8c3a90").owner);
		assertEquals("Harbour", server.device("pb5e8c3a90").name);
		assertEquals("guest", server.device("pb5e8c3a90").user);
		click(R.id.title_back);
		// Back on the main screen, the Camera tab lists the new camera alongside the three already
		// there.
		assertEquals(Arrays.asList("Front door", "Garage", "Gateway", "Harbour"), names(tab("Camera")));
	}

	@Test
	public void lanSearchOffersTheCamerasNotYetAdded() {
		// Marking this camera as on the LAN makes it one of the five rows the search finds.
		glnk.Camera.get("pb5e8c3a90").lan = true;
		openAddScreen();
		click(R.id.lan_search);
		waitFor(() -> front() instanceof DeviceListActivity);
		click(R.id.refresh);
		final ListView found = view(R.id.searchitem_listview);
		waitFor(() -> found.getChildCount() == 5);
		Map<String, Boolean> offered = new HashMap<String, Boolean>();
		View pick = null;
		// Each row's ID is mapped to whether its add icon is visible, and pick keeps the add icon
		// of the camera not yet added.
		for (int i = 0; i < found.getChildCount(); i++) {
			View add = found.getChildAt(i).findViewById(R.id.righticon);
			String gid = ((TextView) found.getChildAt(i).findViewById(R.id.text)).getText().toString();
			offered.put(gid, add.getVisibility() == View.VISIBLE);
			pick = gid.equals("pb5e8c3a90") ? add : pick;
		}
		assertEquals(5, offered.size());
		assertEquals(Boolean.TRUE, offered.remove("pb5e8c3a90"));
		// Every other camera found is already on the account, so none of them offers an add icon.
		assertTrue(!offered.containsValue(true));
		pick.performClick();
		host.settle();
		assertEquals(DeviceAddActivity.class, front().getClass());
		assertEquals("pb5e8c3a90", gidField());
	}

	@Test
	public void scanningTheQrCodeFillsInTheId() throws Exception {
		openAddScreen();
		click(R.id.QRcode);
		assertEquals(ScanQRCode.class, front().getClass());
		// the host's part: the preview surface comes up, and the phone's camera sees the code on the device
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view(R.id.scan_preview)).getFakeSurfaceHolder();
		// The callbacks are copied before the loop, so a callback that registers or removes
		// callbacks does not change the list being walked.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// The scan screen's camera is read from its private mCamera field to learn the preview
		// size and to feed it a frame.
		Field field = ScanQRCode.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(front());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is drawn at exactly the preview's width and height, one matrix cell per pixel.
		BitMatrix code = new QRCodeWriter().encode("nw9d0e5b77", BarcodeFormat.QR_CODE, size.width, size.height);
		// An NV21 frame holds width × height luma bytes followed by half as many chroma bytes; a
		// 640 × 480 preview takes 307200 + 153600 = 460800.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma, so the frame carries no colour; the loop then overwrites the luma
		// with 0 for dark modules and 255 for light ones.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				nv21[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(nv21);
		host.settle();
		assertEquals(DeviceAddActivity.class, front().getClass());
		assertEquals("nw9d0e5b77", gidField());
	}

	@Test
	public void anUnknownIdAnIdAlreadyAddedAndAnEmptyNameGetTheirMessages() {
		openAddScreen();
		type(R.id.device_gid, "zz00000000");
		type(R.id.device_name, "Shed");
		click(R.id.ok_to_add);
		waitFor(() -> toast() != null);
		assertEquals(string(R.string.device_not_exist), toast());
		type(R.id.device_gid, "tt01c60b7b");
		click(R.id.ok_to_add);
		assertEquals(string(R.string.already_add), toast());
		type(R.id.device_gid, "nw9d0e5b77");
		type(R.id.device_name, "");
		click(R.id.ok_to_add);
		assertEquals(string(R.string.name_null_toast), toast());
		// None of the refusals reached the server: the unknown ID has no record and nw9d0e5b77
		// still has no owner.
		assertEquals(null, server.device("zz00000000"));
		assertEquals(null, server.device("nw9d0e5b77").owner);
		assertEquals(DeviceAddActivity.class, front().getClass());
	}
}
