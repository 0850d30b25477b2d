package com.pritevo.anycam.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.AppTest;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

/** What the device screens' tests share: the main screen's tabs and rows, swipe menus, dialogs, a new start. */
public abstract class DeviceScreens extends AppTest {

	public static final String FRIEND = "friend@example.com";

	@Before
	public void newProcess() {
		Constants.updatepic = true;
	}

	/** taps the tab with this title and returns the device list of the page it shows */
	protected ListView tab(String title) {
		ViewGroup strip = (ViewGroup) ((ViewGroup) view(R.id.tabs)).getChildAt(0);
		for (int i = 0; i < strip.getChildCount(); i++) {
			if (title.equals(((TextView) strip.getChildAt(i)).getText().toString())) {
				strip.getChildAt(i).performClick();
			}
		}
		host.settle();
		ViewPager pager = view(R.id.noscroll_pager);
		for (Fragment f : ((FragmentActivity) front()).getSupportFragmentManager().getFragments()) {
			if (f.getView() != null && f.getView().getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return (ListView) f.getView().findViewById(R.id.listView);
			}
		}
		throw new AssertionError("no page " + title);
	}

	protected List<String> tabTitles() {
		ViewGroup strip = (ViewGroup) ((ViewGroup) view(R.id.tabs)).getChildAt(0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			titles.add(((TextView) strip.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	protected static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.dname)).getText().toString());
		}
		return names;
	}

	protected static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.dname)).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name + " in " + names(list));
	}

	protected static boolean online(ListView list, String name) {
		ImageView status = (ImageView) row(list, name).findViewById(R.id.status);
		return shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.online;
	}

	/** swipe menu items of a device row */
	protected static final int EDIT = 0, DELETE = 1;

	/** drags the row showing this text leftwards to open its menu, then taps the menu's item at index */
	protected void swipeMenu(ListView list, String text, int item) {
		ViewGroup row = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				row = (ViewGroup) list.getChildAt(i);
			}
		}
		if (row == null) {
			throw new AssertionError("no row " + text);
		}
		float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 300, y, 0));
		// the row holds the adapter's view, then the menu it revealed
		((ViewGroup) row.getChildAt(1)).getChildAt(item).performClick();
		host.settle();
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** the message of the dialog in front */
	protected static String dialogMessage() {
		return ((TextView) dialog().findViewById(R.id.content)).getText().toString();
	}

	/** taps a view of the dialog in front and lets the app settle */
	protected void tapDialog(int id) {
		dialog().findViewById(id).performClick();
		host.settle(2000, 30000);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String string(int id) {
		return front().getString(id);
	}

	/** the app closed and started again as a new process, with this user's log-in saved */
	protected void restartAs(String user, String password) {
		closeApp();
		Constants.userName = Constants.USER_NAME = Constants.passWord = Constants.AliTOKEN = null;
		Constants.listServer = Constants.smartDeviceList = null;
		Constants.isFirstIn = true;
		GlnkApplication.HAS_LOGIN = false;
		newProcess();
		host = new AppHost();
		startLoggedIn(user, password);
	}
}
