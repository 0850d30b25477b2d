package com.pritevo.anycam.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.AppTest;
import com.pritevo.anycam.R;

import java.util.ArrayList;
import java.util.List;

/** What the device screens' tests share: the main screen's tabs and rows, a new start. */
public abstract class DeviceScreens extends AppTest {

	public static final String FRIEND = "friend@example.com";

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

	/** the message of the dialog in front */
	protected static String dialogMessage() {
		return ((TextView) dialog().findViewById(R.id.content)).getText().toString();
	}

	/** the app closed and started again as a new process, with this user's log-in saved */
	protected void restartAs(String user, String password) {
		closeApp();
		newProcess();
		startLoggedIn(user, password);
	}
}
