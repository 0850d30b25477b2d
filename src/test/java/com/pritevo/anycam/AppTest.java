package com.pritevo.anycam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.utils.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import apiserver.ApiServer;
import glnk.Camera;
import host.AppHost;

import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app as the program joins it: the replacement server, the camera and plug
 * stand-ins and the host, with a fresh start for each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	public static final String USER = "demo@example.com";
	public static final String PASSWORD = "demo123";

	protected AppHost host;
	protected ApiServer server;

	@Before
	public void startFresh() throws Exception {
		server = ApiServer.start();
		server.reset();
		Camera.reload();
		plug.PlugPeer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHost.grantManifestPermissions();
		// what a new process starts with
		Constants.userName = Constants.USER_NAME = Constants.passWord = Constants.AliTOKEN = null;
		Constants.listServer = Constants.smartDeviceList = null;
		Constants.isFirstIn = true;
		GlnkApplication.HAS_LOGIN = false;
		host = new AppHost();
	}

	@After
	public void closeApp() {
		while (!host.stack.isEmpty()) {
			host.stack.remove(host.stack.size() - 1).pause().stop().destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** a returning user: the last log-in was saved, so the app logs in by itself from the launcher */
	protected Activity startLoggedIn(String user, String password) {
		Context app = RuntimeEnvironment.getApplication();
		UserInfo.saveLastUser(user, password, app);
		app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		host.launch();
		return mainScreen();
	}

	/** the main screen once the log-in has run its course (a log-in may pass through the splash twice) */
	protected Activity mainScreen() {
		long since = 0;
		while (since == 0 || System.currentTimeMillis() - since < 1500) {
			waitFor("the main screen", () -> host.stack.size() == 1 && front() instanceof MainActivity
					&& Constants.userName != null);
			since = since == 0 ? System.currentTimeMillis() : since;
			host.settle(300, 600);
			if (host.stack.size() != 1 || !(front() instanceof MainActivity)) {
				since = 0;
			}
		}
		return front();
	}

	/** runs the app until the condition holds; the server and the stand-ins answer in real time */
	protected void waitFor(String what, BooleanSupplier ok) {
		long end = System.currentTimeMillis() + 40000;
		while (!ok.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited in vain for " + what + "; in front: " + front() + "\n" + texts());
			}
			host.settle(100, 100);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected void waitFor(BooleanSupplier ok) {
		waitFor("the condition", ok);
	}

	protected Activity startLoggedIn() {
		return startLoggedIn(USER, PASSWORD);
	}

	protected Activity front() {
		return host.frontActivity();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		return (T) front().findViewById(id);
	}

	/** taps a view of the screen in front and lets the app settle */
	protected Activity click(int id) {
		View v = view(id);
		if (v == null) {
			throw new AssertionError("no view " + front().getResources().getResourceEntryName(id) + " on " + front());
		}
		v.performClick();
		return host.settle();
	}

	protected void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	protected String texts() {
		return AppHost.visibleTexts(front());
	}
}
