package com.pritevo.anycam;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import glnk.Camera;
import host.AppHost;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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
		newProcess();
	}

	/** what a new process of the app starts with */
	protected void newProcess() {
		Constants.userName = Constants.USER_NAME = Constants.passWord = Constants.AliTOKEN = null;
		Constants.listServer = Constants.smartDeviceList = null;
		Constants.isFirstIn = true;
		Constants.updatepic = true;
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
		AppHost.saveLastLogIn(user, password);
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

	/** runs the app until the server's answer has come (real time for its worker threads), then lets it settle */
	protected void until(BooleanSupplier done) {
		waitFor(done);
		host.settle();
	}

	/** a first start: from the splash screen to the guide */
	protected Activity guide() {
		host.launch();
		host.settle(5000, 20000);
		assertEquals(WelcomeActivity.class, front().getClass());
		return front();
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

	protected String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** the main screen's side menu entry is tapped, the menu opened first with the title bar's button when closed */
	protected void menu(int entry) {
		if (!view(entry).isShown()) {
			click(R.id.title_back);
		}
		assertTrue(view(entry).isShown());
		click(entry);
	}

	/** the shown view with exactly this text in the screen in front or its dialogs, or null */
	protected View shown(String text) {
		View v = null;
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; v == null && i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				v = find(dialogs.get(i).getWindow().getDecorView(), text);
			}
		}
		return v != null ? v : find(front().getWindow().getDecorView(), text);
	}

	/** the shown view with exactly this text in v, or null */
	protected static View find(View v, String text) {
		return find(v, c -> c instanceof TextView && text.equals(((TextView) c).getText().toString().trim()) && c.isShown());
	}

	/** the first view in v, v itself included, that matches, or null */
	protected static View find(View v, Predicate<View> match) {
		if (match.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), match);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** a view of the dialog in front */
	protected View dialogView(int id) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
				return dialogs.get(i).findViewById(id);
			}
		}
		throw new AssertionError("no dialog shows " + front().getResources().getResourceEntryName(id));
	}

	protected void clickInDialog(int id) {
		dialogView(id).performClick();
		host.settle();
	}

	/** swipes the list row showing the text to the left and taps the item at index of the menu it reveals */
	protected void swipeMenu(String text, int index) {
		View row = listRow(front().getWindow().getDecorView(), text);
		if (row == null) {
			throw new AssertionError("no row \"" + text + "\" on " + front() + ":\n" + texts());
		}
		ListView list = (ListView) row.getParent();
		int[] at = new int[2];
		row.getLocationInWindow(at);
		int[] listAt = new int[2];
		list.getLocationInWindow(listAt);
		float y = at[1] - listAt[1] + row.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - 60 * i, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 300, y, 0));
		host.settle();
		// the row holds the adapter's view, then the menu it revealed
		ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
		menu.getChildAt(index).performClick();
		host.settle();
	}

	/** the row of a list in v that shows the text, or null */
	private static View listRow(View v, String text) {
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = ((ViewGroup) v).getChildAt(i);
			View r = v instanceof ListView ? (find(c, text) != null ? c : null) : listRow(c, text);
			if (r != null) {
				return r;
			}
		}
		return null;
	}
}
