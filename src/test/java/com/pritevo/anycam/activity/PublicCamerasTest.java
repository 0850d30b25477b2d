/*
 * Drives the side menu from a logged-in start. Demo opens AroundDeviceListActivity, which lists
 * the server's public cameras and opens one in GlnkPlayActivity with guest credentials. When there
 * is no network, or the server answer cannot be read, Demo says why the list stays empty. About
 * shows the installed version name.
 */
package com.pritevo.anycam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.AppTest;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.activity.video.MultiVideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The side menu's "Demo" (the public cameras of the server) and "About". */
public class PublicCamerasTest extends AppTest {

	/**
	 * Gid of the one public camera in the test server's data. The account's own cameras, such as
	 * Front door, must not appear in the list.
	 */
	private static final String PUBLIC = "pb5e8c3a90";

	private ListView list() {
		return view(R.id.listView);
	}

	@Test
	public void theMenusDemoListsThePublicCamerasAndOpeningOnePlaysIt() {
		startLoggedIn();
		menu(R.id.experience);
		assertEquals(AroundDeviceListActivity.class, front().getClass());
		// Polls until the list exists and holds exactly this one camera.
		waitFor("the public list", () -> list() != null && list().getChildCount() == 1);
		assertTrue(texts(), texts().contains("Public cameras\nHarbour view\n" + PUBLIC));
		assertFalse(texts().contains("Front door"));

		list().performItemClick(list().getChildAt(0), 0, 0);
		host.settle(300, 3000);
		assertEquals(GlnkPlayActivity.class, front().getClass());
		Intent got = front().getIntent();
		// The play screen receives the camera by its gid and logs in as guest/guest, not with the
		// account's credentials.
		assertEquals(PUBLIC, got.getStringExtra("gid"));
		assertEquals("guest", got.getStringExtra("user"));
		assertEquals("guest", got.getStringExtra("pswd"));
		MultiVideoView video = view(R.id.video_window0);
		// Playing alone is not enough: a frame must have been decoded and the progress spinner
		// hidden.
		waitFor("the video plays", () -> video.isPlaying() && video.getFrame() != null
				&& !view(R.id.progressBar1).isShown());
	}

	@Test
	public void theDemoSaysWhyItListsNothing() {
		startLoggedIn();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, Demo toasts at once, without a wait, and leaves the pager
		// without an adapter.
		shadowOf(cm).setActiveNetworkInfo(null);
		menu(R.id.experience);
		assertEquals("No network", ShadowToast.getTextOfLatestToast());
		assertNull(((ViewPager) view(R.id.noscroll_pager)).getAdapter());
		front().onBackPressed();
		host.settle();

		// Restores the network saved above. It then drops the camera's public entry on the server
		// so that the answer fails to be read.
		shadowOf(cm).setActiveNetworkInfo(network);
		server.device(PUBLIC).data.remove("public");
		// Clears the earlier toast so the wait below sees only the new one.
		ShadowToast.reset();
		menu(R.id.experience);
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Could not read the server answer", ShadowToast.getTextOfLatestToast());
		assertNull(((ViewPager) view(R.id.noscroll_pager)).getAdapter());
	}

	@Test
	public void theMenusAboutShowsTheAppsVersion() throws Exception {
		startLoggedIn();
		menu(R.id.slidemenu_about);
		assertEquals(SoftAboutActivity.class, front().getClass());
		String version = front().getPackageManager().getPackageInfo(front().getPackageName(), 0).versionName;
		assertEquals("Version " + version, ((TextView) view(R.id.about_appversion)).getText().toString());
		assertTrue(texts(), texts().startsWith("About\nAnyCam\nVersion "));
	}
}
