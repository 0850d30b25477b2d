/*
 * Tests of the main screen's device tabs, which use the DeviceScreens helpers to tap a tab and
 * read the rows of the page it shows. The server fixtures give the user several cameras, a baby
 * camera and a doorbell. Before log-in, Camera.setOnline marks a camera offline, and savePicture
 * leaves a file where the app looks for last pictures. Deletion goes through a row's swipe menu
 * and is checked both in the server's owner field and in the list.
 */
package com.pritevo.anycam.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.BaseRequestListener;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import glnk.Camera;

public class DeviceListTest extends DeviceScreens {

	/** a last picture as the play screen leaves it */
	private static File savePicture(String gid) throws Exception {
		// The directory comes from the same constant the app uses, so the rows find these files.
		File dir = new File(Environment.getExternalStorageDirectory() + Constants.JALDEZO_LASTPICTURE);
		// The directory is created first, because FileOutputStream fails when the parent directory
		// is missing.
		dir.mkdirs();
		File file = new File(dir, gid + ".jpg");
		// A blank 64 by 48 image is enough, because only the file's URI is checked, through the
		// loader's requests.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** the pictures the rows ask the image loader for (it can't decode here: its native library is Android's) */
	private static List<String> watchPictures() {
		// A copy-on-write list, so requests the pipeline reports on other threads can be added
		// while the test reads the list.
		final List<String> asked = new CopyOnWriteArrayList<String>();
		RequestListener listener = new BaseRequestListener() {
			@Override
			public void onRequestStart(ImageRequest request, Object callerContext, String requestId, boolean prefetch) {
				asked.add(request.getSourceUri().toString());
			}
		};
		Application app = RuntimeEnvironment.getApplication();
		// Fresco must be set up with the listener before startLoggedIn, or the rows' requests
		// would go unseen.
		Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
				.setRequestListeners(Collections.<RequestListener>singleton(listener)).build());
		return asked;
	}

	@Test
	public void mainScreenTabsListTheUsersDevicesWithOnlineStateAndLastPicture() throws Exception {
		Camera.setOnline("mc5b2d7e01", false);
		File frontDoor = savePicture("tt01c60b7b");
		File nursery = savePicture("bb7f41c2d9");
		List<String> pictures = watchPictures();
		startLoggedIn();

		assertEquals(Arrays.asList("Camera", "Doorbell", "Baby", "Pet", "Fisheye", "Smart Item", "Scene"), tabTitles());
		final ListView cameras = tab("Camera");
		// The online state reaches a row after the row is drawn, so the test waits for Front door
		// to show it.
		waitFor(() -> online(cameras, "Front door"));
		assertEquals(Arrays.asList("Front door", "Garage", "Gateway"), names(cameras));
		assertTrue(online(cameras, "Front door"));
		assertFalse(online(cameras, "Garage"));
		// The row asks for the saved file by a file URI built from the file's path.
		assertTrue(pictures.contains("file:///" + frontDoor));

		ListView baby = tab("Baby");
		assertEquals(Arrays.asList("Nursery"), names(baby));
		assertTrue(online(baby, "Nursery"));
		assertTrue(pictures.contains("file:///" + nursery));
		assertEquals(Arrays.asList("Doorbell"), names(tab("Doorbell")));
		assertTrue(online(tab("Doorbell"), "Doorbell"));

		// On the main screen, title_back opens the side menu, which shows the user's name.
		click(R.id.title_back);
		assertTrue(texts().contains(USER));
		menu(R.id.settings);
		assertEquals(SettingActivity.class, front().getClass());
	}

	@Test
	public void camerasOfTheSameNameEachHaveTheirRow() {
		// The gateway is renamed, so two rows carry the same name and the Gateway row is gone.
		server.device("gw3c9e1a44").name = "Front door";
		startLoggedIn();
		assertEquals(Arrays.asList("Front door", "Front door", "Garage"), names(tab("Camera")));
	}

	@Test
	public void swipeDeleteRemovesTheCameraFromTheServerAndTheList() {
		startLoggedIn();
		final ListView cameras = tab("Camera");
		// DELETE is the second item of the row's swipe menu.
		swipeMenu("Front door", DELETE);
		clickInDialog(R.id.yes);
		waitFor(() -> !names(cameras).contains("Front door"));
		// An owner of null means the server no longer binds the camera to any account.
		assertNull(server.device("tt01c60b7b").owner);
		assertEquals(Arrays.asList("Garage", "Gateway"), names(tab("Camera")));
		assertEquals(string(R.string.delete_device_success), toast());
	}

	@Test
	public void deletingAnOfflineCameraRemovesItAndAsksForARestart() {
		// Garage is this camera, offline. Its deletion still succeeds, but the app then shows a
		// restart notice.
		Camera.setOnline("mc5b2d7e01", false);
		startLoggedIn();
		tab("Camera");
		swipeMenu("Garage", DELETE);
		clickInDialog(R.id.yes);
		waitFor(() -> dialog().findViewById(R.id.content) != null);
		assertEquals(string(R.string.showdevicerestartfail), dialogMessage());
		assertNull(server.device("mc5b2d7e01").owner);
		assertEquals(Arrays.asList("Front door", "Gateway"), names(tab("Camera")));
	}

	@Test
	public void aBabyCameraWithAlarmPushOnIsNotDeleted() {
		startLoggedIn();
		tab("Baby");
		swipeMenu("Nursery", DELETE);
		assertEquals(string(R.string.alarm_deletefail), toast());
		assertEquals(USER, server.device("bb7f41c2d9").owner);
		assertEquals(Arrays.asList("Nursery"), names(tab("Baby")));
	}
}
